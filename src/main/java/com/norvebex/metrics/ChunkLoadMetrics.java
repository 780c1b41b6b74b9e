/*
 * Keeps server-wide chunk-loading statistics and logs them in windows of 400 server ticks. The
 * record methods, called from the chunk-sending mixins, add to cumulative atomic counters or
 * update volatile gauges. A post-tick callback counts ticks down and calls logWindow. logWindow
 * subtracts baselines saved at the end of the previous window to get per-window deltas, then moves
 * the baselines forward and clears the window's min, max and TPS accumulators. If detailed
 * statistics are disabled, the baselines still move forward, so a later window never reports a
 * backlog. snapshot mixes lifetime totals with lifetime rate extremes and the current window's TPS
 * average.
 */
package com.norvebex.metrics;

import com.mojang.logging.LogUtils;
import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.worker.ChunkWorkerPool;

import dev.architectury.event.events.common.TickEvent;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Aggregates chunk-loading statistics for server logs.
 */
public final class ChunkLoadMetrics {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * 400 ticks is 20 seconds at the normal rate of 20 ticks per second, which is the interval
     * printed in the log line.
     */
    private static final long LOG_INTERVAL_TICKS = 400L;
    /**
     * Divisor for the "x vanilla" multiplier, and also the starting value of the last desired rate
     * before any player records one.
     */
    private static final float VANILLA_START_CHUNKS_PER_TICK = 9.0F;

    /**
     * Cumulative since class load and never reset; per-window figures come from subtracting the
     * matching window* baseline.
     */
    private static final AtomicLong LIGHT_WAIT_SKIPS = new AtomicLong();
    private static final AtomicLong SEND_SYNC_BYPASSES = new AtomicLong();
    private static final AtomicLong DISTANCE_MANAGER_PASS_EVENTS = new AtomicLong();
    private static final AtomicLong CHUNK_SEND_PASSES = new AtomicLong();
    private static final AtomicLong CHUNKS_DISPATCHED = new AtomicLong();
    private static final AtomicLong CLIENT_ACKS = new AtomicLong();
    private static final AtomicLong TOTAL_CHUNKS_SENT = new AtomicLong();
    private static final AtomicLong ACK_LATENCY_SAMPLES = new AtomicLong();
    private static final AtomicLong ACK_LATENCY_TOTAL_MS = new AtomicLong();
    private static final AtomicLong PRIORITY_REORDERS = new AtomicLong();
    /**
     * Float.MAX_VALUE marks "no rate recorded this window"; logWindow falls back to the last
     * desired rate in that case.
     */
    private static volatile float windowMinSendRate = Float.MAX_VALUE;
    private static volatile float windowMaxSendRate = 0.0F;
    /**
     * TPS is kept as a sum plus a sample count so the window average can be taken at log time.
     */
    private static volatile double windowTpsSum = 0.0;
    private static volatile long windowTpsSampleCount = 0;

    private static volatile float lastDesiredChunksPerTick = VANILLA_START_CHUNKS_PER_TICK;
    private static volatile double lastServerTps = 20.0;
    /**
     * Countdown read and written only by the tick callback, so it is a plain field rather than
     * atomic.
     */
    private static int ticksUntilLog = (int) LOG_INTERVAL_TICKS;
    /**
     * Each window* long holds its counter's value at the end of the last window, or at the last
     * reset when statistics were disabled.
     */
    private static long windowLightWaitSkips;
    private static long windowSendSyncBypasses;
    private static long windowDistanceManagerPassEvents;
    private static long windowChunkSendPasses;
    private static long windowChunksDispatched;
    private static long windowClientAcks;
    private static long windowPriorityReorders;
    private static long windowAckLatencySamples;
    private static long windowAckLatencyTotalMs;

    private ChunkLoadMetrics() {
    }

    public static void register() {
        TickEvent.SERVER_POST.register(server -> {
            // Pre-decrement: starting at 400, the 400th call brings it to 0, resets it and logs,
            // so a log happens every 400 ticks.
            if (--ticksUntilLog > 0) {
                return;
            }
            ticksUntilLog = (int) LOG_INTERVAL_TICKS;
            logWindow();
        });
    }

    public static void recordLightWaitSkipped() {
        LIGHT_WAIT_SKIPS.incrementAndGet();
    }

    public static void recordSendSyncBypass() {
        SEND_SYNC_BYPASSES.incrementAndGet();
    }

    public static void recordDistanceManagerPasses(int passesPerTick) {
        DISTANCE_MANAGER_PASS_EVENTS.addAndGet(passesPerTick);
    }

    public static void recordChunkSendPass() {
        CHUNK_SEND_PASSES.incrementAndGet();
    }

    /**
     * Counts of zero or less are ignored, so both the windowed and the lifetime chunk totals only
     * ever grow.
     */
    public static void recordChunksDispatched(int count) {
        if (count > 0) {
            CHUNKS_DISPATCHED.addAndGet(count);
            TOTAL_CHUNKS_SENT.addAndGet(count);
        }
    }

