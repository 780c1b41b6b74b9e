// Stand-in for Minecraft's packet that closes a batch of chunks sent to a client.
package net.minecraft.network.protocol.game;

public record ClientboundChunkBatchFinishedPacket(int batchSize) {
}
