/*
 * Checks that chunks are sent without waiting for lighting or for pending send dependencies, with
 * each skip and bypass counted. Compatibility mode brings both waits back. Under it, a fresh
 * server sends nothing on its first tick and some chunks on its second.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.metrics.ChunkLoadMetrics;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class NoWaitingTest {
    @Test
    void chunksGoOutWithoutLightOrSendSyncExceptInCompatibilityMode() throws Exception {
        TestGame.freshSettings();
        new Minecraft();
        MinecraftServer server = new MinecraftServer();
        List<ChunkPos> received = TestGame.join(server, 5, 0.0F).client().receivedChunks();

        server.tickServer();

        assertEquals(44, received.size());
        // The counter reads 121 while only 44 chunks were received, so it does not simply count
        // chunks sent.
        assertEquals(121L, TestGame.<AtomicLong>field(ChunkLoadMetrics.class, "LIGHT_WAIT_SKIPS").get());
        ChunkHolder holder = server.overworld().chunkMap.getVisibleChunkIfPresent(new ChunkPos(5, 5));
        // An unfinished future added as a send dependency would hold the chunk back. Here the
        // ticking chunk is still returned, and the bypass is counted once.
        holder.addSendDependency(new CompletableFuture<>());
        assertSame(holder.getTickingChunk(), holder.getChunkToSend());
        assertEquals(1L, TestGame.<AtomicLong>field(ChunkLoadMetrics.class, "SEND_SYNC_BYPASSES").get());

        SeamlessChunksConfig.setCompatibilityMode(true);
        // With compatibility mode on, the same holder returns null and honours the pending
        // dependency.
        assertNull(holder.getChunkToSend());
        MinecraftServer vanilla = new MinecraftServer();
        List<ChunkPos> held = TestGame.join(vanilla, 5, 0.0F).client().receivedChunks();
        vanilla.tickServer();
        // The first tick under compatibility mode delivers nothing.
        assertEquals(0, held.size());
        vanilla.tickServer();
        assertTrue(held.size() > 0);
        // The skip counter stays at 121, so no light waits were skipped in compatibility mode.
        assertEquals(121L, TestGame.<AtomicLong>field(ChunkLoadMetrics.class, "LIGHT_WAIT_SKIPS").get());
    }
}
