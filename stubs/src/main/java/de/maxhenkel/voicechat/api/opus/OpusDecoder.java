// Stand-in for the voice chat mod's API type OpusDecoder.
package de.maxhenkel.voicechat.api.opus;

public interface OpusDecoder {
    // 48 kHz mono samples of one Opus packet
    short[] decode(byte[] opus);

    boolean isClosed();

    void close();
}
