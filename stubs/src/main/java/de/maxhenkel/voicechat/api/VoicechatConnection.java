// Stand-in for the voice chat mod's API type VoicechatConnection.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    ServerPlayer getPlayer();
}
