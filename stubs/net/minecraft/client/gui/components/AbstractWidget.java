// Stand-in for Minecraft's AbstractWidget: a labelled box on a screen that can be pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    private final Component message;
    private int x;
    /**
     * The y position is final in this stub, unlike Minecraft's widget, which can be moved with
     * setY.
     */
    private final int y;
    private int width;
    private final int height;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public abstract void onPress();

    protected abstract String label();

    public void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        graphics.centeredText(font, Component.literal(this.label()), this.x + this.width / 2, this.y, 0xFFFFFF);
    }

    public Component getMessage() {
        return this.message;
    }

    public int getX() {
        return this.x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }
}
