/*
 * Adds a small "SC" button to the pause menu that opens the SeamlessChunks settings screen. After
 * the menu is built, the code finds the return-to-game button, narrows it, and places the new
 * button in the freed space on the same row. The widget is added through ScreenAccessor because
 * the screen's add method is not public.
 */
package com.norvebex.mixin.client;

import com.norvebex.client.ClientScreens;
import com.norvebex.client.SeamlessChunksClientScreens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public class PauseScreenMixin {
    /**
     * Together with the gap, this is the exact amount taken from the return button, so the row
     * keeps its total width.
     */
    private static final int CONFIG_BUTTON_WIDTH = 20;
    private static final int CONFIG_BUTTON_GAP = 2;

    @Inject(method = "createPauseMenu", at = @At("RETURN"))
    private void seamlesschunks$addSettingsButton(CallbackInfo ci) {
        PauseScreen screen = (PauseScreen) (Object) this;
        Component returnLabel = Component.translatable("menu.returnToGame");

        // Only the first matching button is changed. If no button matches, the menu stays as it
        // was and no SC button is added.
        for (GuiEventListener listener : screen.children()) {
            if (listener instanceof Button returnButton && isReturnToGameButton(returnButton, returnLabel)) {
                // Example: a return button 204 wide becomes 204 - 20 - 2 = 182 wide.
                returnButton.setWidth(returnButton.getWidth() - CONFIG_BUTTON_WIDTH - CONFIG_BUTTON_GAP);
                // This reads the new width, so the SC button starts 2 pixels after the narrowed
                // button. With the numbers above it spans oldX + 184 to oldX + 204, the same right
                // edge as before.
                int x = returnButton.getX() + returnButton.getWidth() + CONFIG_BUTTON_GAP;

                ScreenAccessor accessor = (ScreenAccessor) (Object) screen;
                accessor.seamlesschunks$addWidget(
                        Button.builder(Component.literal("SC"), button ->
                                        ClientScreens.open((Screen) SeamlessChunksClientScreens.create(screen)))
                                .bounds(
                                        x,
                                        returnButton.getY(),
                                        CONFIG_BUTTON_WIDTH,
                                        returnButton.getHeight()
                                )
                                .tooltip(Tooltip.create(Component.translatable("seamlesschunks.title_menu.button")))
                                .build()
                );
                // Returning at once keeps a second matching button from being narrowed again and
                // getting a duplicate SC button.
                return;
            }
        }
    }

    /**
     * Matches either by equality with a freshly built translatable label or, when the message has
     * different styling or arguments, by its translation key alone.
     */
    private static boolean isReturnToGameButton(Button button, Component returnLabel) {
        Component message = button.getMessage();
        if (message.equals(returnLabel)) {
            return true;
        }
        if (message.getContents() instanceof TranslatableContents translatable) {
            return "menu.returnToGame".equals(translatable.getKey());
        }
        return false;
    }
}
