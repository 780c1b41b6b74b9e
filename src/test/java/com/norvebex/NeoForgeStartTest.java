/*
 * Loads NeoForge as a client. It checks that the settings file is read, that the server parts and
 * client init are registered, and that a mod-list config screen factory is published through
 * ModLoadingContext.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norvebex.config.SeamlessChunksConfig;

import dev.isxander.yacl3.gui.YACLScreen;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

import standin.launch.GameStart;

class NeoForgeStartTest {
    @Test
    void clientEntryLoadsSettingsRegistersServerPartsAndTheModListScreen() throws Exception {
        TestGame.freshSettings();
        // 64 differs from the default of 128, so reading 64 back proves the file was loaded.
        Files.writeString(TestGame.CONFIG.resolve("seamlesschunks.properties"), "maxChunksPerTick=64\n");
        Minecraft minecraft = new Minecraft();

        GameStart.loadNeoForge(Dist.CLIENT);

        assertEquals(64.0F, SeamlessChunksConfig.getMaxChunksPerTick());
        TestGame.assertServerPartsRegistered();

        TestGame.assertClientInitRegistered(minecraft);
        Screen parent = new TitleScreen();
        // orElseThrow fails the test if no factory was registered.
        IConfigScreenFactory factory = ModLoadingContext.get().getExtensionPoint(IConfigScreenFactory.class).orElseThrow();
        // The factory must build a YACL screen whose parent is the screen passed in.
        assertSame(parent, assertInstanceOf(YACLScreen.class, factory.createScreen(minecraft, parent)).parent);
    }
}
