/*
 * Checks that the Fabric client init adds a 20-wide SC button to the pause screen beside a
 * narrowed Return to Game button. Pressing SC must open the config screen with the pause screen as
 * its parent.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norvebex.client.SeamlessChunksFabricClient;

import dev.isxander.yacl3.gui.YACLScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;

import org.junit.jupiter.api.Test;

class PauseMenuTest {
    @Test
    void scButtonBesideTheNarrowedReturnButtonOpensTheConfigScreen() throws Exception {
        TestGame.freshSettings();
        Minecraft minecraft = new Minecraft();
        new SeamlessChunksFabricClient().onInitializeClient();
        PauseScreen pause = new PauseScreen();

        minecraft.gui.setScreen(pause);

        // The pause screen shows exactly two buttons: Return to Game first and SC second.
        assertEquals(List.of("[Return to Game]", "[SC] (SeamlessChunks settings)"), minecraft.gui.render());
        Button returnButton = (Button) pause.children().get(0);
        Button settings = (Button) pause.children().get(1);
        // 204 − 20 − 2 = 182: the return button gives up the SC button's width plus a 2-pixel gap.
        assertEquals(204 - 20 - 2, returnButton.getWidth());
        // SC starts 2 pixels to the right of the return button's right edge, on the same row.
        assertEquals(returnButton.getX() + returnButton.getWidth() + 2, settings.getX());
        assertEquals(returnButton.getY(), settings.getY());
        assertEquals(20, settings.getWidth());

        minecraft.gui.press("SC");

        assertSame(pause, assertInstanceOf(YACLScreen.class, minecraft.gui.screen()).parent);
    }
}
