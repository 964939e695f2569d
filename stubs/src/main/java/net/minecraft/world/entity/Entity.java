// Stand-in for the game's Entity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    /**
     * Starts at height 64, unlike the game's Entity, which starts at the origin.
     */
    private Vec3 position = new Vec3(0.0D, 64.0D, 0.0D);

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public MinecraftServer m_20194_() {
        return level.getServer();
    }

    public double m_20185_() {
        return position.x;
    }

    public double m_20186_() {
        return position.y;
    }

    public double m_20189_() {
        return position.z;
    }

    public float m_20206_() {
        return type.height();
    }

    public Vec3 m_20182_() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /**
     * Always the type's name here, while the game's Entity gives a custom name first when one is
     * set.
     */
    public Component m_5446_() {
        return Component.m_237115_(type.getDescriptionId());
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level m_9236_() {
        return level;
    }

    // The stand-in world has no blocks, and a pick finds blocks only
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        return new HitResult(HitResult.Type.MISS);
    }
}
