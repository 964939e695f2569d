// Stand-in for the game's SoundManager: posts PlaySoundEvent, resolves the sound, reads a streamed sound to its end
// and prints one line per sound played.
package net.minecraft.client.sounds;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundManager.class);
    private final Map<SoundInstance, Integer> ticksLeft = new HashMap<>();
    private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();

    public WeighedSoundEvents getSoundEvent(ResourceLocation location) {
        if (ForgeRegistries.SOUND_EVENTS.getValue(location) == null) {
            return null;
        }
        // Builds a one-sound event named after any registered event, unlike the game, which looks
        // the event up among sounds loaded from sounds.json files.
        WeighedSoundEvents events = new WeighedSoundEvents(location, null);
        events.m_120451_(new Sound(location.toString(), ConstantFloat.m_146458_(1.0F), ConstantFloat.m_146458_(1.0F), 1, Sound.Type.FILE, false, false, 16));
        return events;
    }

    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        sound = event.getSound();
        if (sound == null) {
            return;
        }
        if (sound.m_6775_(this) == null) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", sound.m_7904_());
            return;
        }
        if (sound.getVolume() <= 0.0F) {
            return;
        }
        double seconds = 0.0D;
        boolean streamed = sound.getSound().shouldStream();
        // A streamed sound is only read through to measure its length and no audio plays, unlike
        // the game; any other sound counts as zero seconds.
        if (streamed) {
            try (AudioStream stream = sound.getStream(soundBuffers, sound.getSound(), false).join()) {
                AudioFormat format = stream.m_6206_();
                long bytes = 0L;
                for (ByteBuffer buffer = stream.m_7118_(8192); buffer.hasRemaining(); buffer = stream.m_7118_(8192)) {
                    bytes += buffer.remaining();
                }
                seconds = bytes / (format.getFrameRate() * format.getFrameSize());
            } catch (Exception exception) {
                LOGGER.warn("Failed to stream {}", sound.m_7904_(), exception);
                return;
            }
        }
        String line = String.format(Locale.ROOT, "[sound] %s%s volume %.2f at (%.2f, %.2f, %.2f), %.2fs", sound.m_7904_(),
                streamed ? " streamed" : "", sound.getVolume(), sound.m_7772_(), sound.m_7780_(), sound.m_7778_(), seconds);
        System.out.println(line);
        ticksLeft.put(sound, (int) Math.ceil(seconds * 20.0D));
    }

    public void m_120399_(SoundInstance sound) {
        if (ticksLeft.remove(sound) != null) {
            System.out.println("[sound] Stopped " + sound.m_7904_());
        }
    }

    public void tick() {
        ticksLeft.replaceAll((sound, ticks) -> ticks - 1);
        ticksLeft.values().removeIf(ticks -> ticks <= 0);
    }
}
