/*
 * Keeps the chunk-loading tuning settings as static fields, read once from a properties file in
 * the platform config folder and rewritten in full by each setter. Every public accessor first
 * calls ensureLoaded. On its first call that reads the file, or copies a single flag from an older
 * client file when the main file is absent, and leaves the built-in defaults for anything missing
 * or unreadable. Setters clamp numeric input to fixed ranges, store it and call save. Setters for
 * settings that feed the worker pool also call ChunkWorkerPool.notifyConfigChanged. A second
 * family of accessors without the get prefix returns the stored value only while optimizations are
 * enabled and fixed fallback numbers otherwise, so callers wanting the effective value use those
 * rather than the raw getters.
 */
package com.norvebex.config;

import com.norvebex.ChunkOptimization;
import com.norvebex.worker.ChunkWorkerMode;
import com.norvebex.worker.ChunkWorkerPool;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.util.Mth;

/**
 * Settings stored in a single file ({@code seamlesschunks.properties}) in the config folder.
 * Loaded lazily on first access; every setter persists the whole file.
 */
public final class SeamlessChunksConfig {
    /**
     * Resolved against the platform config folder by configPath; the file handled in
     * migrateLegacyClientConfig uses a different name.
     */
    private static final String FILE_NAME = "seamlesschunks.properties";

    /**
     * These strings are the names written to and read from the file, so renaming one leaves any
     * value saved under the old name unread and that setting falls back to its default on the next
     * load.
     */
    private static final String KEY_OPTIMIZATIONS_ENABLED = "optimizationsEnabled";
    private static final String KEY_HIDE_HIGH_SPEC_NOTICE = "hideHighSpecNotice";

    private static final String KEY_START_CHUNKS_PER_TICK = "startChunksPerTick";
    private static final String KEY_MAX_CHUNKS_PER_TICK = "maxChunksPerTick";
    private static final String KEY_MIN_CHUNKS_AFTER_ACK = "minChunksAfterAck";
    private static final String KEY_INITIAL_UNACK_BATCHES = "initialUnackBatches";
    private static final String KEY_CHUNK_SEND_PASSES_PER_TICK = "chunkSendPassesPerTick";
    private static final String KEY_DISTANCE_MANAGER_PASSES_PER_TICK = "distanceManagerPassesPerTick";

    private static final String KEY_MIN_BOOSTED_CHUNKS_PER_TICK = "minBoostedChunksPerTick";
    private static final String KEY_CLIENT_BOOST_MULTIPLIER = "clientBoostMultiplier";
    private static final String KEY_HIGH_PRIORITY_RENDER_QUOTA = "highPriorityRenderQuota";
    private static final String KEY_NETWORK_ADAPTATION_ENABLED = "networkAdaptationEnabled";
    private static final String KEY_MULTIPLAYER_FAIR_SHARE_ENABLED = "multiplayerFairShareEnabled";
    private static final String KEY_CHUNK_PRIORITY_ENABLED = "chunkPriorityEnabled";

    private static final String KEY_COMPATIBILITY_MODE = "compatibilityMode";
    private static final String KEY_DETAILED_STATISTICS_ENABLED = "detailedStatisticsEnabled";
    private static final String KEY_LAN_PING_THRESHOLD_MS = "lanPingThresholdMs";
    private static final String KEY_HIGH_PING_THRESHOLD_MS = "highPingThresholdMs";
    private static final String KEY_WORKER_POOL_ENABLED = "workerPoolEnabled";
    private static final String KEY_WORKER_POOL_MODE = "workerPoolMode";
    private static final String KEY_WORKER_POOL_THREADS = "workerPoolThreads";

    /**
     * Set at the start of ensureLoaded, before any I/O, so the file is read at most once per run
     * even when reading fails.
     */
    private static boolean loaded;
    /**
     * Initial values here are the defaults used when no file exists; read repeats them as
     * fallbacks and resetToDefaults repeats most of them, so a changed default has to be changed
     * in each place.
     */
    private static boolean optimizationsEnabled = true;
    private static boolean hideHighSpecNotice;

