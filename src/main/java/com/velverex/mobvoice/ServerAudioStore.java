/*
 * Stores mob voice recordings as WAV files under a mobvoice folder in the world directory and
 * plays them back from an entity. Uploads arrive in numbered chunks keyed by upload id; once every
 * chunk is present, they are joined into raw PCM in FORMAT and written to disk. Files sit in one
 * folder per entity type with adult and baby subfolders, and reads for adults fall back to an
 * older layout without that subfolder. Playback reads a file, converts it to FORMAT and hands the
 * samples to the voice chat recording library wrapped as IRecordedAudio.
 */
package com.velverex.mobvoice;

import dev.omialien.voicechatrecording.api.AudioEffect;
import dev.omialien.voicechatrecording.api.IRecordedAudio;
import dev.omialien.voicechatrecording.api.util.AudioPlayingUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerAudioStore {
    /**
     * 48 kHz, 16-bit, mono, signed, little-endian PCM; uploaded bytes are written as this format,
     * and every file is converted to it on read.
     */
    public static final AudioFormat FORMAT = new AudioFormat(48000.0F, 16, 1, true, false);
    /**
     * With at most 128 chunks of 32768 bytes, one upload holds up to 4194304 bytes, about 43.7
     * seconds at 96000 bytes per second.
     */
    private static final int MAX_CHUNKS = 128;
    private static final int MAX_CHUNK_BYTES = 32768;
    private static final long UPLOAD_TIMEOUT_MILLIS = 60_000L;
    /**
     * In-progress uploads by upload id; only the synchronized acceptChunk touches this map.
     */
    private static final Map<UUID, Upload> UPLOADS = new HashMap<>();

    public static synchronized void acceptChunk(MinecraftServer server, ResourceLocation entityType, boolean baby, MobSoundAction action, UUID uploadId, int index, int total, byte[] bytes) throws IOException {
        // A chunk index must fall in 0 to total-1; out-of-range indexes, bad totals and oversized
        // chunks are dropped without notice.
        if (server == null || index < 0 || index >= total || total <= 0 || total > MAX_CHUNKS || bytes.length > MAX_CHUNK_BYTES) {
            return;
        }
        // Uploads abandoned mid-way, such as by a client that disconnected, are dropped after a while
        UPLOADS.values().removeIf(pending -> System.currentTimeMillis() - pending.started() > UPLOAD_TIMEOUT_MILLIS);

        // The first chunk fixes the target and the total; a later chunk that disagrees on any of
        // them discards the whole upload, not just that chunk.
        Upload upload = UPLOADS.computeIfAbsent(uploadId, ignored -> new Upload(entityType, baby, action, total));
        if (!upload.matches(entityType, baby, action, total)) {
            UPLOADS.remove(uploadId);
            return;
        }

        // A resent index overwrites the earlier bytes, so a duplicate never counts twice toward
        // completion.
        upload.chunks[index] = bytes;
        if (!upload.complete()) {
            return;
        }

        // Removed before saving, so a failed write leaves no finished upload behind; the
        // IOException still reaches the caller.
        UPLOADS.remove(uploadId);
        byte[] pcm = upload.join();
        save(server, entityType, baby, action, pcm);
    }

    /**
     * Writes the PCM as a WAV file over any existing recording for that target, creating parent
     * folders first.
     */
    public static void save(MinecraftServer server, ResourceLocation entityType, boolean baby, MobSoundAction action, byte[] pcm) throws IOException {
        Path file = file(server, entityType, baby, action);
        Files.createDirectories(file.getParent());
        try (AudioInputStream stream = streamFromPcm(pcm)) {
            AudioSystem.write(stream, AudioFileFormat.Type.WAVE, file.toFile());
        }
    }

    /**
     * Returns true if either file existed. deleteIfExists runs before the || reads deleted, so the
     * old-layout file is removed even when the first delete succeeded.
     */
    public static boolean delete(MinecraftServer server, ResourceLocation entityType, boolean baby, MobSoundAction action) throws IOException {
        boolean deleted = Files.deleteIfExists(file(server, entityType, baby, action));
        if (!baby) {
            deleted = Files.deleteIfExists(legacyFile(server, entityType, action)) || deleted;
        }
        return deleted;
    }

    public static boolean hasReplacement(LivingEntity entity, MobSoundAction action) {
        ResourceLocation entityType = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Checks the same path playback would use, adult fallback included, so a true result means
        // playFromEntity will find a file to read.
        return entityType != null && Files.isRegularFile(fileForRead(entity.m_20194_(), entityType, entity.m_6162_(), action));
    }

    public static boolean playFromEntity(LivingEntity entity, MobSoundAction action) {
        ResourceLocation entityType = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Without a server there is no world folder to resolve a path against.
        if (entityType == null || entity.m_20194_() == null) {
            return false;
        }

        Path file = fileForRead(entity.m_20194_(), entityType, entity.m_6162_(), action);
        if (!Files.isRegularFile(file)) {
            return false;
        }

        try {
            short[] samples = readSamples(file);
            // An empty file counts as not played, so the caller keeps the original sound.
            if (samples.length <= 0) {
                return false;
            }
            AudioPlayingUtil.playFromEntity(new RecordedMobAudio(samples), entity, "mobvoice");
            return true;
        } catch (Exception exception) {
            MobVoiceMod.LOGGER.warn("Failed to play mob voice recording {}", file, exception);
            return false;
        }
    }

    private static Path file(MinecraftServer server, ResourceLocation entityType, boolean baby, MobSoundAction action) {
        // Slashes in the second part become underscores, so the folder name stays a single path
        // level.
        String folder = entityType.m_135827_() + "_" + entityType.m_135815_().replace('/', '_');
        return worldRoot(server).resolve(folder).resolve(baby ? "baby" : "adult").resolve(action.fileName() + ".wav");
    }

    private static Path legacyFile(MinecraftServer server, ResourceLocation entityType, MobSoundAction action) {
        String folder = entityType.m_135827_() + "_" + entityType.m_135815_().replace('/', '_');
        return worldRoot(server).resolve(folder).resolve(action.fileName() + ".wav");
    }

    // Adults fall back to the older layout without the adult/baby subfolder
    private static Path fileForRead(MinecraftServer server, ResourceLocation entityType, boolean baby, MobSoundAction action) {
        Path file = file(server, entityType, baby, action);
        if (!baby && !Files.isRegularFile(file)) {
            Path legacy = legacyFile(server, entityType, action);
            if (Files.isRegularFile(legacy)) {
                return legacy;
            }
        }
        return file;
    }

    private static Path worldRoot(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve("mobvoice");
    }

    private static AudioInputStream streamFromPcm(byte[] pcm) {
        // Frame count is the byte count divided by a frame size of 2; a trailing odd byte is left
        // out, so 96001 bytes give 48000 frames, one second.
        return new AudioInputStream(new ByteArrayInputStream(pcm), FORMAT, pcm.length / FORMAT.getFrameSize());
    }

    private static short[] readSamples(Path file) throws Exception {
        // Converting through AudioSystem lets a file in another sample rate or bit depth be read
        // as FORMAT where Java Sound supports the conversion; where it doesn't, it throws and
        // playback fails.
        try (AudioInputStream original = AudioSystem.getAudioInputStream(file.toFile());
             AudioInputStream converted = AudioSystem.getAudioInputStream(FORMAT, original);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = converted.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
            byte[] pcm = output.toByteArray();
            // 16-bit little-endian PCM to samples
            short[] samples = new short[pcm.length / 2];
            for (int i = 0; i < samples.length; i++) {
                int byteIndex = i * 2;
                // The high byte is sign-extended by the shift and the low byte masked to stay
                // unsigned; bytes 0x34, 0x12 give 0x1234, and 0x00, 0xFF give -256.
                samples[i] = (short) ((pcm[byteIndex + 1] << 8) | (pcm[byteIndex] & 0xff));
            }
            return samples;
        }
    }

    /**
     * A new instance is made for every playback, each with its own random id, and it declines to
     * be saved.
     */
    private static class RecordedMobAudio implements IRecordedAudio {
        private final short[] samples;
        private final UUID id = UUID.randomUUID();

        private RecordedMobAudio(short[] samples) {
            this.samples = samples;
        }

        @Override
        public short[] getAudio() {
            return samples;
        }

        @Override
        public UUID getPlayerUUID() {
            // Returns the same random id as getId, as no player recorded these samples.
            return id;
        }

        @Override
        public UUID getId() {
            return id;
        }

        @Override
        public boolean saveAudio(String name) {
            return false;
        }

        @Override
        public void unsaveAudio(String name) {
        }

        @Override
        public short[] applyEffects(AudioEffect effect) {
            return effect == null ? samples : effect.applyEffects(samples);
        }

        @Override
        public IRecordedAudio.FilterResult getFilterResult() {
            return IRecordedAudio.FilterResult.PASSED;
        }

        @Override
        public double getDuration() {
            // Sample count over 48000 frames per second, so 24000 samples last 0.5 seconds; the
            // whole clip counts as active.
            return samples.length / FORMAT.getFrameRate();
        }

        @Override
        public double getActiveDuration() {
            return getDuration();
        }

        @Override
        public int getActiveSamples() {
            return samples.length;
        }

        @Override
        public double getRms() {
            long sum = 0L;
            for (short sample : samples) {
                sum += (long) sample * sample;
            }
            // Root mean square over all samples, divided by 32768 to fall in 0 to 1; an empty clip
            // gives 0.
            return samples.length <= 0 ? 0.0D : Math.sqrt((double) sum / samples.length) / 32768.0D;
        }
    }

    /**
     * started is set at creation, and acceptChunk uses it to expire the upload after
     * UPLOAD_TIMEOUT_MILLIS.
     */
    private record Upload(ResourceLocation entityType, boolean baby, MobSoundAction action, int total, byte[][] chunks, long started) {
        private Upload(ResourceLocation entityType, boolean baby, MobSoundAction action, int total) {
            this(entityType, baby, action, total, new byte[total][], System.currentTimeMillis());
        }

        private boolean matches(ResourceLocation entityType, boolean baby, MobSoundAction action, int total) {
            // Actions are compared by id only, so the same id with a different label or sound
            // still matches.
            return this.entityType.equals(entityType)
                    && this.baby == baby
                    && this.action.id().equals(action.id())
                    && this.total == total;
        }

        private boolean complete() {
            for (byte[] chunk : chunks) {
                if (chunk == null) {
                    return false;
                }
            }
            return true;
        }

        private byte[] join() {
            // Only called after complete() returns true, so no chunk is null here.
            int size = 0;
            for (byte[] chunk : chunks) {
                size += chunk.length;
            }
            byte[] joined = new byte[size];
            int offset = 0;
            for (byte[] chunk : chunks) {
                System.arraycopy(chunk, 0, joined, offset, chunk.length);
                offset += chunk.length;
            }
            return joined;
        }
    }
}
