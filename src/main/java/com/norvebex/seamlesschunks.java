/*
 * Common startup loads the config first, then registers the chunk-load metrics and the worker
 * pool; MOD_ID holds the identifier string.
 */
package com.norvebex;

import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.metrics.ChunkLoadMetrics;
import com.norvebex.worker.ChunkWorkerPool;

public final class seamlesschunks {
    public static final String MOD_ID = "seamlesschunks";

    public static void init() {
        SeamlessChunksConfig.load();

        ChunkLoadMetrics.register();
        ChunkWorkerPool.register();
    }
}
