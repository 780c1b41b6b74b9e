/*
 * Checks that a hideHighSpecNotice flag found in the separate client settings file is honoured and
 * is also written into the main settings file.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvebex.client.SeamlessChunksClient;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

class HiddenNoticeTest {
    @Test
    void flagMigratedFromTheOldClientFileHidesTheNotice() throws Exception {
        TestGame.freshSettings();
        Files.writeString(TestGame.CONFIG.resolve("seamlesschunks-client.properties"), "hideHighSpecNotice=true\n");
        Minecraft minecraft = new Minecraft();
        SeamlessChunksClient.init();

        minecraft.start();
        // In HighSpecNoticeTest one tick is enough to open the notice, so staying on the title
        // screen after two ticks shows it was suppressed.
        minecraft.tick();
        minecraft.tick();

        assertInstanceOf(TitleScreen.class, minecraft.gui.screen());
        // The flag now also appears in the main settings file.
        assertTrue(TestGame.settingsFile().contains("hideHighSpecNotice=true"));
    }
}
