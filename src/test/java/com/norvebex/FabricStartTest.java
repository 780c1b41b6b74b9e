package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvebex.client.HighSpecNoticeScreen;
import com.norvebex.client.SeamlessChunksClientScreens;
import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.worker.ChunkWorkerPool;

import dev.isxander.yacl3.gui.YACLScreen;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

import standin.launch.GameStart;

class FabricStartTest {
    @Test
    void entrypointsLoadSettingsAndRegisterTheServerPartsTheFactoryAndTheClient() throws Exception {
        TestGame.freshSettings();
        Files.writeString(TestGame.CONFIG.resolve("seamlesschunks.properties"), "startChunksPerTick=48\n");
        Minecraft minecraft = new Minecraft();

        GameStart.loadFabric();

        assertEquals(48.0F, SeamlessChunksConfig.getStartChunksPerTick());
        MinecraftServer server = new MinecraftServer();
        server.start();
        assertTrue(ChunkWorkerPool.isActive());
        String log = TestGame.log(() -> {
            TestGame.join(server, 5, 0.0F);
            for (int tick = 0; tick < 400; tick++) {
                server.tickServer();
            }
        });
        assertTrue(log.contains("Server chunk load"), log);

        minecraft.start();
        minecraft.tick();
        assertInstanceOf(HighSpecNoticeScreen.class, minecraft.gui.screen());
        TitleScreen parent = new TitleScreen();
        assertSame(parent, assertInstanceOf(YACLScreen.class, SeamlessChunksClientScreens.create(parent)).parent);
    }
}
