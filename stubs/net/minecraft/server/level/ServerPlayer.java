// Stand-in for a player on the server: where it stands, where it looks (yaw in degrees, 0 = +z), how it
// moves each tick, and its connection.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's player, it has no pitch or height, keeps its construction yaw, and tick()
 * adds the whole delta to x and z without friction or collision.
 */
public class ServerPlayer {
    public ServerGamePacketListenerImpl connection;
    private final UUID uuid = UUID.randomUUID();
    private final ServerLevel level;
    private final float yRot;
    private double x;
    private double z;
    private Vec3 deltaMovement = new Vec3(0.0, 0.0, 0.0);

    public ServerPlayer(ServerLevel level, double x, double z, float yRot) {
        this.level = level;
        this.x = x;
        this.z = z;
        this.yRot = yRot;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public ServerLevel level() {
        return this.level;
    }

    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(this.yRot);
        return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos((int) Math.floor(this.x) >> 4, (int) Math.floor(this.z) >> 4);
    }

    public void tick() {
        this.x += this.deltaMovement.x;
        this.z += this.deltaMovement.z;
    }
}