    public static void recordClientAck() {
        CLIENT_ACKS.incrementAndGet();
    }

    /**
     * Feeds two sets of extremes: the per-window min/max that logWindow clears, and the lifetime
     * min/max read by snapshot.
     */
    public static void recordDesiredChunksPerTick(float desiredChunksPerTick) {
        lastDesiredChunksPerTick = desiredChunksPerTick;
        windowMinSendRate = Math.min(windowMinSendRate, desiredChunksPerTick);
        windowMaxSendRate = Math.max(windowMaxSendRate, desiredChunksPerTick);
        loggedMinRate = Math.min(loggedMinRate, desiredChunksPerTick);
        loggedMaxRate = Math.max(loggedMaxRate, desiredChunksPerTick);
    }

    /**
     * Negative latencies are dropped without counting a sample, so they never pull the average
     * down.
     */
    public static void recordAckLatency(long latencyMs) {
        if (latencyMs < 0) {
            return;
        }
        ACK_LATENCY_SAMPLES.incrementAndGet();
        ACK_LATENCY_TOTAL_MS.addAndGet(latencyMs);
    }

    public static void recordPriorityReorder() {
        PRIORITY_REORDERS.incrementAndGet();
    }

    public static void recordServerTps(double tps) {
        lastServerTps = tps;
        windowTpsSum += tps;
        windowTpsSampleCount++;
    }

    public static double lastServerTps() {
        return lastServerTps;
    }

    /**
     * Average latency here is lifetime (total ms / samples), or 0.0 with no samples; a min rate
     * never set is reported as 0 rather than Float.MAX_VALUE.
     */
    public static Snapshot snapshot() {
        long ackSamples = ACK_LATENCY_SAMPLES.get();
        long ackTotal = ACK_LATENCY_TOTAL_MS.get();
        return new Snapshot(
            TOTAL_CHUNKS_SENT.get(),
            ackSamples > 0 ? (double) ackTotal / ackSamples : 0.0,
            loggedMinRate == Float.MAX_VALUE ? 0.0F : loggedMinRate,
            loggedMaxRate,
            lastDesiredChunksPerTick,
            windowTpsSampleCount > 0 ? windowTpsSum / windowTpsSampleCount : lastServerTps
        );
    }

    /**
     * Lifetime extremes, never reset; declared here, but as static fields they are initialised
     * before any method runs.
     */
    private static float loggedMinRate = Float.MAX_VALUE;
    private static float loggedMaxRate = 0.0F;

