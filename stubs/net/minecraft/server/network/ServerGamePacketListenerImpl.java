// Stand-in for the server's end of a player's connection (a network one, never in memory): hands chunk
// batches to the player's client, and takes in the client's acknowledgements one ping later, on the tick
// that they arrive, before it lets the chunk sender send again.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundChunkBatchFinishedPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerGamePacketListenerImpl {
    private static final int MILLIS_PER_TICK = 50;

    public final PlayerChunkSender chunkSender = new PlayerChunkSender(false);
    private final ServerPlayer player;
    private final ClientPacketListener client;
    private final int latency;
    private final Queue<Acknowledgement> acknowledgements = new ArrayDeque<>();
    private int tickCount;

    public ServerGamePacketListenerImpl(ServerPlayer player, ClientPacketListener client, int latency) {
        this.player = player;
        this.client = client;
        this.latency = latency;
        client.handleLogin(this, player.getUUID(), latency);
    }

    public int latency() {
        return this.latency;
    }

    public void sendChunkBatch(List<LevelChunk> batch) {
        this.client.handleChunkBatchStart();
        batch.forEach(this.client::handleLevelChunkWithLight);
        this.client.handleChunkBatchFinished(new ClientboundChunkBatchFinishedPacket(batch.size()));
    }

    public void handleChunkBatchReceived(float desiredChunksPerTick) {
        int arrivalTick = this.tickCount + Math.max(1, this.latency / MILLIS_PER_TICK);
        this.acknowledgements.add(new Acknowledgement(arrivalTick, desiredChunksPerTick));
    }

    public void tick() {
        this.tickCount++;
        while (!this.acknowledgements.isEmpty() && this.acknowledgements.peek().arrivalTick() <= this.tickCount) {
            this.chunkSender.onChunkBatchReceivedByClient(this.acknowledgements.poll().desiredChunksPerTick());
        }
        this.chunkSender.sendNextChunks(this.player);
    }

    private record Acknowledgement(int arrivalTick, float desiredChunksPerTick) {
    }
}
