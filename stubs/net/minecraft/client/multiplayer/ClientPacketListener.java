// Stand-in for the client's end of its connection: takes in the chunk batches the server sends, keeping the
// positions in the order they came, and acknowledges each batch with the rate its calculator asks for. As the
// game does, a batch's end that arrives off the client's thread is handed over to that thread and handled there.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundChunkBatchFinishedPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientPacketListener {
    private final ChunkBatchSizeCalculator chunkBatchSizeCalculator = new ChunkBatchSizeCalculator();
    private final Map<UUID, PlayerInfo> playerInfos = new HashMap<>();
    private final List<ChunkPos> receivedChunks = new ArrayList<>();
    private ServerGamePacketListenerImpl server;

    public void handleLogin(ServerGamePacketListenerImpl server, UUID playerId, int latency) {
        this.server = server;
        this.playerInfos.put(playerId, new PlayerInfo(latency));
    }

    public PlayerInfo getPlayerInfo(UUID playerId) {
        return this.playerInfos.get(playerId);
    }

    public void handleChunkBatchStart() {
        this.chunkBatchSizeCalculator.onBatchStart();
    }

    public void handleLevelChunkWithLight(LevelChunk chunk) {
        this.receivedChunks.add(chunk.getPos());
    }

    public void handleChunkBatchFinished(ClientboundChunkBatchFinishedPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!minecraft.isSameThread()) {
            minecraft.execute(() -> this.handleChunkBatchFinished(packet));
            return;
        }
        this.chunkBatchSizeCalculator.onBatchFinished(packet.batchSize());
        this.server.handleChunkBatchReceived(this.chunkBatchSizeCalculator.getDesiredChunksPerTick());
    }

    public List<ChunkPos> receivedChunks() {
        return this.receivedChunks;
    }
}
