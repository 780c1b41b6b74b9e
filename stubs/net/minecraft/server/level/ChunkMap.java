// Stand-in for Minecraft's ChunkMap: loads the chunks in each player's view, holds each new chunk and its
// neighbours back until this tick's light work is done (on the next tick), and queues every chunk that comes
// into a player's view for sending to that player.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private static final int VIEW_DISTANCE = 5;

    private final Map<ChunkPos, ChunkHolder> holders = new HashMap<>();
    private final Map<ServerPlayer, Set<ChunkPos>> trackedChunks = new HashMap<>();
    private CompletableFuture<Void> lightWork = new CompletableFuture<>();

    public void tick(List<ServerPlayer> players) {
        this.lightWork.complete(null);
        this.lightWork = new CompletableFuture<>();
        for (ServerPlayer player : players) {
            ChunkPos center = player.chunkPosition();
            Set<ChunkPos> tracked = this.trackedChunks.computeIfAbsent(player, key -> new HashSet<>());
            for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
                for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                    ChunkPos pos = new ChunkPos(center.x() + dx, center.z() + dz);
                    ChunkHolder holder = this.holders.get(pos);
                    if (holder == null) {
                        holder = new ChunkHolder(pos);
                        this.holders.put(pos, holder);
                        this.waitForLightBeforeSending(pos, 1);
                    }
                    if (tracked.add(pos)) {
                        player.connection.chunkSender.markChunkPendingToSend(holder.getTickingChunk());
                    }
                }
            }
        }
    }

    public ChunkHolder getVisibleChunkIfPresent(ChunkPos pos) {
        return this.holders.get(pos);
    }

    private void waitForLightBeforeSending(ChunkPos pos, int range) {
        for (int dx = -range; dx <= range; dx++) {
            for (int dz = -range; dz <= range; dz++) {
                ChunkHolder holder = this.holders.get(new ChunkPos(pos.x() + dx, pos.z() + dz));
                if (holder != null) {
                    holder.addSendDependency(this.lightWork);
                }
            }
        }
    }
}
