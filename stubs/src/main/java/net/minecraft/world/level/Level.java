// Stand-in for the game's Level: one side's world and its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class Level {
    public final boolean f_46443_;
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }
}
