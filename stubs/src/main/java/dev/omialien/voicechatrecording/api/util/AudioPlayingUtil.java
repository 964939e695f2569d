// Stand-in for the voice chat recording mod's AudioPlayingUtil: reports the audio instead of playing it.
package dev.omialien.voicechatrecording.api.util;

import dev.omialien.voicechatrecording.api.IRecordedAudio;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

public final class AudioPlayingUtil {
    // Every line printed by playFromEntity, oldest first
    public static final List<String> PLAYED = new CopyOnWriteArrayList<>();

    private AudioPlayingUtil() {
    }

    public static void playFromEntity(IRecordedAudio audio, Entity entity, String category) {
        int samples = audio.getAudio().length;
        String line = String.format(Locale.ROOT, "[voicechat] Playing %s audio at %s (%.2f, %.2f, %.2f): %d samples, %.2fs",
                category, ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()),
                entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), samples, samples / 48000.0);
        System.out.println(line);
        PLAYED.add(line);
    }
}
