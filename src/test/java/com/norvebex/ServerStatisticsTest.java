/*
 * Checks the server statistics. With metrics and the worker pool registered and the server
 * started, nothing is logged for 399 ticks. The 400th tick logs one summary and one worker-pool
 * line, and the snapshot total matches what the client received. Turning detailed statistics off
 * silences the log while the totals keep counting.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.metrics.ChunkLoadMetrics;
import com.norvebex.worker.ChunkWorkerPool;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class ServerStatisticsTest {
    @Test
    void oneWindowLoggedEvery400TicksUnlessDetailedStatisticsAreOff() throws Exception {
        TestGame.freshSettings();
        new Minecraft();
        ChunkLoadMetrics.register();
        ChunkWorkerPool.register();
        MinecraftServer server = new MinecraftServer();
        server.start();
        List<ChunkPos> received = TestGame.join(server, 5, 0.0F).client().receivedChunks();

        // The ticks are split 399 + 1 so that the 400th tick's output is captured by itself.
        String early = TestGame.log(() -> ticks(server, 399));
        String window = TestGame.log(() -> ticks(server, 1));

        assertEquals(0, TestGame.count(early, "[SeamlessChunks]"));
        // 121 chunks were dispatched and 121 sent in the first 20-second window.
        assertEquals(1, TestGame.count(window, "Server chunk load (last 20s): chunks dispatched=121, total sent=121"), window);
        // The worker pool reports three threads.
        assertEquals(1, TestGame.count(window, "Worker pool: threads=3"), window);
        ChunkLoadMetrics.Snapshot snapshot = ChunkLoadMetrics.snapshot();
        assertEquals(received.size(), snapshot.totalChunksSent());
        // The lowest send rate is the starting 32, and the highest rises above it once pacing
        // scales the rate up.
        assertEquals(32.0F, snapshot.minSendRate());
        assertTrue(snapshot.maxSendRate() > 32.0F && snapshot.averageTps() > 0.0);

        SeamlessChunksConfig.setDetailedStatisticsEnabled(false);
        // A second player joins, so more chunks are sent while logging is off.
        TestGame.join(server, 5, 90.0F);
        assertEquals(0, TestGame.count(TestGame.log(() -> ticks(server, 400)), "[SeamlessChunks]"));
        // The total rises past 121, showing metrics are still collected with statistics off.
        assertTrue(ChunkLoadMetrics.snapshot().totalChunksSent() > 121);
    }

    private static void ticks(MinecraftServer server, int count) {
        for (int tick = 0; tick < count; tick++) {
            server.tickServer();
        }
    }
}
