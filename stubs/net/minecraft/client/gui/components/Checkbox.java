// Stand-in for Minecraft's Checkbox: pressing it ticks or unticks it. Drawn as "[x] label" or "[ ] label".
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
    private static final int BOX_SIZE = 17;

    private boolean selected;

    private Checkbox(int x, int y, int width, Component message, boolean selected) {
        super(x, y, width, BOX_SIZE, message);
        this.selected = selected;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    public boolean selected() {
        return this.selected;
    }

    @Override
    public void onPress() {
        this.selected = !this.selected;
    }

    @Override
    protected String label() {
        return (this.selected ? "[x] " : "[ ] ") + this.getMessage().getString();
    }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x;
        private int y;
        private boolean selected;

        private Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Checkbox build() {
            int width = BOX_SIZE + 4 + this.font.width(this.message.getString());
            return new Checkbox(this.x, this.y, width, this.message, this.selected);
        }
    }
}
