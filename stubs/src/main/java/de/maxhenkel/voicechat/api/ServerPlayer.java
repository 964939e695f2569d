// Stand-in for the voice chat mod's API type ServerPlayer.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface ServerPlayer {
    UUID getUuid();

    // The game's net.minecraft.server.level.ServerPlayer
    Object getPlayer();
}
