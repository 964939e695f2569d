// Stand-in for the voice chat recording mod's API type AudioEffect.
package dev.omialien.voicechatrecording.api;

public interface AudioEffect {
    short[] applyEffects(short[] audio);
}
