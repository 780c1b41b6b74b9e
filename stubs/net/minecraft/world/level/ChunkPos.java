// Stand-in for Minecraft's ChunkPos: a chunk's column coordinates (16 blocks a side).
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    public int getChessboardDistance(ChunkPos other) {
        return Math.max(Math.abs(this.x - other.x), Math.abs(this.z - other.z));
    }

    public int getMiddleBlockX() {
        return (this.x << 4) + 8;
    }

    public int getMiddleBlockZ() {
        return (this.z << 4) + 8;
    }
}
