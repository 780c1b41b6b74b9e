/*
 * Starts the game through the Fabric entrypoints. It checks that the settings file is read, that
 * the server parts and the client init are registered, and that the client screen factory wraps a
 * config screen around the given parent.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norvebex.client.SeamlessChunksClientScreens;
import com.norvebex.config.SeamlessChunksConfig;

import dev.isxander.yacl3.gui.YACLScreen;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

import standin.launch.GameStart;

class FabricStartTest {
    @Test
    void entrypointsLoadSettingsAndRegisterTheServerPartsTheFactoryAndTheClient() throws Exception {
        TestGame.freshSettings();
        // 48 differs from the default of 32, so reading 48 back proves the file was loaded.
        Files.writeString(TestGame.CONFIG.resolve("seamlesschunks.properties"), "startChunksPerTick=48\n");
        Minecraft minecraft = new Minecraft();

        GameStart.loadFabric();

        assertEquals(48.0F, SeamlessChunksConfig.getStartChunksPerTick());
        TestGame.assertServerPartsRegistered();

        TestGame.assertClientInitRegistered(minecraft);
        TitleScreen parent = new TitleScreen();
        // The screen returned by the factory must keep the given title screen as its parent.
        assertSame(parent, assertInstanceOf(YACLScreen.class, SeamlessChunksClientScreens.create(parent)).parent);
    }
}
