/*
 * Works out a send-rate multiplier from connection quality, for callers that scale chunk sending.
 * A ping factor and a fill factor for the unacknowledged-batch window are computed separately and
 * multiplied. Compatibility mode narrows the result to 0.75–1.15. When the feature or the
 * optimisations are off, the multiplier stays at a neutral 1.0.
 */
package com.norvebex.network;

import com.norvebex.config.SeamlessChunksConfig;

import net.minecraft.util.Mth;

public final class NetworkRateAdapter {
    private NetworkRateAdapter() {
    }

    public static float computeMultiplier(int pingMs, int unacknowledgedBatches, int maxUnacknowledgedBatches, boolean memoryConnection) {
        if (!SeamlessChunksConfig.isNetworkAdaptationEnabled() || !SeamlessChunksConfig.isOptimizationsEnabled()) {
            return 1.0F;
        }

        float pingFactor = pingFactor(pingMs, memoryConnection);
        float lossFactor = lossFactor(unacknowledgedBatches, maxUnacknowledgedBatches);
        float combined = pingFactor * lossFactor;
        // Outside compatibility mode the product can range from 0.35 × 0.5 = 0.175 up to 1.4.
        if (SeamlessChunksConfig.isCompatibilityMode()) {
            combined = Mth.clamp(combined, 0.75F, 1.15F);
        }
        return combined;
    }

    private static float pingFactor(int pingMs, boolean memoryConnection) {
        int lanThreshold = SeamlessChunksConfig.getLanPingThresholdMs();
        int highThreshold = SeamlessChunksConfig.getHighPingThresholdMs();
        // In-memory connections always get the top factor, whatever ping is reported.
        if (memoryConnection || pingMs <= lanThreshold) {
            return 1.4F;
        }
        if (pingMs >= highThreshold) {
            float excess = pingMs - highThreshold;
            // Each 400 ms above the high threshold cuts the factor by 1.0, with a floor of 0.35.
            // Example with a high threshold of 200: ping 300 gives excess 100 and a factor of
            // 0.75.
            return Mth.clamp(1.0F - excess / 400.0F, 0.35F, 1.0F);
        }
        // Between the thresholds the factor falls linearly from 1.4 to 1.0. With thresholds 20 and
        // 200, ping 110 gives t = 0.5 and a factor of 1.2. Math.max avoids dividing by zero when
        // the thresholds are equal.
        float t = (float) (pingMs - lanThreshold) / Math.max(1, highThreshold - lanThreshold);
        return Mth.lerp(t, 1.4F, 1.0F);
    }

    private static float lossFactor(int unacknowledgedBatches, int maxUnacknowledgedBatches) {
        // A window of zero or less can't be measured, so it has no effect on the rate.
        if (maxUnacknowledgedBatches <= 0) {
            return 1.0F;
        }
        // Example: 6 of 8 batches unacknowledged gives a fill of 0.75, which falls in the 0.7 band
        // and returns 0.7.
        float fill = (float) unacknowledgedBatches / maxUnacknowledgedBatches;
        if (fill >= 0.9F) {
            return 0.5F;
        }
        if (fill >= 0.7F) {
            return 0.7F;
        }
        if (fill >= 0.5F) {
            return 0.85F;
        }
        return 1.0F;
    }
}
