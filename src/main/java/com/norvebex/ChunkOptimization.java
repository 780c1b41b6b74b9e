/*
 * Holds default tuning values; the configuration screen uses them as the defaults of its sliders
 * and toggles, and they are what an option returns to when it is reset.
 */
package com.norvebex;

public final class ChunkOptimization {
    /**
     * Chunk rates are floats, and the screen's sliders move them in steps of 0.5.
     */
    public static final float DEFAULT_START_CHUNKS_PER_TICK = 32.0F;
    public static final float DEFAULT_MAX_CHUNKS_PER_TICK = 128.0F;
    public static final float DEFAULT_MIN_CHUNKS_AFTER_ACK = 24.0F;
    public static final int DEFAULT_INITIAL_UNACK_BATCHES = 8;
    public static final int DEFAULT_CHUNK_SEND_PASSES_PER_TICK = 3;
    public static final int DEFAULT_DISTANCE_MANAGER_PASSES_PER_TICK = 3;
    public static final float DEFAULT_MIN_BOOSTED_CHUNKS_PER_TICK = 32.0F;
    
    public static final float DEFAULT_CLIENT_BOOST_MULTIPLIER = 3.0F;
    public static final int DEFAULT_HIGH_PRIORITY_RENDER_QUOTA = 8;
    
    /**
     * Both ping thresholds are in milliseconds.
     */
    public static final int DEFAULT_LAN_PING_THRESHOLD_MS = 30;
    public static final int DEFAULT_HIGH_PING_THRESHOLD_MS = 150;
    
    public static final boolean DEFAULT_WORKER_POOL_ENABLED = true;
    public static final String DEFAULT_WORKER_POOL_MODE = "auto";
    public static final int DEFAULT_WORKER_POOL_THREADS = 4;

    /**
     * Private constructor, so the class is only a holder for constants.
     */
    private ChunkOptimization() {
    }
}