    /**
     * Reads every counter once up front, so each delta and its new baseline come from the same
     * value even if other threads keep incrementing.
     */
    private static void logWindow() {
        if (!SeamlessChunksConfig.isDetailedStatisticsEnabled()) {
            resetWindowBaselines();
            return;
        }
        long lightSkips = LIGHT_WAIT_SKIPS.get();
        long sendSyncBypasses = SEND_SYNC_BYPASSES.get();
        long distancePasses = DISTANCE_MANAGER_PASS_EVENTS.get();
        long sendPasses = CHUNK_SEND_PASSES.get();
        long chunks = CHUNKS_DISPATCHED.get();
        long acks = CLIENT_ACKS.get();
        long priorityReorders = PRIORITY_REORDERS.get();
        long ackSamples = ACK_LATENCY_SAMPLES.get();
        long ackTotal = ACK_LATENCY_TOTAL_MS.get();

        // Example: CHUNKS_DISPATCHED at 1500 with a baseline of 1200 gives deltaChunks = 300 for
        // this window.
        long deltaLight = lightSkips - windowLightWaitSkips;
        long deltaSendSync = sendSyncBypasses - windowSendSyncBypasses;
        long deltaDistance = distancePasses - windowDistanceManagerPassEvents;
        long deltaPasses = sendPasses - windowChunkSendPasses;
        long deltaChunks = chunks - windowChunksDispatched;
        long deltaAcks = acks - windowClientAcks;
        long deltaPriority = priorityReorders - windowPriorityReorders;
        long deltaAckSamples = ackSamples - windowAckLatencySamples;
        long deltaAckTotal = ackTotal - windowAckLatencyTotalMs;

        float minRate = windowMinSendRate == Float.MAX_VALUE ? lastDesiredChunksPerTick : windowMinSendRate;
        float maxRate = windowMaxSendRate;
        double avgTps = windowTpsSampleCount > 0 ? windowTpsSum / windowTpsSampleCount : lastServerTps;
        // Example: 10 new samples totalling 450 ms give 45.0 ms; with no new samples the average
        // shows 0.0.
        double avgAckMs = deltaAckSamples > 0 ? (double) deltaAckTotal / deltaAckSamples : 0.0;

        // Baselines and accumulators are advanced before the idle check, so a quiet window still
        // starts the next one from fresh values.
        windowLightWaitSkips = lightSkips;
        windowSendSyncBypasses = sendSyncBypasses;
        windowDistanceManagerPassEvents = distancePasses;
        windowChunkSendPasses = sendPasses;
        windowChunksDispatched = chunks;
        windowClientAcks = acks;
        windowPriorityReorders = priorityReorders;
        windowAckLatencySamples = ackSamples;
        windowAckLatencyTotalMs = ackTotal;
        windowMinSendRate = Float.MAX_VALUE;
        windowMaxSendRate = 0.0F;
        windowTpsSum = 0.0;
        windowTpsSampleCount = 0;

        // The ack-latency total is left out because it only changes together with its sample
        // count.
        if (deltaLight == 0 && deltaSendSync == 0 && deltaDistance == 0 && deltaPasses == 0 && deltaChunks == 0
            && deltaAcks == 0 && deltaPriority == 0 && deltaAckSamples == 0) {
            return;
        }

        double intervalSeconds = LOG_INTERVAL_TICKS / 20.0;
        // Example: a last desired rate of 18 ck/tick gives 18 / 9 = 2.00x vanilla.
        double rateMultiplier = lastDesiredChunksPerTick / VANILLA_START_CHUNKS_PER_TICK;

        LOGGER.info(
            "[SeamlessChunks] Server chunk load (last {}s): chunks dispatched={}, total sent={}, send rate min={} max={} last={} ck/tick, avg client batch time={}ms, avg TPS={}, priority reorders={}, client acks={}, light-wait skipped={}, send-sync bypassed={}, distance passes={}, send passes={} ({}x/tick)",
            formatSeconds(intervalSeconds),
            deltaChunks,
            TOTAL_CHUNKS_SENT.get(),
            formatRate(minRate),
            formatRate(maxRate),
            formatRate(lastDesiredChunksPerTick),
            formatMs(avgAckMs),
            formatTps(avgTps),
            deltaPriority,
            deltaAcks,
            deltaLight,
            deltaSendSync,
            deltaDistance,
            deltaPasses,
            SeamlessChunksConfig.chunkSendPassesPerTick()
        );
        LOGGER.info(
            "[SeamlessChunks] Rate multiplier ~{}x vanilla ({} ck/tick baseline)",
            formatMultiplier(rateMultiplier),
            formatRate(VANILLA_START_CHUNKS_PER_TICK)
        );
        // Worker pool figures are printed as the pool reports them, not as window deltas.
        if (SeamlessChunksConfig.isWorkerPoolActive()) {
            LOGGER.info(
                "[SeamlessChunks] Worker pool: threads={}, parallel batches (total)={}, tasks completed={}",
                ChunkWorkerPool.currentPoolSize(),
                ChunkWorkerPool.parallelBatches(),
                ChunkWorkerPool.tasksCompleted()
            );
        }
    }

    /**
     * Same baseline advance as logWindow without logging, so turning statistics back on starts
     * from a fresh window.
     */
    private static void resetWindowBaselines() {
        windowLightWaitSkips = LIGHT_WAIT_SKIPS.get();
        windowSendSyncBypasses = SEND_SYNC_BYPASSES.get();
        windowDistanceManagerPassEvents = DISTANCE_MANAGER_PASS_EVENTS.get();
        windowChunkSendPasses = CHUNK_SEND_PASSES.get();
        windowChunksDispatched = CHUNKS_DISPATCHED.get();
        windowClientAcks = CLIENT_ACKS.get();
        windowPriorityReorders = PRIORITY_REORDERS.get();
        windowAckLatencySamples = ACK_LATENCY_SAMPLES.get();
        windowAckLatencyTotalMs = ACK_LATENCY_TOTAL_MS.get();
        windowMinSendRate = Float.MAX_VALUE;
        windowMaxSendRate = 0.0F;
        windowTpsSum = 0.0;
        windowTpsSampleCount = 0;
    }

    /**
     * Locale.ROOT keeps a '.' decimal separator whatever the server's default locale is.
     */
    private static String formatSeconds(double seconds) {
        return String.format(Locale.ROOT, "%.0f", seconds);
    }

    private static String formatRate(float rate) {
        return String.format(Locale.ROOT, "%.1f", rate);
    }

    private static String formatMultiplier(double multiplier) {
        return String.format(Locale.ROOT, "%.2f", multiplier);
    }

    private static String formatMs(double ms) {
        return String.format(Locale.ROOT, "%.1f", ms);
    }

    private static String formatTps(double tps) {
        return String.format(Locale.ROOT, "%.2f", tps);
    }

    /**
     * Point-in-time values built by snapshot(), which mixes lifetime totals with the current
     * window's TPS average.
     */
    public record Snapshot(
        long totalChunksSent,
        double averageBatchTimeMs,
        float minSendRate,
        float maxSendRate,
        float lastSendRate,
        double averageTps
    ) {}
}
