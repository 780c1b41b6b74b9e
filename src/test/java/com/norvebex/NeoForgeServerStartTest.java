/*
 * Loads NeoForge as a dedicated server and checks that only the server parts are set up. The
 * worker pool becomes active at server start, while no client screens are registered and no config
 * screen factory is offered.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvebex.client.SeamlessChunksClientScreens;
import com.norvebex.worker.ChunkWorkerPool;

import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

import standin.launch.GameStart;

class NeoForgeServerStartTest {
    @Test
    void dedicatedServerEntrySetsUpTheServerPartsOnly() throws Exception {
        TestGame.freshSettings();

        GameStart.loadNeoForge(Dist.DEDICATED_SERVER);

        // The pool is only expected to be active after the server starts, so the server starts
        // before the check.
        new MinecraftServer().start();
        assertTrue(ChunkWorkerPool.isActive());
        assertFalse(SeamlessChunksClientScreens.isRegistered());
        assertTrue(ModLoadingContext.get().getExtensionPoint(IConfigScreenFactory.class).isEmpty());
    }
}