    private static boolean networkAdaptationEnabled = true;
    private static boolean multiplayerFairShareEnabled = true;
    private static boolean chunkPriorityEnabled = true;
    private static boolean workerPoolEnabled = ChunkOptimization.DEFAULT_WORKER_POOL_ENABLED;
    private static ChunkWorkerMode workerPoolMode = ChunkWorkerMode.fromConfig(ChunkOptimization.DEFAULT_WORKER_POOL_MODE);
    private static int workerPoolThreads = ChunkOptimization.DEFAULT_WORKER_POOL_THREADS;

    private static boolean compatibilityMode;
    private static boolean detailedStatisticsEnabled = true;
    private static float startChunksPerTick = ChunkOptimization.DEFAULT_START_CHUNKS_PER_TICK;
    private static float maxChunksPerTick = ChunkOptimization.DEFAULT_MAX_CHUNKS_PER_TICK;
    private static float minChunksAfterAck = ChunkOptimization.DEFAULT_MIN_CHUNKS_AFTER_ACK;
    private static int initialUnackBatches = ChunkOptimization.DEFAULT_INITIAL_UNACK_BATCHES;
    private static int chunkSendPassesPerTick = ChunkOptimization.DEFAULT_CHUNK_SEND_PASSES_PER_TICK;
    private static int distanceManagerPassesPerTick = ChunkOptimization.DEFAULT_DISTANCE_MANAGER_PASSES_PER_TICK;

    private static float minBoostedChunksPerTick = ChunkOptimization.DEFAULT_MIN_BOOSTED_CHUNKS_PER_TICK;
    private static float clientBoostMultiplier = ChunkOptimization.DEFAULT_CLIENT_BOOST_MULTIPLIER;
    private static int highPriorityRenderQuota = ChunkOptimization.DEFAULT_HIGH_PRIORITY_RENDER_QUOTA;
    private static int lanPingThresholdMs = ChunkOptimization.DEFAULT_LAN_PING_THRESHOLD_MS;
    private static int highPingThresholdMs = ChunkOptimization.DEFAULT_HIGH_PING_THRESHOLD_MS;

    private SeamlessChunksConfig() {
    }

    /**
     * Forces the lazy load early; later calls do nothing because ensureLoaded checks the loaded
     * flag.
     */
    public static void load() {
        ensureLoaded();
    }

    public static boolean isOptimizationsEnabled() {
        ensureLoaded();
        return optimizationsEnabled;
    }

    /**
     * ensureLoaded runs before the change; without it, save would write defaults for every other
     * setting over the existing file.
     */
    public static void setOptimizationsEnabled(final boolean enabled) {
        ensureLoaded();
        optimizationsEnabled = enabled;
        save();
        // Notified because isWorkerPoolActive depends on this flag; setters whose settings do not
        // feed that check skip the call.
        ChunkWorkerPool.notifyConfigChanged();
    }

    public static boolean shouldHideHighSpecNotice() {
        ensureLoaded();
        return hideHighSpecNotice;
    }

    public static void setHideHighSpecNotice(final boolean hide) {
        ensureLoaded();
        hideHighSpecNotice = hide;
        save();
    }

    public static boolean isNetworkAdaptationEnabled() {
        ensureLoaded();
        return networkAdaptationEnabled;
    }

    public static void setNetworkAdaptationEnabled(final boolean enabled) {
        ensureLoaded();
        networkAdaptationEnabled = enabled;
        save();
    }

    public static boolean isMultiplayerFairShareEnabled() {
        ensureLoaded();
        return multiplayerFairShareEnabled;
    }

    public static void setMultiplayerFairShareEnabled(final boolean enabled) {
        ensureLoaded();
        multiplayerFairShareEnabled = enabled;
        save();
    }

    public static boolean isChunkPriorityEnabled() {
        ensureLoaded();
        return chunkPriorityEnabled;
    }

    public static void setChunkPriorityEnabled(final boolean enabled) {
        ensureLoaded();
        chunkPriorityEnabled = enabled;
        save();
    }

    public static boolean isWorkerPoolEnabled() {
        ensureLoaded();
        return workerPoolEnabled;
    }

    public static void setWorkerPoolEnabled(final boolean enabled) {
        ensureLoaded();
        workerPoolEnabled = enabled;
        save();
        ChunkWorkerPool.notifyConfigChanged();
    }

    public static ChunkWorkerMode getWorkerPoolMode() {
        ensureLoaded();
        return workerPoolMode;
    }

