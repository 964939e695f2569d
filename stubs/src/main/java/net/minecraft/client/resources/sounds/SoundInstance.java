// Stand-in for the game's SoundInstance with Forge's getStream.
package net.minecraft.client.resources.sounds;

import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation m_7904_();

    WeighedSoundEvents m_6775_(SoundManager soundManager);

    Sound getSound();

    float getVolume();

    double m_7772_();

    double m_7780_();

    double m_7778_();

    default CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        // Always a failed future here, whereas Forge's default opens the stream from the sound
        // buffer library.
        return CompletableFuture.failedFuture(new FileNotFoundException(sound.getLocation() + ": the stand-in game ships no sound files"));
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
