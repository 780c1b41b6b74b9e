// Stand-in for the client's screen holder: opening a screen gives it the window's size and the font and
// initialises it; render() draws the open screen and answers the texts it drew; press() clicks a widget.
package net.minecraft.client.gui;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private static final int WIDTH = 427;
    private static final int HEIGHT = 240;

    private final Font font = new Font();
    private Screen screen;

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(WIDTH, HEIGHT, this.font);
        }
    }

    public Screen screen() {
        return this.screen;
    }

    public List<String> render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        this.screen.extractRenderState(graphics, 0, 0, 0.0F);
        return graphics.texts();
    }

    public void press(String message) {
        for (GuiEventListener child : List.copyOf(this.screen.children())) {
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().equals(message)) {
                widget.onPress();
                return;
            }
        }
        throw new IllegalStateException("No widget '" + message + "' on " + this.screen.getTitle().getString());
    }
}
