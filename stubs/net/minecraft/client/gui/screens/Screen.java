// Stand-in for Minecraft's Screen: is given a size and a font when opened, then builds its widgets in init();
// drawing it draws its widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return this.title;
    }

    public final void init(int width, int height, Font font) {
        this.width = width;
        this.height = height;
        this.font = font;
        this.children.clear();
        this.init();
    }

    protected void init() {
    }

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        this.children.add(widget);
        return widget;
    }

    public List<GuiEventListener> children() {
        return this.children;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener child : this.children) {
            if (child instanceof AbstractWidget widget) {
                widget.extractRenderState(graphics, this.font);
            }
        }
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }
}
