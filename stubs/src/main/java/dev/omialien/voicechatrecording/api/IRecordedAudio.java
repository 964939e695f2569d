// Stand-in for the voice chat recording mod's API type IRecordedAudio.
package dev.omialien.voicechatrecording.api;

import java.util.UUID;

public interface IRecordedAudio {
    // 48 kHz mono samples
    short[] getAudio();

    UUID getPlayerUUID();

    UUID getId();

    boolean saveAudio(String name);

    void unsaveAudio(String name);

    short[] applyEffects(AudioEffect effect);

    FilterResult getFilterResult();

    double getDuration();

    double getActiveDuration();

    int getActiveSamples();

    double getRms();

    enum FilterResult {
        PASSED, TOO_QUIET, TOO_SHORT
    }
}
