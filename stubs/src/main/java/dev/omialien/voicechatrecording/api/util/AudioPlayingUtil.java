// Stand-in for the voice chat recording mod's AudioPlayingUtil: reports the audio instead of playing it.
package dev.omialien.voicechatrecording.api.util;

import dev.omialien.voicechatrecording.api.IRecordedAudio;

import java.util.Locale;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

public final class AudioPlayingUtil {
    private AudioPlayingUtil() {
    }

    /**
     * Prints one line instead of playing the audio, as the real utility does.
     */
    public static void playFromEntity(IRecordedAudio audio, Entity entity, String category) {
        int samples = audio.getAudio().length;
        System.out.println(String.format(Locale.ROOT, "[voicechat] Playing %s audio at %s (%.2f, %.2f, %.2f): %d samples, %.2fs",
                category, ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()),
                entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), samples, samples / 48000.0));
    }
}
