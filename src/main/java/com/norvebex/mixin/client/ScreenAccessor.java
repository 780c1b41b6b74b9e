/*
 * Exposes Screen's protected addRenderableWidget through a generated invoker, so code can cast a
 * Screen to this type and add widgets to it.
 */
package com.norvebex.mixin.client;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Screen.class)
public abstract class ScreenAccessor {
    @Invoker("addRenderableWidget")
    public abstract GuiEventListener seamlesschunks$addWidget(GuiEventListener widget);
}
