/*
 * Reorders the chunks waiting to go to a player so the closest ones, and those in front of where
 * they look and move, come first. Each chunk gets an integer score, lower being better. Scores are
 * stored by index and the indices are then sorted, so the chunk list itself is only read. When the
 * feature is off or there is nothing to reorder, the input list comes back unchanged; otherwise a
 * new list is returned.
 */
package com.norvebex.priority;

import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.worker.ChunkWorkerPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public final class ChunkPrioritySorter {
    private ChunkPrioritySorter() {
    }

    public static List<LevelChunk> prioritize(List<LevelChunk> chunks, ServerPlayer player) {
        if (!SeamlessChunksConfig.isChunkPriorityEnabled() || !SeamlessChunksConfig.isOptimizationsEnabled() || chunks.size() <= 1) {
            return chunks;
        }
        Vec3 look = player.getViewVector(1.0F);
        Vec3 motion = player.getDeltaMovement();
        ChunkPos center = player.chunkPosition();
        // Picks one neighbouring chunk as "ahead". Velocity is weighted 6× against the look
        // vector, and sign ignores small components. Example: look.x = 0.9 with no motion and
        // look.z = 0.1 moves one chunk in +x only.
        ChunkPos ahead = new ChunkPos(
                center.x() + sign(look.x + motion.x * 6.0),
                center.z() + sign(look.z + motion.z * 6.0)
        );

        int size = chunks.size();
        ChunkPos[] positions = new ChunkPos[size];
        for (int i = 0; i < size; i++) {
            positions[i] = chunks.get(i).getPos();
        }

        int[] scores = new int[size];
        double lookX = look.x;
        double lookZ = look.z;
        // Each index writes only its own slot of scores and only reads the shared arrays, so the
        // per-index work does not depend on the order it runs in.
        ChunkWorkerPool.forEachIndex(size, i -> {
            scores[i] = score(positions[i], center, ahead, lookX, lookZ);
        });

        Integer[] order = new Integer[size];
        for (int i = 0; i < size; i++) {
            order[i] = i;
        }
        // Arrays.sort on Integer objects is stable, so chunks with equal scores keep their input
        // order.
        Arrays.sort(order, Comparator.comparingInt(i -> scores[i]));

        List<LevelChunk> sorted = new ArrayList<>(size);
        for (int index : order) {
            sorted.add(chunks.get(index));
        }
        return sorted;
    }

    /**
     * Distance from the player's chunk weighs 10 per ring and distance from the ahead chunk 6 per
     * ring. Alignment with the horizontal look direction takes off up to 24. Example, looking
     * along +x: the chunk at +1 x scores 10 + 0 - 24 = -14, and the chunk at -1 x scores 10 + 12 +
     * 24 = 46.
     */
    private static int score(ChunkPos pos, ChunkPos center, ChunkPos ahead, double lookX, double lookZ) {
        int distCenter = pos.getChessboardDistance(center);
        int distAhead = pos.getChessboardDistance(ahead);
        double dx = pos.getMiddleBlockX() - center.getMiddleBlockX();
        double dz = pos.getMiddleBlockZ() - center.getMiddleBlockZ();
        double len = Math.sqrt(dx * dx + dz * dz);
        // The player's own chunk has zero offset, so it gets no direction term instead of a
        // division by zero.
        double dot = len > 0.0 ? (dx / len) * lookX + (dz / len) * lookZ : 0.0;
        return distCenter * 10 + distAhead * 6 - (int) (dot * 24.0);
    }

    /**
     * Values within ±0.2 count as no direction, so slight head tilt or drift does not shift the
     * ahead chunk.
     */
    private static int sign(double value) {
        if (value > 0.2) {
            return 1;
        }
        if (value < -0.2) {
            return -1;
        }
        return 0;
    }
}
