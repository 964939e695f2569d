// Stand-in for the game's ServerPlayer: the server's side of the connected player.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server) {
        super(EntityType.PLAYER, server.level);
        this.f_8924_ = server;
    }
}
