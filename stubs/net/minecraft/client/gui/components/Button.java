// Stand-in for Minecraft's Button: pressing it runs its action. Drawn as "[label]", with its tooltip after it.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;
    private final Tooltip tooltip;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, Tooltip tooltip) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.tooltip = tooltip;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void onPress() {
        this.onPress.onPress(this);
    }

    @Override
    protected String label() {
        String label = "[" + this.getMessage().getString() + "]";
        // Minecraft shows a tooltip only on hover, whereas this stub writes the tooltip text into
        // the drawn label.
        return this.tooltip == null ? label : label + " (" + this.tooltip.message.getString() + ")";
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button build() {
            return new Button(this.x, this.y, this.width, this.height, this.message, this.onPress, this.tooltip);
        }
    }
}
