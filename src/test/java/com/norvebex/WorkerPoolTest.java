/*
 * Tests the chunk worker pool. The first test checks that it starts with the server, takes its
 * size from config and measured TPS, and shuts down when the server stops. It also checks that
 * batches run on worker threads and that indices left undone by a failed task are run once more.
 * The other two tests check how mode, compatibility flag and TPS set the desired thread count, the
 * per-player weights and the demand order. Pool and config state are static, so each test first
 * calls TestGame.freshSettings(), and the later two also reset the config to defaults.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.metrics.ChunkLoadMetrics;
import com.norvebex.worker.ChunkWorkerMode;
import com.norvebex.worker.ChunkWorkerPool;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerArray;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class WorkerPoolTest {
    @Test
    void poolFollowsServerLifecycleConfigAndTpsAndSpreadsLargeBatches() throws Exception {
        // register() is called before start(), so the pool already follows the server when it
        // starts; with the default settings it then holds three threads.
        TestGame.freshSettings();
        ChunkWorkerPool.register();
        MinecraftServer server = new MinecraftServer();
        server.start();
        assertEquals(3, ChunkWorkerPool.currentPoolSize());

        Set<Integer> seen = ConcurrentHashMap.newKeySet();
        Set<String> threads = ConcurrentHashMap.newKeySet();
        // Each of the thirty indices must be seen exactly once, and at least one must run on a
        // pool thread, recognised by its name prefix. The batch counts as one parallel batch.
        ChunkWorkerPool.forEachIndex(30, i -> {
            seen.add(i);
            threads.add(Thread.currentThread().getName());
        });
        assertEquals(30, seen.size());
        assertEquals(1, ChunkWorkerPool.parallelBatches());
        assertTrue(threads.stream().anyMatch(name -> name.startsWith("SeamlessChunks-Worker-")), threads.toString());
        // A batch of 23 leaves parallelBatches at 1, so a batch of this size is not counted as a
        // parallel batch.
        ChunkWorkerPool.forEachIndex(23, i -> {
        });
        assertEquals(1, ChunkWorkerPool.parallelBatches());

        // a batch that fails partway (index 0 throws once the upper half is done) runs each index left undone, once
        AtomicIntegerArray runs = new AtomicIntegerArray(32);
        AtomicBoolean failed = new AtomicBoolean();
        long tasksBefore = ChunkWorkerPool.tasksCompleted();
        ChunkWorkerPool.forEachIndex(32, i -> {
            // Index 0 spins until index 31 has run, so the throw comes only after part of the
            // batch has finished. Once the failed flag is set, the rerun of index 0 skips the
            // wait.
            while (i == 0 && !failed.get() && runs.get(31) == 0) {
                Thread.onSpinWait();
            }
            // compareAndSet lets only the first run of index 0 throw; its rerun just counts.
            if (i == 0 && failed.compareAndSet(false, true)) {
                throw new IllegalStateException("index 0 fails once");
            }
            runs.incrementAndGet(i);
        });
        // All 32 slots must read 1, so no index is lost or run twice. tasksCompleted must also
        // grow by exactly 32, despite the failure.
        assertEquals("[1" + ", 1".repeat(31) + "]", runs.toString());
        assertEquals(tasksBefore + 32, ChunkWorkerPool.tasksCompleted());

        // Manual mode with six threads resizes the pool at once. After 16 TPS is recorded and
        // forty server ticks pass, the pool is down to one thread.
        SeamlessChunksConfig.setWorkerPoolMode(ChunkWorkerMode.MANUAL);
        SeamlessChunksConfig.setWorkerPoolThreads(6);
        assertEquals(6, ChunkWorkerPool.currentPoolSize());
        ChunkLoadMetrics.recordServerTps(16.0);
        for (int tick = 0; tick < 40; tick++) {
            server.tickServer();
        }
        assertEquals(1, ChunkWorkerPool.currentPoolSize());

        // Stopping the server must leave the pool inactive, with no threads.
        server.stop();
        assertFalse(ChunkWorkerPool.isActive());
        assertEquals(0, ChunkWorkerPool.currentPoolSize());
    }

    @Test
    void threadsFollowModeCoresAndTps() throws Exception {
        TestGame.freshSettings();
        SeamlessChunksConfig.resetToDefaults();
        // Under the defaults, 20, 18 and 14 TPS give 3, 2 and 1 threads.
        assertEquals(3, ChunkWorkerPool.resolveDesiredThreads(20.0));
        assertEquals(2, ChunkWorkerPool.resolveDesiredThreads(18.0));
        assertEquals(1, ChunkWorkerPool.resolveDesiredThreads(14.0));
        SeamlessChunksConfig.setWorkerPoolMode(ChunkWorkerMode.MANUAL);
        // A manual setting of twelve is held to eight at 20 TPS and falls to two at 16 TPS.
        SeamlessChunksConfig.setWorkerPoolThreads(12);
        assertEquals(8, ChunkWorkerPool.resolveDesiredThreads(20.0));
        assertEquals(2, ChunkWorkerPool.resolveDesiredThreads(16.0));
        // Compatibility mode gives zero threads. It is switched off again afterwards, because the
        // config is shared state.
        SeamlessChunksConfig.setCompatibilityMode(true);
        assertEquals(0, ChunkWorkerPool.resolveDesiredThreads(20.0));
        SeamlessChunksConfig.setCompatibilityMode(false);
    }

    @Test
    void playerWeightsAndDemandOrder() throws Exception {
        TestGame.freshSettings();
        SeamlessChunksConfig.resetToDefaults();
        // Under the defaults, four players each get weight 1.0 at 20 TPS and 0.625 at 10 TPS, and
        // zero players give an empty array.
        assertArrayEquals(new float[] {1.0F, 1.0F, 1.0F, 1.0F}, ChunkWorkerPool.computePlayerWeights(4, 20.0));
        assertArrayEquals(new float[] {0.625F, 0.625F, 0.625F, 0.625F}, ChunkWorkerPool.computePlayerWeights(4, 10.0));
        assertEquals(0, ChunkWorkerPool.computePlayerWeights(0, 20.0).length);
        SeamlessChunksConfig.setCompatibilityMode(true);
        // With compatibility mode on, the weight at 10 TPS is 0.85 instead of 0.625.
        assertEquals(0.85F, ChunkWorkerPool.computePlayerWeights(4, 10.0)[3]);
        SeamlessChunksConfig.setCompatibilityMode(false);
        // Demands {3, 9, 1, 9} come back as indices 1, 3, 0, 2: highest demand first, and the tie
        // at 9 kept in index order.
        assertEquals(List.of(1, 3, 0, 2), ChunkWorkerPool.orderPlayersByDemand(new int[] {3, 9, 1, 9}));
    }
}
