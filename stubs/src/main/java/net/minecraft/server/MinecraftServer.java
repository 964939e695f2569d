// Stand-in for the game's MinecraftServer: one world folder, one level and the connected player.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    public final ServerLevel level = new ServerLevel(this);
    public ServerPlayer player;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public void tick() {
        // Only runs queued deliveries; the game's tick also ticks its levels.
        Connection.deliver(true);
    }
}
