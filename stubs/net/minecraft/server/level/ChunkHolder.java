// Stand-in for Minecraft's ChunkHolder: one loaded chunk, which may be sent once its send-sync is done.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkHolder {
    private final LevelChunk chunk;
    private CompletableFuture<?> sendSync = CompletableFuture.completedFuture(null);

    public ChunkHolder(ChunkPos pos) {
        this.chunk = new LevelChunk(pos);
    }

    public LevelChunk getTickingChunk() {
        return this.chunk;
    }

    public LevelChunk getChunkToSend() {
        return this.sendSync.isDone() ? this.getTickingChunk() : null;
    }

    public void addSendDependency(CompletableFuture<?> dependency) {
        this.sendSync = CompletableFuture.allOf(this.sendSync, dependency);
    }
}