    public static void setWorkerPoolMode(final ChunkWorkerMode mode) {
        ensureLoaded();
        // Null is stored as AUTO, so this path never leaves a null mode for save to call toConfig
        // on.
        workerPoolMode = mode == null ? ChunkWorkerMode.AUTO : mode;
        save();
        ChunkWorkerPool.notifyConfigChanged();
    }

    public static void cycleWorkerPoolMode() {
        // AUTO becomes MANUAL and any other mode becomes AUTO, so repeated calls toggle between
        // those two; going through setWorkerPoolMode means the change is saved and the pool
        // notified.
        setWorkerPoolMode(getWorkerPoolMode() == ChunkWorkerMode.AUTO ? ChunkWorkerMode.MANUAL : ChunkWorkerMode.AUTO);
    }

    public static int getWorkerPoolThreads() {
        ensureLoaded();
        return workerPoolThreads;
    }

    public static void setWorkerPoolThreads(final int value) {
        ensureLoaded();
        // Out-of-range requests are pinned rather than rejected, for example 0 becomes 1 and 24
        // becomes 16; read applies the same range to the value loaded from the file.
        workerPoolThreads = Mth.clamp(value, 1, 16);
        save();
        ChunkWorkerPool.notifyConfigChanged();
    }

    /**
     * True only when all three hold: optimizations on, worker pool enabled and compatibility mode
     * off. Turning compatibility mode on therefore switches the pool off whatever the other two
     * flags say. Each check goes through a public getter, so calling this also triggers the lazy
     * load.
     */
    public static boolean isWorkerPoolActive() {
        return isOptimizationsEnabled()
                && isWorkerPoolEnabled()
                && !isCompatibilityMode();
    }

    public static boolean isCompatibilityMode() {
        ensureLoaded();
        return compatibilityMode;
    }

    public static void setCompatibilityMode(final boolean enabled) {
        ensureLoaded();
        compatibilityMode = enabled;
        save();
        // Notified because compatibility mode is one of the inputs to isWorkerPoolActive.
        ChunkWorkerPool.notifyConfigChanged();
    }

    public static boolean isDetailedStatisticsEnabled() {
        ensureLoaded();
        return detailedStatisticsEnabled;
    }

    public static void setDetailedStatisticsEnabled(final boolean enabled) {
        ensureLoaded();
        detailedStatisticsEnabled = enabled;
        save();
    }

    public static int getLanPingThresholdMs() {
        ensureLoaded();
        return lanPingThresholdMs;
    }

    public static void setLanPingThresholdMs(final int value) {
        ensureLoaded();
        // The LAN threshold is limited to 1..500 ms and the high threshold to 50..2000 ms; each
        // setter clamps independently, so the relative order of the two values is not enforced
        // here.
        lanPingThresholdMs = Mth.clamp(value, 1, 500);
        save();
    }

    public static int getHighPingThresholdMs() {
        ensureLoaded();
        return highPingThresholdMs;
    }

    public static void setHighPingThresholdMs(final int value) {
        ensureLoaded();
        highPingThresholdMs = Mth.clamp(value, 50, 2000);
        save();
    }

    /**
     * Same condition as shouldSkipSendSync: optimizations on and compatibility mode off.
     */
    public static boolean shouldSkipLightWait() {
        return isOptimizationsEnabled() && !isCompatibilityMode();
    }

    public static boolean shouldSkipSendSync() {
        return isOptimizationsEnabled() && !isCompatibilityMode();
    }

