/*
 * Hooks the start of ChunkHolder.getChunkToSend and, when the config says to skip send sync,
 * returns the ticking chunk at once rather than letting the original method run, counting each
 * such bypass. The original method still runs when the option is off, when there is no ticking
 * chunk, or when the sendSync future has already completed.
 */
package com.norvebex.mixin;

import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.metrics.ChunkLoadMetrics;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkHolder.class)
public abstract class ChunkHolderMixin {
    @Shadow
    private CompletableFuture<?> sendSync;

    @Inject(method = "getChunkToSend", at = @At("HEAD"), cancellable = true)
    private void seamlesschunks$skipSendSyncGate(CallbackInfoReturnable<LevelChunk> cir) {
        if (!SeamlessChunksConfig.shouldSkipSendSync()) {
            return;
        }
        LevelChunk chunk = ((ChunkHolder) (Object) this).getTickingChunk();
        if (chunk == null) {
            return;
        }
        // A finished sendSync is not counted as a bypass; the original method runs for it.
        if (this.sendSync != null && this.sendSync.isDone()) {
            return;
        }
        ChunkLoadMetrics.recordSendSyncBypass();
        cir.setReturnValue(chunk);
    }
}
