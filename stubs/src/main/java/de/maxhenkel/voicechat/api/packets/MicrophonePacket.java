// Stand-in for the voice chat mod's API type MicrophonePacket.
package de.maxhenkel.voicechat.api.packets;

public interface MicrophonePacket {
    byte[] getOpusEncodedData();
}