    /**
     * Restores tuning numbers, feature flags, worker pool and ping settings but leaves
     * optimizationsEnabled and hideHighSpecNotice as they are. All values go out in one save, and
     * the pool is notified once at the end.
     */
    public static void resetToDefaults() {
        ensureLoaded();
        startChunksPerTick = ChunkOptimization.DEFAULT_START_CHUNKS_PER_TICK;
        maxChunksPerTick = ChunkOptimization.DEFAULT_MAX_CHUNKS_PER_TICK;
        minChunksAfterAck = ChunkOptimization.DEFAULT_MIN_CHUNKS_AFTER_ACK;
        initialUnackBatches = ChunkOptimization.DEFAULT_INITIAL_UNACK_BATCHES;
        chunkSendPassesPerTick = ChunkOptimization.DEFAULT_CHUNK_SEND_PASSES_PER_TICK;
        distanceManagerPassesPerTick = ChunkOptimization.DEFAULT_DISTANCE_MANAGER_PASSES_PER_TICK;
        minBoostedChunksPerTick = ChunkOptimization.DEFAULT_MIN_BOOSTED_CHUNKS_PER_TICK;
        clientBoostMultiplier = ChunkOptimization.DEFAULT_CLIENT_BOOST_MULTIPLIER;
        highPriorityRenderQuota = ChunkOptimization.DEFAULT_HIGH_PRIORITY_RENDER_QUOTA;
        networkAdaptationEnabled = true;
        multiplayerFairShareEnabled = true;
        chunkPriorityEnabled = true;
        workerPoolEnabled = ChunkOptimization.DEFAULT_WORKER_POOL_ENABLED;
        workerPoolMode = ChunkWorkerMode.fromConfig(ChunkOptimization.DEFAULT_WORKER_POOL_MODE);
        workerPoolThreads = ChunkOptimization.DEFAULT_WORKER_POOL_THREADS;
        compatibilityMode = false;
        detailedStatisticsEnabled = true;
        lanPingThresholdMs = ChunkOptimization.DEFAULT_LAN_PING_THRESHOLD_MS;
        highPingThresholdMs = ChunkOptimization.DEFAULT_HIGH_PING_THRESHOLD_MS;
        save();
        ChunkWorkerPool.notifyConfigChanged();
    }

    public static float getStartChunksPerTick() {
        ensureLoaded();
        return startChunksPerTick;
    }

    public static void setStartChunksPerTick(final float value) {
        ensureLoaded();
        // Clamped to 9..256, so 4.0 is stored as 9.0. Max uses 16..256 and min-after-ack 9..256.
        // The three are clamped independently, so the start value can end up above the max.
        startChunksPerTick = Mth.clamp(value, 9.0f, 256.0f);
        save();
    }

    public static float getMaxChunksPerTick() {
        ensureLoaded();
        return maxChunksPerTick;
    }

    public static void setMaxChunksPerTick(final float value) {
        ensureLoaded();
        maxChunksPerTick = Mth.clamp(value, 16.0f, 256.0f);
        save();
    }

    public static float getMinChunksAfterAck() {
        ensureLoaded();
        return minChunksAfterAck;
    }

    public static void setMinChunksAfterAck(final float value) {
        ensureLoaded();
        minChunksAfterAck = Mth.clamp(value, 9.0f, 256.0f);
        save();
    }

    public static int getInitialUnackBatches() {
        ensureLoaded();
        return initialUnackBatches;
    }

    public static void setInitialUnackBatches(final int value) {
        ensureLoaded();
        initialUnackBatches = Mth.clamp(value, 1, 16);
        save();
    }

    public static int getChunkSendPassesPerTick() {
        ensureLoaded();
        return chunkSendPassesPerTick;
    }

    public static void setChunkSendPassesPerTick(final int value) {
        ensureLoaded();
        // Pass counts are limited to 1..8, the unack batch count to 1..16, minimum boosted chunks
        // to 0..256, the boost multiplier to 1..5 and the render quota to 2..16.
        chunkSendPassesPerTick = Mth.clamp(value, 1, 8);
        save();
    }

    public static int getDistanceManagerPassesPerTick() {
        ensureLoaded();
        return distanceManagerPassesPerTick;
    }

    public static void setDistanceManagerPassesPerTick(final int value) {
        ensureLoaded();
        distanceManagerPassesPerTick = Mth.clamp(value, 1, 8);
        save();
    }

    public static float getMinBoostedChunksPerTick() {
        ensureLoaded();
        return minBoostedChunksPerTick;
    }

    public static void setMinBoostedChunksPerTick(final float value) {
        ensureLoaded();
        minBoostedChunksPerTick = Mth.clamp(value, 0.0f, 256.0f);
        save();
    }

    public static float getClientBoostMultiplier() {
        ensureLoaded();
        return clientBoostMultiplier;
    }

    public static void setClientBoostMultiplier(final float value) {
        ensureLoaded();
        clientBoostMultiplier = Mth.clamp(value, 1.0f, 5.0f);
        save();
    }

    public static int getHighPriorityRenderQuota() {
        ensureLoaded();
        return highPriorityRenderQuota;
    }

