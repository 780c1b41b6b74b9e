/*
 * Cancels ChunkMap.waitForLightBeforeSending at its head whenever the config says to skip the
 * light wait, so none of the method's body runs, and counts each skip; with the option off the
 * method runs unchanged.
 */
package com.norvebex.mixin;

import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.metrics.ChunkLoadMetrics;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChunkMap.class)
public abstract class ChunkMapMixin {
    @Inject(method = "waitForLightBeforeSending", at = @At("HEAD"), cancellable = true)
    private void seamlesschunks$skipLightWait(ChunkPos chunkPos, int range, CallbackInfo ci) {
        if (!SeamlessChunksConfig.shouldSkipLightWait()) {
            return;
        }
        ChunkLoadMetrics.recordLightWaitSkipped();
        ci.cancel();
    }
}
