/*
 * A sound instance that the game's sound engine plays from a WAV file on disk instead of from
 * packaged resources. The constructor fills the inherited fields with volume, position and the
 * relative flag, which also selects no attenuation for relative sounds and linear attenuation
 * otherwise. m_6775_ returns a sound event that holds only this instance's Sound, and getStream
 * opens the file on each call and feeds its bytes through WavAudioStream.
 */
package com.velverex.mobvoice.client;

import com.velverex.mobvoice.MobVoiceMod;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantFloat;

public class MinecraftWavSound extends AbstractSoundInstance {
    private final Path file;

    public MinecraftWavSound(Path file, float volume, double x, double y, double z, boolean relative) {
        super(MobVoiceMod.id("recorded_voice"), SoundSource.VOICE, RandomSource.m_216327_());
        this.file = file;
        this.f_119573_ = volume;
        this.f_119574_ = 1.0F;
        this.f_119575_ = x;
        this.f_119576_ = y;
        this.f_119577_ = z;
        this.f_119582_ = relative;
        this.f_119578_ = false;
        this.f_119579_ = 0;
        this.f_119580_ = relative ? SoundInstance.Attenuation.NONE : SoundInstance.Attenuation.LINEAR;
        this.f_119570_ = new Sound("mobvoice:recorded_voice", ConstantFloat.m_146458_(1.0F), ConstantFloat.m_146458_(1.0F), 1, Sound.Type.FILE, true, false, 32);
    }

    public Path file() {
        return this.file;
    }

    @Override
    public WeighedSoundEvents m_6775_(SoundManager soundManager) {
        // Built on each call with only this one Sound added, so there is no choice among several
        // entries.
        WeighedSoundEvents event = new WeighedSoundEvents(this.f_119572_, null);
        event.m_120451_(this.f_119570_);
        return event;
    }

    // Streams the WAV file from disk instead of a packaged sound resource
    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        try {
            // Completed immediately, since the file is opened on the calling thread.
            return CompletableFuture.completedFuture(new WavAudioStream(this.file));
        } catch (Exception exception) {
            MobVoiceMod.LOGGER.warn("Failed to open recorded mob voice {}", this.file, exception);
            // The error is logged and returned as a failed future rather than thrown.
            return CompletableFuture.failedFuture(exception);
        }
    }

    private static class WavAudioStream implements AudioStream {
        private final AudioInputStream stream;

        private WavAudioStream(Path file) throws Exception {
            this.stream = AudioSystem.getAudioInputStream(file.toFile());
        }

        @Override
        public AudioFormat m_6206_() {
            // Reports the file's own format, with no conversion to ClientAudioStore.FORMAT.
            return this.stream.getFormat();
        }

        @Override
        public ByteBuffer m_7118_(int size) throws IOException {
            byte[] data = new byte[size];
            int read = this.stream.read(data, 0, data.length);
            // An empty buffer signals end of stream; a short read yields a buffer holding only the
            // bytes read.
            if (read <= 0) {
                return ByteBuffer.allocate(0);
            }
            // A direct buffer sized to the bytes read, flipped so it is ready to be read.
            ByteBuffer buffer = ByteBuffer.allocateDirect(read);
            buffer.put(data, 0, read);
            buffer.flip();
            return buffer;
        }

        @Override
        public void close() throws IOException {
            this.stream.close();
        }
    }
}
