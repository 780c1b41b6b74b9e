/*
 * Lets the mod adjust how many chunks per tick the client asks the server for: once the vanilla
 * calculator has its result, that value goes through ClientChunkLoadMetrics.boostRate and the
 * output replaces it.
 */
package com.norvebex.mixin.client;

import com.norvebex.client.metrics.ClientChunkLoadMetrics;

import net.minecraft.client.multiplayer.ChunkBatchSizeCalculator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkBatchSizeCalculator.class)
public abstract class ChunkBatchSizeCalculatorMixin {
    /**
     * cancellable = true is needed here, because Mixin only allows setReturnValue on a cancellable
     * callback.
     */
    @Inject(method = "getDesiredChunksPerTick", at = @At("RETURN"), cancellable = true)
    private void seamlesschunks$raiseFloor(CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(ClientChunkLoadMetrics.boostRate(cir.getReturnValue()));
    }
}