    public static void setHighPriorityRenderQuota(final int value) {
        ensureLoaded();
        highPriorityRenderQuota = Mth.clamp(value, 2, 16);
        save();
    }

    /**
     * Effective value: the stored setting while optimizations are on, otherwise a fixed 9.0.
     * Compatibility mode does not change it, unlike the pass counts and render quota below.
     */
    public static float startChunksPerTick() {
        return isOptimizationsEnabled() ? getStartChunksPerTick() : 9.0f;
    }

    public static float maxChunksPerTick() {
        return isOptimizationsEnabled() ? getMaxChunksPerTick() : 64.0f;
    }

    public static float minChunksAfterAck() {
        return isOptimizationsEnabled() ? getMinChunksAfterAck() : 9.0f;
    }

    public static int initialUnackBatches() {
        return isOptimizationsEnabled() ? getInitialUnackBatches() : 1;
    }

    public static int chunkSendPassesPerTick() {
        // Compatibility mode also forces a single pass. With optimizations on, compatibility on
        // and a stored value of 4, this returns 1 while getChunkSendPassesPerTick still returns 4.
        if (!isOptimizationsEnabled() || isCompatibilityMode()) {
            return 1;
        }
        return getChunkSendPassesPerTick();
    }

    public static int distanceManagerPassesPerTick() {
        if (!isOptimizationsEnabled() || isCompatibilityMode()) {
            return 1;
        }
        return getDistanceManagerPassesPerTick();
    }

    /**
     * Falls back to 0 when optimizations are off, and clientBoostMultiplier falls back to 1.0;
     * both are the lower ends of their setter ranges.
     */
    public static float minBoostedChunksPerTick() {
        return isOptimizationsEnabled() ? getMinBoostedChunksPerTick() : 0.0f;
    }

    public static float clientBoostMultiplier() {
        return isOptimizationsEnabled() ? getClientBoostMultiplier() : 1.0f;
    }

