/*
 * Works through the config screen. It checks that all five categories and a default value show,
 * stages three options and saves them, then reads the clamped or rounded values from the settings
 * file. Reset to defaults must open a new screen over the same parent, with the default values
 * both in the file and in the config.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvebex.client.SeamlessChunksYaclScreens;
import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.worker.ChunkWorkerMode;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.gui.YACLScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class ConfigScreenTest {
    @Test
    void savedValuesLandClampedInTheSettingsFileAndResetRestoresTheDefaults() throws Exception {
        TestGame.freshSettings();
        Minecraft minecraft = new Minecraft();
        TitleScreen parent = new TitleScreen();
        minecraft.gui.setScreen(SeamlessChunksYaclScreens.create(parent));
        YACLScreen screen = (YACLScreen) minecraft.gui.screen();
        List<String> shown = minecraft.gui.render();
        for (String category : List.of("== General", "== Features", "== Network", "== Server", "== Client")) {
            assertTrue(shown.contains(category), category);
        }
        // 128 is the default maximum rate shown before anything changes.
        assertTrue(shown.contains("Max chunks per tick: 128.0"));

        Option<Float> maxRate = screen.option(Component.translatable("seamlesschunks.config.max_chunks_per_tick"));
        Option<Float> boost = screen.option(Component.translatable("seamlesschunks.config.client_boost_multiplier"));
        Option<ChunkWorkerMode> mode = screen.option(Component.translatable("seamlesschunks.config.worker_pool_mode_label"));
        // A requested value is only staged, so the config keeps 128 until Save Changes is pressed.
        maxRate.requestSet(300.0F);
        boost.requestSet(2.34F);
        mode.requestSet(ChunkWorkerMode.MANUAL);
        assertEquals(128.0F, SeamlessChunksConfig.getMaxChunksPerTick());
        minecraft.gui.press("Save Changes");

        String saved = TestGame.settingsFile();
        // The requested 300 is saved as 256.0, so the maximum is clamped on save.
        assertTrue(saved.contains("maxChunksPerTick=256.0"), saved);
        // The requested 2.34 is stored with one decimal as 2.3.
        assertTrue(saved.contains("clientBoostMultiplier=2.3"), saved);
        // The enum is written in lower case.
        assertTrue(saved.contains("workerPoolMode=manual"), saved);
        assertTrue(minecraft.gui.render().contains("Worker pool mode: Manual"));

        // Reset builds a new screen rather than reusing the current one. It keeps the parent, so
        // leaving the screen still returns to the title screen.
        minecraft.gui.press("Reset to defaults");
        YACLScreen reopened = assertInstanceOf(YACLScreen.class, minecraft.gui.screen());
        assertNotSame(screen, reopened);
        assertSame(parent, reopened.parent);
        assertTrue(minecraft.gui.render().contains("Max chunks per tick: 128.0"));
        assertTrue(TestGame.settingsFile().contains("workerPoolMode=auto"));
        // After the reset the boost multiplier is back at its default of 3.0.
        assertEquals(3.0F, SeamlessChunksConfig.getClientBoostMultiplier());
    }
}
