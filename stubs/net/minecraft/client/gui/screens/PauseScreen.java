// Stand-in for Minecraft's pause menu: its "Return to Game" button closes it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Only Return to Game is built; Minecraft's pause menu also adds options, quit and other buttons.
 */
public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.translatable("menu.game"));
    }

    @Override
    protected void init() {
        this.createPauseMenu();
    }

    private void createPauseMenu() {
        this.addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"),
                        button -> Minecraft.getInstance().gui.setScreen(null))
                .bounds(this.width / 2 - 102, this.height / 4 + 8, 204, 20)
                .build());
    }
}
