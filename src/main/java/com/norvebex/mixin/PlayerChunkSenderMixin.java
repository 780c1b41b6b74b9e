/*
 * Changes per-player chunk send pacing in PlayerChunkSender. The constructor seeds the rate and
 * the unacknowledged-batch limit from config. Each sendNextChunks call first remembers the player
 * and recomputes the desired rate from a network multiplier and a server fair-share multiplier,
 * clamped to config bounds. Each client batch acknowledgement records latency since the last send
 * and raises the rate to at least a floor. The chunk list returned by collectChunksToSend is
 * counted and, if enabled, reordered for the player remembered by the latest sendNextChunks.
 */
package com.norvebex.mixin;

import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.metrics.ChunkLoadMetrics;
import com.norvebex.network.NetworkRateAdapter;
import com.norvebex.priority.ChunkPrioritySorter;
import com.norvebex.server.ServerLoadBalancer;

import java.util.List;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.PlayerChunkSender;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerChunkSender.class)
public abstract class PlayerChunkSenderMixin {
    @Shadow
    private float desiredChunksPerTick;
    @Shadow
    private float batchQuota;
    @Shadow
    private int maxUnacknowledgedBatches;
    @Shadow
    private int unacknowledgedBatches;
    @Shadow
    private boolean memoryConnection;

    /**
     * Set at the head of every sendNextChunks, even with optimizations off; it stays null until
     * the first call, and prioritizing is skipped while it is null.
     */
    @Unique
    private ServerPlayer seamlesschunks$activePlayer;
    /**
     * System.nanoTime() at the end of the latest sendNextChunks; 0 means no send yet, so no
     * latency is recorded.
     */
    @Unique
    private long seamlesschunks$lastBatchSendNanos;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void seamlesschunks$initPipeline(boolean memoryConnection, CallbackInfo ci) {
        if (!SeamlessChunksConfig.isOptimizationsEnabled()) {
            return;
        }
        this.desiredChunksPerTick = SeamlessChunksConfig.startChunksPerTick();
        this.maxUnacknowledgedBatches = SeamlessChunksConfig.initialUnackBatches();
        this.batchQuota = this.desiredChunksPerTick;
        ChunkLoadMetrics.recordDesiredChunksPerTick(this.desiredChunksPerTick);
    }

    @Inject(method = "sendNextChunks", at = @At("HEAD"))
    private void seamlesschunks$adaptRate(ServerPlayer player, CallbackInfo ci) {
        this.seamlesschunks$activePlayer = player;
        if (!SeamlessChunksConfig.isOptimizationsEnabled()) {
            return;
        }
        int ping = player.connection.latency();
        float networkMultiplier = NetworkRateAdapter.computeMultiplier(
            ping,
            this.unacknowledgedBatches,
            this.maxUnacknowledgedBatches,
            this.memoryConnection
        );
        float fairShareMultiplier = ServerLoadBalancer.computeFairShareMultiplier(player.level().getServer());
        // The base never drops below the start rate, so a lowered rate does not shrink further on
        // each call; e.g. start 9 and desired 6 give a base of 9.
        float baseRate = Math.max(SeamlessChunksConfig.startChunksPerTick(), this.desiredChunksPerTick);
        // Example: base 20 with network 0.5 and fair share 1.0 gives 10, which the clamp then
        // keeps between the floor and maxChunksPerTick.
        float adaptedRate = baseRate * networkMultiplier * fairShareMultiplier;
        adaptedRate = Mth.clamp(
            adaptedRate,
            SeamlessChunksConfig.isCompatibilityMode()
                ? 9.0F
                : SeamlessChunksConfig.minChunksAfterAck(),
            SeamlessChunksConfig.maxChunksPerTick()
        );
        this.desiredChunksPerTick = adaptedRate;
        // The quota is only raised here, never cut below what it already holds.
        this.batchQuota = Math.max(this.batchQuota, adaptedRate);
        ChunkLoadMetrics.recordDesiredChunksPerTick(adaptedRate);
    }

    @Inject(method = "sendNextChunks", at = @At("RETURN"))
    private void seamlesschunks$markBatchSent(ServerPlayer player, CallbackInfo ci) {
        // Each call overwrites this, so an acknowledgement's latency is measured from the most
        // recent send call.
        this.seamlesschunks$lastBatchSendNanos = System.nanoTime();
    }

    @Inject(method = "onChunkBatchReceivedByClient", at = @At("HEAD"))
    private void seamlesschunks$recordAckLatency(float reportedRate, CallbackInfo ci) {
        if (this.seamlesschunks$lastBatchSendNanos > 0) {
            // Integer division truncates: 45,600,000 ns becomes 45 ms.
            long latencyMs = (System.nanoTime() - this.seamlesschunks$lastBatchSendNanos) / 1_000_000L;
            ChunkLoadMetrics.recordAckLatency(latencyMs);
        }
    }

    @Inject(method = "onChunkBatchReceivedByClient", at = @At("RETURN"))
    private void seamlesschunks$boostPipeline(float reportedRate, CallbackInfo ci) {
        if (!SeamlessChunksConfig.isOptimizationsEnabled()) {
            return;
        }
        // Example: desired 4 with a floor of 12 and max 64 becomes 12; desired 80 becomes 64.
        this.desiredChunksPerTick = Math.min(
            SeamlessChunksConfig.maxChunksPerTick(),
            Math.max(this.desiredChunksPerTick, SeamlessChunksConfig.minChunksAfterAck())
        );
        this.maxUnacknowledgedBatches = Math.max(
            this.maxUnacknowledgedBatches,
            SeamlessChunksConfig.initialUnackBatches()
        );
        this.batchQuota = Math.max(this.batchQuota, this.desiredChunksPerTick);
        ChunkLoadMetrics.recordClientAck();
        ChunkLoadMetrics.recordDesiredChunksPerTick(this.desiredChunksPerTick);
    }

    @Inject(method = "collectChunksToSend", at = @At("RETURN"), cancellable = true)
    private void seamlesschunks$prioritizeAndRecord(
        ChunkMap chunkMap,
        ChunkPos center,
        CallbackInfoReturnable<List<LevelChunk>> cir
    ) {
        List<LevelChunk> chunks = cir.getReturnValue();
        // Counted before any early return, so every collected list is tallied whatever the config
        // says.
        ChunkLoadMetrics.recordChunksDispatched(chunks.size());
        if (this.seamlesschunks$activePlayer == null) {
            return;
        }
        if (chunks.isEmpty()) {
            return;
        }
        if (!SeamlessChunksConfig.isChunkPriorityEnabled()) {
            return;
        }
        if (chunks.size() <= 1) {
            return;
        }
        // A reorder is counted once per list, not once per chunk moved.
        cir.setReturnValue(ChunkPrioritySorter.prioritize(chunks, this.seamlesschunks$activePlayer));
        ChunkLoadMetrics.recordPriorityReorder();
    }
}
