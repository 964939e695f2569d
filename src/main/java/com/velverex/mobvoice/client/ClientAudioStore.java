/*
 * Keeps recorded per-mob voice clips as WAV files on the client and plays them in place of
 * matching vanilla sounds. Every path starts at worldRoot, which picks one of three folders
 * depending on client state, so the same mob and action map to different files in each. file
 * builds the adult/baby layout, and fileForRead falls back to the older flat layout for adults.
 * Raw PCM in FORMAT goes in through save and preview and comes back through readPcm and
 * trimSilence. Saves and deletes clear the shared replacement cache, so ensureCacheLoaded rescans
 * the folder on its next call.
 */
package com.velverex.mobvoice.client;

import com.velverex.mobvoice.MobSoundAction;
import com.velverex.mobvoice.MobVoiceMod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientAudioStore {
    /**
     * Signed 16-bit little-endian mono at 48 kHz, so one frame is two bytes; storing, previewing
     * and trimming all assume this layout.
     */
    public static final AudioFormat FORMAT = new AudioFormat(48_000, 16, 1, true, false);
    private static final float MAX_DISTANCE = 32.0F;
    /**
     * A frame counts as sound when its absolute sample is at least this value, out of a 32767
     * maximum.
     */
    private static final int SILENCE_THRESHOLD = 650;
    /**
     * Padding kept around detected sound so trimming doesn't cut the onset or the tail; at 48 kHz
     * these come to 1680 and 4320 frames.
     */
    private static final int LEADING_PADDING_MS = 35;
    private static final int TRAILING_PADDING_MS = 90;
    /**
     * Maps a vanilla sound id to a replacement file; only ensureCacheLoaded fills it, and it is
     * emptied on every save, delete or root change.
     */
    private static final Map<ResourceLocation, Path> REPLACEMENT_CACHE = new HashMap<>();
    private static boolean cacheLoaded;
    /**
     * The root the cache was built for; when worldRoot returns a different path, the cache is
     * rebuilt.
     */
    private static Path cachedRoot;

    public static Path file(ResourceLocation type, MobSoundAction action) {
        return file(type, false, action);
    }

    public static Path file(ResourceLocation type, boolean baby, MobSoundAction action) {
        // Joins the two id parts with an underscore and turns slashes into underscores, giving
        // each type one flat folder; entityTypeFromFolder splits the name back at its first
        // underscore.
        String folder = type.m_135827_() + "_" + type.m_135815_().replace('/', '_');
        return worldRoot().resolve(folder).resolve(baby ? "baby" : "adult").resolve(action.fileName() + ".wav");
    }

    // Older layout without the adult/baby subfolder
    private static Path legacyFile(ResourceLocation type, MobSoundAction action) {
        String folder = type.m_135827_() + "_" + type.m_135815_().replace('/', '_');
        return worldRoot().resolve(folder).resolve(action.fileName() + ".wav");
    }

    public static boolean exists(ResourceLocation type, MobSoundAction action) {
        return exists(type, false, action);
    }

    public static boolean exists(ResourceLocation type, boolean baby, MobSoundAction action) {
        // Adults also count a clip stored in the older flat layout; baby clips exist only under
        // the baby folder.
        return Files.isRegularFile(file(type, baby, action)) || (!baby && Files.isRegularFile(legacyFile(type, action)));
    }

    public static boolean delete(ResourceLocation type, MobSoundAction action) throws IOException {
        return delete(type, false, action);
    }

    public static boolean delete(ResourceLocation type, boolean baby, MobSoundAction action) throws IOException {
        Path path = file(type, baby, action);
        // Asks the sound manager to stop a sound built for this path before the file is removed.
        stopIfPlaying(path);
        boolean deleted = Files.deleteIfExists(path);
        if (!baby) {
            Path legacy = legacyFile(type, action);
            stopIfPlaying(legacy);
            // deleteIfExists runs first so the legacy file is removed even when the new one
            // already was; the result is true if either file existed.
            deleted = Files.deleteIfExists(legacy) || deleted;
        }
        invalidateCache();
        return deleted;
    }

    public static void save(ResourceLocation type, MobSoundAction action, byte[] pcm) throws IOException {
        save(type, false, action, pcm);
    }

    public static void save(ResourceLocation type, boolean baby, MobSoundAction action, byte[] pcm) throws IOException {
        Path path = file(type, baby, action);
        // The type folder and the adult/baby folder may not exist yet for a first recording.
        Files.createDirectories(path.getParent());
        try (AudioInputStream audio = streamFromPcm(pcm)) {
            AudioSystem.write(audio, AudioFileFormat.Type.WAVE, path.toFile());
        }
        invalidateCache();
    }

    public static void preview(byte[] pcm) {
        Minecraft minecraft = Minecraft.m_91087_();
        // One fixed file under the current root, overwritten by each preview.
        Path path = worldRoot().resolve("_preview.wav");
        try {
            Files.createDirectories(path.getParent());
            try (AudioInputStream audio = streamFromPcm(pcm)) {
                AudioSystem.write(audio, AudioFileFormat.Type.WAVE, path.toFile());
            }
            // Relative, at 0,0,0 and at volume 1, which gives no attenuation in MinecraftWavSound
            // and bypasses playFile's distance scaling.
            minecraft.m_91106_().m_120367_(new MinecraftWavSound(path, 1.0F, 0.0D, 0.0D, 0.0D, true));
        } catch (IOException e) {
            // Errors are logged, not thrown, so a failed preview never reaches the caller.
            MobVoiceMod.LOGGER.warn("Failed to preview mob voice recording", e);
        }
    }

    public static byte[] readPcm(ResourceLocation type, boolean baby, MobSoundAction action) throws IOException, UnsupportedAudioFileException {
        Path path = fileForRead(type, baby, action);
        // A missing clip gives an empty array, not an exception.
        if (!Files.isRegularFile(path)) {
            return new byte[0];
        }
        try (AudioInputStream source = AudioSystem.getAudioInputStream(path.toFile());
             AudioInputStream converted = AudioSystem.getAudioInputStream(FORMAT, source);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = converted.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }

    /**
     * Cuts quiet frames from both ends and keeps some padding. Example: 96000 bytes is 48000
     * frames; if the first loud frame is 10000 and the last is 30000, end is 30001 and the kept
     * range is frames 8320 to 34321, which is bytes 16640 to 68642.
     */
    public static byte[] trimSilence(byte[] pcm) {
        int frameSize = FORMAT.getFrameSize();
        if (pcm.length < frameSize) {
            return pcm;
        }
        int start = findFirstSoundFrame(pcm, frameSize);
        // Input that is silent throughout is returned unchanged rather than emptied.
        if (start < 0) {
            return pcm;
        }
        int end = findLastSoundFrame(pcm, frameSize);
        int leadingPad = millisToFrames(LEADING_PADDING_MS);
        int trailingPad = millisToFrames(TRAILING_PADDING_MS);
        int trimmedStart = Math.max(0, start - leadingPad);
        // Clamped to whole frames, so an odd trailing byte is dropped whenever trimming happens.
        int trimmedEnd = Math.min(pcm.length / frameSize, end + trailingPad);
        int byteStart = trimmedStart * frameSize;
        int byteEnd = trimmedEnd * frameSize;
        // When padding covers the whole input, the same array is returned, not a copy.
        if (byteStart <= 0 && byteEnd >= pcm.length) {
            return pcm;
        }
        byte[] trimmed = new byte[Math.max(0, byteEnd - byteStart)];
        System.arraycopy(pcm, byteStart, trimmed, 0, trimmed.length);
        return trimmed;
    }

    public static void play(ResourceLocation type, MobSoundAction action, double x, double y, double z) {
        play(type, false, action, x, y, z);
    }

    public static void play(ResourceLocation type, boolean baby, MobSoundAction action, double x, double y, double z) {
        if (!exists(type, baby, action)) {
            return;
        }
        playFile(fileForRead(type, baby, action), x, y, z);
    }

    /**
     * Picks the nearest living entity whose type maps this sound to an action and plays that
     * entity's clip at the sound's position. Returns true only when a file actually played.
     */
    public static boolean playReplacementForVanillaSound(ResourceLocation sound, double x, double y, double z) {
        // This one sound id is never replaced.
        if ("minecraft".equals(sound.m_135827_()) && "entity.generic.explode".equals(sound.m_135815_())) {
            return false;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return false;
        }
        LivingEntity bestEntity = null;
        // Starting bound: only entities below 16 by the Vec3 distance call qualify, and on a tie
        // the earlier entity is kept.
        double bestDistance = 16.0D;
        Vec3 source = new Vec3(x, y, z);
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (!(entity instanceof LivingEntity livingEntity)) {
                continue;
            }
            ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(livingEntity.m_6095_());
            if (type == null || MobSoundAction.fromPlayedSound(type, sound).isEmpty()) {
                continue;
            }
            double distance = livingEntity.m_20182_().m_82557_(source);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestEntity = livingEntity;
            }
        }
        if (bestEntity != null) {
            ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(bestEntity.m_6095_());
            // Looked up again for the winner, because the loop kept only the entity.
            Optional<MobSoundAction> action = MobSoundAction.fromPlayedSound(type, sound);
            if (action.isPresent()) {
                // The entity's m_6162_ result is passed as the baby flag, which chooses between
                // the baby and adult folders.
                Path path = fileForRead(type, bestEntity.m_6162_(), action.get());
                if (Files.isRegularFile(path)) {
                    playFile(path, x, y, z);
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean shouldUseLocalFallback() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.m_91091_() || minecraft.m_91089_() == null;
    }

    /**
     * Rebuilds REPLACEMENT_CACHE lazily: a changed root clears it, and a full rescan runs only
     * while cacheLoaded is false.
     */
    private static void ensureCacheLoaded() {
        Path root = worldRoot();
        if (cachedRoot == null || !cachedRoot.equals(root)) {
            cacheLoaded = false;
            REPLACEMENT_CACHE.clear();
            cachedRoot = root;
        }
        if (cacheLoaded) {
            return;
        }
        REPLACEMENT_CACHE.clear();
        // A missing root still marks the cache as loaded and empty, so it isn't checked again
        // until invalidated.
        if (!Files.isDirectory(root)) {
            cacheLoaded = true;
            return;
        }
        try (Stream<Path> folders = Files.list(root)) {
            folders.filter(Files::isDirectory).forEach(folder -> entityTypeFromFolder(folder).ifPresent(type -> {
                EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(type);
                if (entityType == null) {
                    return;
                }
                for (MobSoundAction action : MobSoundAction.availableFor(entityType)) {
                    if (action.vanillaSound() == null) {
                        continue;
                    }
                    // Looks only directly inside the type folder, the flat layout, not in adult or
                    // baby.
                    Path file = folder.resolve(action.fileName() + ".wav");
                    if (Files.isRegularFile(file)) {
                        // If two types share a vanilla sound, the folder listed last wins.
                        REPLACEMENT_CACHE.put(action.vanillaSound(), file);
                    }
                }
            }));
        } catch (IOException ignored) {
        }
        // Also set after a listing error, keeping whatever entries were gathered.
        cacheLoaded = true;
    }

    private static void invalidateCache() {
        cacheLoaded = false;
        REPLACEMENT_CACHE.clear();
        // Stores the current root so the next ensureCacheLoaded sees the cache as unloaded, not as
        // belonging to a changed root.
        cachedRoot = worldRoot();
    }

    private static void playFile(Path path, double x, double y, double z) {
        Minecraft minecraft = Minecraft.m_91087_();
        float volume = 1.0F;
        // Without a player, the clip plays at full volume.
        if (minecraft.f_91074_ != null) {
            double distance = minecraft.f_91074_.m_20182_().m_82554_(new Vec3(x, y, z));
            // Linear falloff: distance 16 gives volume 0.5, and 32 or more gives 0.
            volume = (float) Math.max(0.0D, 1.0D - distance / MAX_DISTANCE);
        }
        // Sounds from distance 31.36 outward are not started at all.
        if (volume <= 0.02F) {
            return;
        }
        minecraft.m_91106_().m_120367_(new MinecraftWavSound(path, volume, x, y, z, false));
    }

    private static Path fileForRead(ResourceLocation type, boolean baby, MobSoundAction action) {
        Path path = file(type, baby, action);
        // Only adults fall back to the flat path, and only when the new file is missing; otherwise
        // the new path is returned even if it doesn't exist.
        if (!baby && !Files.isRegularFile(path)) {
            Path legacy = legacyFile(type, action);
            if (Files.isRegularFile(legacy)) {
                return legacy;
            }
        }
        return path;
    }

    private static void stopIfPlaying(Path path) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91106_().m_120399_(new MinecraftWavSound(path, 1.0F, 0.0D, 0.0D, 0.0D, true));
    }

    private static Optional<ResourceLocation> entityTypeFromFolder(Path folder) {
        String name = folder.getFileName().toString();
        int separator = name.indexOf('_');
        // Both sides of the first underscore must be non-empty, so names like "_x" or "x_" are
        // rejected.
        if (separator <= 0 || separator >= name.length() - 1) {
            return Optional.empty();
        }
        return Optional.of(new ResourceLocation(name.substring(0, separator), name.substring(separator + 1)));
    }

    private static Path worldRoot() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Roots are checked in order: a mobvoice folder under the directory from m_91092_, then a
        // per-server folder under config, then config/mobvoice/no_world.
        if (minecraft.m_91091_() && minecraft.m_91092_() != null) {
            return minecraft.m_91092_().m_129843_(LevelResource.f_78182_).resolve("mobvoice");
        }
        ServerData serverData = minecraft.m_91089_();
        if (serverData != null) {
            return minecraft.f_91069_.toPath().resolve("config").resolve("mobvoice").resolve("servers").resolve(sanitize(serverData.f_105363_));
        }
        return minecraft.f_91069_.toPath().resolve("config").resolve("mobvoice").resolve("no_world");
    }

    private static String sanitize(String value) {
        // Lowercases the value and replaces every character outside a-z, 0-9, dot, underscore and
        // dash; "My Server:1" becomes "my_server_1".
        return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
    }

    private static AudioInputStream streamFromPcm(byte[] pcm) {
        // The frame length is the byte count over two, so an odd trailing byte is not part of the
        // stream.
        return new AudioInputStream(new ByteArrayInputStream(pcm), FORMAT, pcm.length / FORMAT.getFrameSize());
    }

    private static int findFirstSoundFrame(byte[] pcm, int frameSize) {
        int frames = pcm.length / frameSize;
        for (int frame = 0; frame < frames; frame++) {
            if (Math.abs(sampleAt(pcm, frame * frameSize)) >= SILENCE_THRESHOLD) {
                return frame;
            }
        }
        return -1;
    }

    private static int findLastSoundFrame(byte[] pcm, int frameSize) {
        int frames = pcm.length / frameSize;
        for (int frame = frames - 1; frame >= 0; frame--) {
            if (Math.abs(sampleAt(pcm, frame * frameSize)) >= SILENCE_THRESHOLD) {
                // Returns one past the last loud frame, an exclusive end for trimming.
                return frame + 1;
            }
        }
        return frames;
    }

    // Signed 16-bit little-endian sample
    private static int sampleAt(byte[] pcm, int byteIndex) {
        // A frame cut short at the end of the array reads as silence.
        if (byteIndex + 1 >= pcm.length) {
            return 0;
        }
        // The low byte is masked to avoid sign extension; the cast restores the sign of the
        // combined 16 bits.
        return (short) ((pcm[byteIndex + 1] << 8) | (pcm[byteIndex] & 0xFF));
    }

    private static int millisToFrames(int millis) {
        // Rounded to whole frames; 35 ms at 48000 Hz gives 1680.
        return Math.max(0, Math.round(FORMAT.getFrameRate() * millis / 1000.0F));
    }
}
