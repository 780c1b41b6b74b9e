/*
 * Checks the high-spec notice. It opens over the title screen on the first client tick and shows a
 * checkbox, OK and three lines of text. OK with the box ticked stores the hide flag both in memory
 * and in the settings file, so later ticks leave the title screen in place.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvebex.client.HighSpecNoticeScreen;
import com.norvebex.client.SeamlessChunksClient;
import com.norvebex.config.SeamlessChunksConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

class HighSpecNoticeTest {
    @Test
    void shownOnceOverTheTitleScreenAndOkWithTheBoxTickedStoresTheFlag() throws Exception {
        TestGame.freshSettings();
        Minecraft minecraft = new Minecraft();
        SeamlessChunksClient.init();

        minecraft.start();
        // Starting alone leaves the title screen up, and the notice opens only on the next tick.
        assertInstanceOf(TitleScreen.class, minecraft.gui.screen());
        minecraft.tick();

        assertInstanceOf(HighSpecNoticeScreen.class, minecraft.gui.screen());
        assertEquals(List.of("[ ] Don't show this again", "[OK]", "SeamlessChunks",
                "Your machine has plenty of cores and memory.",
                "SeamlessChunks is sending chunks faster than vanilla.",
                "Tune it under Mods > SeamlessChunks > Config, or with SC in the pause menu."), minecraft.gui.render());
        // The box is ticked before OK, so that OK stores the flag.
        minecraft.gui.press("Don't show this again");
        minecraft.gui.press("OK");

        assertInstanceOf(TitleScreen.class, minecraft.gui.screen());
        assertTrue(SeamlessChunksConfig.shouldHideHighSpecNotice());
        assertTrue(TestGame.settingsFile().contains("hideHighSpecNotice=true"));
        // Two more ticks show that the notice does not reopen once the flag is set.
        minecraft.tick();
        minecraft.tick();
        assertInstanceOf(TitleScreen.class, minecraft.gui.screen());
    }
}
