/*
 * Checks that with chunk priority on, a player's first batch is reordered so the chunks ahead of
 * the player arrive first, and that each reorder is counted. With priority off, a second player
 * gets plain order and the counter does not move. Each phase joins a player and ticks the server
 * once to send one batch.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.metrics.ChunkLoadMetrics;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class ChunkPriorityTest {
    @Test
    void batchComesBackAheadFirstAndCountsAReorderUnlessPriorityIsOff() throws Exception {
        TestGame.freshSettings();
        new Minecraft();
        MinecraftServer server = new MinecraftServer();
        // A yaw of -90 faces +x, so "ahead" here means chunks with a positive x.
        List<ChunkPos> facingEast = TestGame.join(server, 5, -90.0F).client().receivedChunks();

        server.tickServer();

        assertEquals(44, facingEast.size());
        assertEquals(new ChunkPos(1, 0), facingEast.get(0));
        // The first six chunks all lie on the +x side, and the list is printed if the check fails.
        assertTrue(facingEast.subList(0, 6).stream().allMatch(pos -> pos.x() > 0), facingEast.toString());
        AtomicLong reorders = TestGame.field(ChunkLoadMetrics.class, "PRIORITY_REORDERS");
        // One reordered batch so far, so the counter reads exactly 1.
        assertEquals(1, reorders.get());

        SeamlessChunksConfig.setChunkPriorityEnabled(false);
        List<ChunkPos> plain = TestGame.join(server, 5, -90.0F).client().receivedChunks();
        server.tickServer();
        assertEquals(new ChunkPos(0, 0), plain.get(0));
        // The counter is still 1, so a batch sent with priority off is not counted as reordered.
        assertEquals(1, reorders.get());
    }
}