    /**
     * Falls back to 2, the lowest value setHighPriorityRenderQuota accepts, when optimizations are
     * off or compatibility mode is on.
     */
    public static int highPriorityRenderQuota() {
        if (!isOptimizationsEnabled() || isCompatibilityMode()) {
            return 2;
        }
        return getHighPriorityRenderQuota();
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }
        // Marked before any I/O so a missing or unreadable file is not retried on each accessor
        // call.
        loaded = true;
        Path path = configPath();
        if (!Files.isRegularFile(path)) {
            // When the main file is absent, an old client file may supply hideHighSpecNotice. The
            // save in that step writes a full new file, which the second check finds and read
            // parses, so the copied flag survives. If there is no legacy file or that save fails,
            // the method returns with defaults, plus any copied flag, in memory.
            migrateLegacyClientConfig();
            if (!Files.isRegularFile(path)) {
                return;
            }
        }
        Properties properties = new Properties();
        // An I/O error while opening or parsing leaves every field at its default, because read
        // runs only after properties.load has succeeded.
        try (InputStream input = Files.newInputStream(path)) {
            properties.load(input);
            read(properties);
        } catch (IOException ignored) {
            // Keep defaults.
        }
    }

    /**
     * Each key is optional: a missing key yields its default, so a file holding only some keys
     * still loads.
     */
    private static void read(final Properties properties) {
        // Boolean.parseBoolean treats anything but a case-insensitive "true" as false, so a value
        // such as "yes" or "1" turns off even a setting whose default is true.
        optimizationsEnabled = Boolean.parseBoolean(properties.getProperty(KEY_OPTIMIZATIONS_ENABLED, "true"));
        hideHighSpecNotice = Boolean.parseBoolean(properties.getProperty(KEY_HIDE_HIGH_SPEC_NOTICE, "false"));

        startChunksPerTick = parseFloat(properties, KEY_START_CHUNKS_PER_TICK, ChunkOptimization.DEFAULT_START_CHUNKS_PER_TICK);
        maxChunksPerTick = parseFloat(properties, KEY_MAX_CHUNKS_PER_TICK, ChunkOptimization.DEFAULT_MAX_CHUNKS_PER_TICK);
        minChunksAfterAck = parseFloat(properties, KEY_MIN_CHUNKS_AFTER_ACK, ChunkOptimization.DEFAULT_MIN_CHUNKS_AFTER_ACK);
        // Numbers read here are not clamped, apart from workerPoolThreads below. A value edited
        // into the file outside a setter's range is returned by the getters until that setter is
        // called again.
        initialUnackBatches = parseInt(properties, KEY_INITIAL_UNACK_BATCHES, ChunkOptimization.DEFAULT_INITIAL_UNACK_BATCHES);
        chunkSendPassesPerTick = parseInt(properties, KEY_CHUNK_SEND_PASSES_PER_TICK, ChunkOptimization.DEFAULT_CHUNK_SEND_PASSES_PER_TICK);
        distanceManagerPassesPerTick = parseInt(properties, KEY_DISTANCE_MANAGER_PASSES_PER_TICK, ChunkOptimization.DEFAULT_DISTANCE_MANAGER_PASSES_PER_TICK);

        minBoostedChunksPerTick = parseFloat(properties, KEY_MIN_BOOSTED_CHUNKS_PER_TICK, ChunkOptimization.DEFAULT_MIN_BOOSTED_CHUNKS_PER_TICK);
        clientBoostMultiplier = parseFloat(properties, KEY_CLIENT_BOOST_MULTIPLIER, ChunkOptimization.DEFAULT_CLIENT_BOOST_MULTIPLIER);
        highPriorityRenderQuota = parseInt(properties, KEY_HIGH_PRIORITY_RENDER_QUOTA, ChunkOptimization.DEFAULT_HIGH_PRIORITY_RENDER_QUOTA);
        networkAdaptationEnabled = Boolean.parseBoolean(properties.getProperty(KEY_NETWORK_ADAPTATION_ENABLED, "true"));
        multiplayerFairShareEnabled = Boolean.parseBoolean(properties.getProperty(KEY_MULTIPLAYER_FAIR_SHARE_ENABLED, "true"));
        chunkPriorityEnabled = Boolean.parseBoolean(properties.getProperty(KEY_CHUNK_PRIORITY_ENABLED, "true"));
        workerPoolEnabled = Boolean.parseBoolean(properties.getProperty(KEY_WORKER_POOL_ENABLED, Boolean.toString(ChunkOptimization.DEFAULT_WORKER_POOL_ENABLED)));
        // A missing mode key passes the default mode string; how other strings map to a mode is
        // left to fromConfig.
        workerPoolMode = ChunkWorkerMode.fromConfig(properties.getProperty(KEY_WORKER_POOL_MODE, ChunkOptimization.DEFAULT_WORKER_POOL_MODE));
        workerPoolThreads = parseInt(properties, KEY_WORKER_POOL_THREADS, ChunkOptimization.DEFAULT_WORKER_POOL_THREADS);
        workerPoolThreads = Mth.clamp(workerPoolThreads, 1, 16);
        compatibilityMode = Boolean.parseBoolean(properties.getProperty(KEY_COMPATIBILITY_MODE, "false"));
        detailedStatisticsEnabled = Boolean.parseBoolean(properties.getProperty(KEY_DETAILED_STATISTICS_ENABLED, "true"));
        lanPingThresholdMs = parseInt(properties, KEY_LAN_PING_THRESHOLD_MS, ChunkOptimization.DEFAULT_LAN_PING_THRESHOLD_MS);
        highPingThresholdMs = parseInt(properties, KEY_HIGH_PING_THRESHOLD_MS, ChunkOptimization.DEFAULT_HIGH_PING_THRESHOLD_MS);
    }

    /**
     * Rebuilds the whole file from the in-memory fields rather than updating one key, so each
     * setter persists every setting. Properties.store also writes the given comment and a
     * timestamp line at the top.
     */
    private static void save() {
        Path path = configPath();
        Properties properties = new Properties();
        properties.setProperty(KEY_OPTIMIZATIONS_ENABLED, Boolean.toString(optimizationsEnabled));
        properties.setProperty(KEY_HIDE_HIGH_SPEC_NOTICE, Boolean.toString(hideHighSpecNotice));
        properties.setProperty(KEY_START_CHUNKS_PER_TICK, Float.toString(startChunksPerTick));
        properties.setProperty(KEY_MAX_CHUNKS_PER_TICK, Float.toString(maxChunksPerTick));
        properties.setProperty(KEY_MIN_CHUNKS_AFTER_ACK, Float.toString(minChunksAfterAck));
        properties.setProperty(KEY_INITIAL_UNACK_BATCHES, Integer.toString(initialUnackBatches));
        properties.setProperty(KEY_CHUNK_SEND_PASSES_PER_TICK, Integer.toString(chunkSendPassesPerTick));
        properties.setProperty(KEY_DISTANCE_MANAGER_PASSES_PER_TICK, Integer.toString(distanceManagerPassesPerTick));
        properties.setProperty(KEY_MIN_BOOSTED_CHUNKS_PER_TICK, Float.toString(minBoostedChunksPerTick));
        properties.setProperty(KEY_CLIENT_BOOST_MULTIPLIER, Float.toString(clientBoostMultiplier));
        properties.setProperty(KEY_HIGH_PRIORITY_RENDER_QUOTA, Integer.toString(highPriorityRenderQuota));
        properties.setProperty(KEY_NETWORK_ADAPTATION_ENABLED, Boolean.toString(networkAdaptationEnabled));
        properties.setProperty(KEY_MULTIPLAYER_FAIR_SHARE_ENABLED, Boolean.toString(multiplayerFairShareEnabled));
        properties.setProperty(KEY_CHUNK_PRIORITY_ENABLED, Boolean.toString(chunkPriorityEnabled));
        properties.setProperty(KEY_WORKER_POOL_ENABLED, Boolean.toString(workerPoolEnabled));
        properties.setProperty(KEY_WORKER_POOL_MODE, workerPoolMode.toConfig());
        properties.setProperty(KEY_WORKER_POOL_THREADS, Integer.toString(workerPoolThreads));
        properties.setProperty(KEY_COMPATIBILITY_MODE, Boolean.toString(compatibilityMode));
        properties.setProperty(KEY_DETAILED_STATISTICS_ENABLED, Boolean.toString(detailedStatisticsEnabled));
        properties.setProperty(KEY_LAN_PING_THRESHOLD_MS, Integer.toString(lanPingThresholdMs));
        properties.setProperty(KEY_HIGH_PING_THRESHOLD_MS, Integer.toString(highPingThresholdMs));

        try {
            // Creates the config folder if needed. Any I/O failure is swallowed, leaving the
            // change in effect for this run but not on disk.
            Files.createDirectories(path.getParent());
            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "SeamlessChunks settings");
            }
        } catch (IOException ignored) {
            // Ignore persistence failure.
        }
    }

    /**
     * A missing key parses the default's own string form. A present but malformed value such as
     * "abc" throws NumberFormatException and returns the default directly. Float.parseFloat also
     * accepts forms such as "1e2" or "NaN", which pass through unchanged.
     */
    private static float parseFloat(final Properties properties, final String key, final float defaultValue) {
        try {
            return Float.parseFloat(properties.getProperty(key, Float.toString(defaultValue)));
        } catch (final NumberFormatException ignored) {
            return defaultValue;
        }
    }

    /**
     * Same scheme for integers; Integer.parseInt rejects decimals, so a stored "4.0" yields the
     * default.
     */
    private static int parseInt(final Properties properties, final String key, final int defaultValue) {
        try {
            return Integer.parseInt(properties.getProperty(key, Integer.toString(defaultValue)));
        } catch (final NumberFormatException ignored) {
            return defaultValue;
        }
    }

    private static void migrateLegacyClientConfig() {
        // Only hideHighSpecNotice is taken from the legacy file; its other keys are ignored and
        // the file itself is left in place.
        Path legacyPath = Platform.getConfigFolder().resolve("seamlesschunks-client.properties");
        if (!Files.isRegularFile(legacyPath)) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(legacyPath)) {
            properties.load(input);
            hideHighSpecNotice = Boolean.parseBoolean(properties.getProperty(KEY_HIDE_HIGH_SPEC_NOTICE, "false"));
            // Writes the current in-memory state to the main file; at this point that is the
            // defaults plus the copied flag.
            save();
        } catch (IOException ignored) {
            // Ignore migration failure.
        }
    }

    /**
     * Resolved on each call rather than cached, so the folder is asked of Platform every time.
     */
    private static Path configPath() {
        return Platform.getConfigFolder().resolve(FILE_NAME);
    }
}
