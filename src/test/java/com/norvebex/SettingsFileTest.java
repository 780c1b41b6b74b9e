/*
 * Checks the settings file. It is read once per process, bad or out-of-range values fall back to
 * defaults or are clamped, and any setter rewrites the whole file with all 21 keys. A fresh load
 * reads the saved values back. A second test checks the effective values, which differ from the
 * stored ones under compatibility mode or with optimizations off.
 */
package com.norvebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.worker.ChunkWorkerMode;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SettingsFileTest {
    /**
     * The main settings file that is loaded and rewritten.
     */
    private static final Path FILE = TestGame.CONFIG.resolve("seamlesschunks.properties");

    @Test
    void readOnceWithBadNumbersFallingBackWrittenWholeAndReadBack() throws Exception {
        TestGame.freshSettings();
        // Forces a fresh load, since another test in the same process may already have loaded the
        // settings.
        unload();
        Files.writeString(FILE, "startChunksPerTick=fast\nmaxChunksPerTick=200\nworkerPoolThreads=99\n"
                + "workerPoolMode=MANUAL\nlanPingThresholdMs=x\ncompatibilityMode=true\n");

        // "fast" does not parse, so the default of 32 is used.
        assertEquals(32.0F, SeamlessChunksConfig.getStartChunksPerTick());
        assertEquals(200.0F, SeamlessChunksConfig.getMaxChunksPerTick());
        // 99 worker threads is clamped down to 16.
        assertEquals(16, SeamlessChunksConfig.getWorkerPoolThreads());
        // The upper-case MANUAL is still accepted for the mode.
        assertEquals(ChunkWorkerMode.MANUAL, SeamlessChunksConfig.getWorkerPoolMode());
        // "x" does not parse, so the default of 30 is used.
        assertEquals(30, SeamlessChunksConfig.getLanPingThresholdMs());
        // Changing the file after the load is ignored, and the maximum stays 200.
        Files.writeString(FILE, "maxChunksPerTick=16\n");
        assertEquals(200.0F, SeamlessChunksConfig.getMaxChunksPerTick());

        // Each setter saves at once, with 40 clamped to 16 and 10 raised to 50.
        SeamlessChunksConfig.setInitialUnackBatches(40);
        SeamlessChunksConfig.setHighPingThresholdMs(10);
        Properties written = new Properties();
        written.load(new StringReader(Files.readString(FILE)));
        // The whole file is written: 21 keys, although only two setters ran.
        assertEquals(21, written.size());
        assertEquals("16", written.getProperty("initialUnackBatches"));
        assertEquals("50", written.getProperty("highPingThresholdMs"));
        // Values from the earlier load are written back too.
        assertEquals("200.0", written.getProperty("maxChunksPerTick"));

        // Reset overwrites the file, so the saved text is restored and a fresh load is forced to
        // read it back.
        String saved = Files.readString(FILE);
        SeamlessChunksConfig.resetToDefaults();
        Files.writeString(FILE, saved);
        unload();
        assertEquals(16, SeamlessChunksConfig.getInitialUnackBatches());
        assertEquals(200.0F, SeamlessChunksConfig.getMaxChunksPerTick());
        assertTrue(SeamlessChunksConfig.isCompatibilityMode());
    }

    /** The settings load once a process: this makes the next read a fresh load. */
    private static void unload() throws ReflectiveOperationException {
        // Clears the private static flag through reflection, so the next getter call reads the
        // file again.
        Field loaded = SeamlessChunksConfig.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
    }

    @Test
    void effectiveValuesFollowOptimizationsOffAndCompatibilityMode() throws Exception {
        TestGame.freshSettings();
        SeamlessChunksConfig.resetToDefaults();
        SeamlessChunksConfig.setCompatibilityMode(true);
        // Compatibility mode keeps the start rate of 32 but uses 1 pass of each kind, a render
        // quota of 2, both waits and no worker pool.
        assertEquals(32.0F, SeamlessChunksConfig.startChunksPerTick());
        assertEquals(1, SeamlessChunksConfig.chunkSendPassesPerTick());
        assertEquals(1, SeamlessChunksConfig.distanceManagerPassesPerTick());
        assertEquals(2, SeamlessChunksConfig.highPriorityRenderQuota());
        assertFalse(SeamlessChunksConfig.shouldSkipLightWait() || SeamlessChunksConfig.shouldSkipSendSync());
        assertFalse(SeamlessChunksConfig.isWorkerPoolActive());

        SeamlessChunksConfig.setCompatibilityMode(false);
        // With compatibility mode off, there are 3 send passes and the worker pool is active.
        assertEquals(3, SeamlessChunksConfig.chunkSendPassesPerTick());
        assertTrue(SeamlessChunksConfig.isWorkerPoolActive());
        SeamlessChunksConfig.setOptimizationsEnabled(false);
        // With optimizations off, the effective values are 9 to start, 64 maximum, 9 after an ack,
        // 1 unacknowledged batch, no boost and a floor of 0.
        assertEquals(9.0F, SeamlessChunksConfig.startChunksPerTick());
        assertEquals(64.0F, SeamlessChunksConfig.maxChunksPerTick());
        assertEquals(9.0F, SeamlessChunksConfig.minChunksAfterAck());
        assertEquals(1, SeamlessChunksConfig.initialUnackBatches());
        assertEquals(0.0F, SeamlessChunksConfig.minBoostedChunksPerTick());
        assertEquals(1.0F, SeamlessChunksConfig.clientBoostMultiplier());
        assertEquals(1, SeamlessChunksConfig.distanceManagerPassesPerTick());
        assertFalse(SeamlessChunksConfig.shouldSkipLightWait() || SeamlessChunksConfig.isWorkerPoolActive());
        // Only the effective value changes: the stored maximum is still 128.
        assertEquals(128.0F, SeamlessChunksConfig.getMaxChunksPerTick());
    }
}
