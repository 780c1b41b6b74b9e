// Stand-in for Minecraft's PlayerChunkSender: the chunks waiting for one player, sent in batches paced by
// the rate the player's client asks for and by how many batches it has not yet acknowledged.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Minecraft clamps each rate a client acknowledges to 0.01 to 64 chunks per tick, a NaN giving
 * 0.01, and lets an in-memory connection send every ready chunk at once; this sender stores any
 * rate as given and never reads memoryConnection.
 */
public class PlayerChunkSender {
    private final Set<ChunkPos> pendingChunks = new HashSet<>();
    private final boolean memoryConnection;
    private float desiredChunksPerTick = 9.0F;
    private float batchQuota;
    private int unacknowledgedBatches;
    private int maxUnacknowledgedBatches = 1;

    public PlayerChunkSender(boolean memoryConnection) {
        this.memoryConnection = memoryConnection;
    }

    public void markChunkPendingToSend(LevelChunk chunk) {
        this.pendingChunks.add(chunk.getPos());
    }

    public void sendNextChunks(ServerPlayer player) {
        if (this.unacknowledgedBatches >= this.maxUnacknowledgedBatches) {
            return;
        }
        this.batchQuota = Math.min(this.batchQuota + this.desiredChunksPerTick, Math.max(1.0F, this.desiredChunksPerTick));
        if (this.batchQuota < 1.0F) {
            return;
        }
        List<LevelChunk> batch = this.collectChunksToSend(player.level().chunkMap, player.chunkPosition());
        if (batch.isEmpty()) {
            return;
        }
        this.batchQuota -= batch.size();
        this.unacknowledgedBatches++;
        player.connection.sendChunkBatch(batch);
    }

    public void onChunkBatchReceivedByClient(float desiredChunksPerTick) {
        this.unacknowledgedBatches = Math.max(0, this.unacknowledgedBatches - 1);
        this.desiredChunksPerTick = desiredChunksPerTick;
    }

    private List<LevelChunk> collectChunksToSend(ChunkMap chunkMap, ChunkPos center) {
        int quota = (int) this.batchQuota;
        List<ChunkPos> nearestFirst = new ArrayList<>(this.pendingChunks);
        nearestFirst.sort(Comparator.comparingInt(pos -> pos.getChessboardDistance(center)));
        List<LevelChunk> batch = new ArrayList<>();
        for (ChunkPos pos : nearestFirst) {
            if (batch.size() >= quota) {
                break;
            }
            ChunkHolder holder = chunkMap.getVisibleChunkIfPresent(pos);
            LevelChunk chunk = holder == null ? null : holder.getChunkToSend();
            if (chunk != null) {
                batch.add(chunk);
                this.pendingChunks.remove(pos);
            }
        }
        return batch;
    }
}
