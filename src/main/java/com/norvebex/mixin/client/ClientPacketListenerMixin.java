/*
 * Feeds client chunk-loading metrics from the handler for the server's end-of-batch packet. Two
 * separate injections hook the same handler at its tail: one records the batch size the packet
 * reports, and the other records that an acknowledgement was sent.
 */
package com.norvebex.mixin.client;

import com.norvebex.client.metrics.ClientChunkLoadMetrics;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundChunkBatchFinishedPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {
    /**
     * TAIL runs only when the handler body reaches its end, so an early return or an exception in
     * the handler records nothing.
     */
    @Inject(
            method = "handleChunkBatchFinished",
            at = @At("TAIL")
    )
    private void seamlesschunks$recordBatch(ClientboundChunkBatchFinishedPacket packet, CallbackInfo ci) {
        // The size comes from the packet as the server sent it, not from a count of chunks the
        // client received.
        ClientChunkLoadMetrics.recordBatchReceived(packet.batchSize());
    }

    @Inject(
            method = "handleChunkBatchFinished",
            at = @At("TAIL")
    )
    private void seamlesschunks$recordAck(ClientboundChunkBatchFinishedPacket packet, CallbackInfo ci) {
        ClientChunkLoadMetrics.recordAckSent();
    }
}
