/*
 * Works out how much of the chunk-sending rate one player gets on a shared server, from player
 * count and current TPS. TPS comes from the average tick time and is always recorded in metrics,
 * even when the feature is off. The result stays within 0.25–1.0.
 */
package com.norvebex.server;

import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.metrics.ChunkLoadMetrics;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;

public final class ServerLoadBalancer {
    private ServerLoadBalancer() {
    }

    public static float computeFairShareMultiplier(MinecraftServer server) {
        double tickTimeMs = server.getAverageTickTimeNanos() / 1_000_000.0;
        // TPS is capped at 20, and a zero average tick time is treated as 20 rather than divided
        // by.
        double tps = tickTimeMs > 0.0 ? Math.min(20.0, 1000.0 / tickTimeMs) : 20.0;
        ChunkLoadMetrics.recordServerTps(tps);

        if (!SeamlessChunksConfig.isMultiplayerFairShareEnabled() || !SeamlessChunksConfig.isOptimizationsEnabled()) {
            return 1.0F;
        }

        int players = server.getPlayerCount();
        if (players <= 0) {
            return 1.0F;
        }
        // A lone player on a healthy server is not throttled at all.
        if (players == 1 && tps >= 19.0) {
            return 1.0F;
        }

        float tpsFactor = Mth.clamp((float) (tps / 20.0), 0.35F, 1.0F);
        float playerFactor = 1.0F / players;
        // This mixes a per-player share with TPS health. Example: 4 players at 15 TPS gives 0.25 +
        // 0.75 × 0.75 = 0.8125. Since the TPS factor is at least 0.35, the blend can't fall below
        // 0.35 either.
        float blended = playerFactor + (1.0F - playerFactor) * tpsFactor;
        if (SeamlessChunksConfig.isCompatibilityMode()) {
            blended = Math.max(blended, 0.85F);
        }
        return Mth.clamp(blended, 0.25F, 1.0F);
    }
}
