/*
 * Tracks client chunk-loading counters and computes a boosted chunk rate per tick, logging
 * per-window totals at a fixed interval. Callers add to the atomic totals and call boostRate,
 * which scales the vanilla rate by the configured multiplier and a latency factor and stores both
 * rates for the log. The tick listener installed by register counts down while a level is loaded,
 * then logs the change since the previous snapshot. The countdown and snapshot fields are used
 * only from that tick callback.
 */
package com.norvebex.client.metrics;

import com.mojang.logging.LogUtils;
import com.norvebex.config.SeamlessChunksConfig;

import dev.architectury.event.events.client.ClientTickEvent;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.slf4j.Logger;

public final class ClientChunkLoadMetrics {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final long LOG_INTERVAL_TICKS = 400L;
    private static final AtomicLong BATCHES_RECEIVED = new AtomicLong();
    private static final AtomicLong CHUNKS_RECEIVED = new AtomicLong();
    private static final AtomicLong ACK_REQUESTS = new AtomicLong();
    private static volatile float lastVanillaDesiredRate = 0.0f;
    private static volatile float lastBoostedDesiredRate = 0.0f;
    /**
     * Ticks are counted only while a level exists, so the countdown pauses while no world is
     * loaded.
     */
    private static int ticksUntilLog = (int) LOG_INTERVAL_TICKS;
    /**
     * These snapshots hold the running totals as of the last window, and each log reports the
     * difference from them.
     */
    private static long windowBatches;
    private static long windowChunks;
    private static long windowAcks;

    private ClientChunkLoadMetrics() {
    }

    public static void register() {
        ClientTickEvent.CLIENT_POST.register(client -> {
            if (client.level == null) {
                return;
            }
            // With the pre-decrement, a countdown starting at 400 logs on the 400th tick that has
            // a level, then resets.
            if (--ticksUntilLog > 0) {
                return;
            }
            ticksUntilLog = (int) LOG_INTERVAL_TICKS;
            logWindow();
        });
    }

    public static void recordBatchReceived(int batchSize) {
        BATCHES_RECEIVED.incrementAndGet();
        // A batch with a non-positive size still counts as a batch but adds no chunks.
        if (batchSize > 0) {
            CHUNKS_RECEIVED.addAndGet(batchSize);
        }
    }

    public static void recordAckSent() {
        ACK_REQUESTS.incrementAndGet();
    }

    public static void recordDesiredRate(float vanillaRate, float boostedRate) {
        lastVanillaDesiredRate = vanillaRate;
        lastBoostedDesiredRate = boostedRate;
    }

    public static float boostRate(float vanillaRate) {
        if (!SeamlessChunksConfig.isOptimizationsEnabled()) {
            recordDesiredRate(vanillaRate, vanillaRate);
            return vanillaRate;
        }

        // For example, vanilla 2.0 with multiplier 1.5 and ping factor 1.25 gives 3.75. The
        // configured minimum is a floor even when the vanilla rate is 0.
        float boosted = Math.max(vanillaRate * SeamlessChunksConfig.clientBoostMultiplier() * clientPingMultiplier(), SeamlessChunksConfig.minBoostedChunksPerTick());
        recordDesiredRate(vanillaRate, boosted);
        return boosted;
    }

    // Latency-based factor: boosted at LAN ping, easing to 1 at the high threshold and shrinking beyond it.
    private static float clientPingMultiplier() {
        if (!SeamlessChunksConfig.isNetworkAdaptationEnabled()) {
            return 1.0f;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.getConnection() == null) {
            return 1.0f;
        }

        PlayerInfo info = client.getConnection().getPlayerInfo(client.player.getUUID());
        if (info == null) {
            return 1.0f;
        }

        int ping = info.getLatency();
        int lan = SeamlessChunksConfig.getLanPingThresholdMs();
        int high = SeamlessChunksConfig.getHighPingThresholdMs();
        if (ping <= lan) {
            return SeamlessChunksConfig.isCompatibilityMode() ? 1.1f : 1.25f;
        }
        if (ping >= high) {
            // For example, with high 150 and ping 400, the factor is 1 - 250/500 = 0.5. It is then
            // clamped to at least 0.5, or 0.8 in compatibility mode.
            float factor = 1.0f - (ping - high) / 500.0f;
            return Math.max(SeamlessChunksConfig.isCompatibilityMode() ? 0.8f : 0.5f, factor);
        }

        // Linear blend from the LAN factor down to 1.0: with lan 50, high 150 and ping 100, t is
        // 0.5, giving 1.25 - 0.125 = 1.125. Math.max keeps the divisor at least 1.
        float t = (float) (ping - lan) / Math.max(1, high - lan);
        float aggressive = SeamlessChunksConfig.isCompatibilityMode() ? 1.1f : 1.25f;
        return aggressive + (1.0f - aggressive) * t;
    }

    private static void logWindow() {
        long batches = BATCHES_RECEIVED.get();
        long chunks = CHUNKS_RECEIVED.get();
        long acks = ACK_REQUESTS.get();

        long deltaBatches = batches - windowBatches;
        long deltaChunks = chunks - windowChunks;
        long deltaAcks = acks - windowAcks;

        windowBatches = batches;
        windowChunks = chunks;
        windowAcks = acks;

        // Snapshots are updated before this early return, so quiet windows do not carry over into
        // the next report.
        if (deltaBatches == 0L && deltaChunks == 0L && deltaAcks == 0L) {
            return;
        }

        // 400 ticks at 20 ticks per second gives 20 seconds.
        double intervalSeconds = 20.0;
        float vanilla = lastVanillaDesiredRate;
        float boosted = lastBoostedDesiredRate;
        // When no positive vanilla rate has been recorded, the configured multiplier is reported
        // instead of dividing by zero.
        double rateMultiplier = vanilla > 0.0f ? boosted / vanilla : SeamlessChunksConfig.clientBoostMultiplier();

        LOGGER.info(
                "[SeamlessChunks] Client chunk load (last {}s): batches={}, chunks={}, acks={}, desired rate {} -> {} ck/tick (~{}x vanilla)",
                formatSeconds(intervalSeconds),
                deltaBatches,
                deltaChunks,
                deltaAcks,
                formatRate(vanilla),
                formatRate(boosted),
                formatMultiplier(rateMultiplier));
    }

    private static String formatSeconds(double seconds) {
        // Locale.ROOT keeps the decimal point as a dot whatever the user's locale.
        return String.format(Locale.ROOT, "%.0f", seconds);
    }

    private static String formatRate(float rate) {
        return String.format(Locale.ROOT, "%.1f", rate);
    }

    private static String formatMultiplier(double multiplier) {
        return String.format(Locale.ROOT, "%.2f", multiplier);
    }
}
