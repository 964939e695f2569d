/*
 * Checks, without opening any screen, which sound actions each mob type gets and in what order,
 * how a played sound maps back to an action, how silence is trimmed, that each packet encodes and
 * decodes with no bytes left over, and how the server joins chunked uploads into WAV files under
 * the world folder.
 */
package com.velverex.mobvoice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velverex.mobvoice.client.ClientAudioStore;
import com.velverex.mobvoice.network.DeleteRecordingPacket;
import com.velverex.mobvoice.network.MobSoundPacket;
import com.velverex.mobvoice.network.StartVoicechatRecordingPacket;
import com.velverex.mobvoice.network.StopVoicechatRecordingPacket;
import com.velverex.mobvoice.network.UploadRecordingChunkPacket;
import com.velverex.mobvoice.network.VoicechatRecordingChunkPacket;
import com.velverex.mobvoice.network.VoicechatRecordingLevelPacket;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.sound.sampled.AudioSystem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The rules the jobs rest on, against the stand-in game's vanilla registries
class RulesTest {
    private static final ResourceLocation ZOMBIE = new ResourceLocation("zombie");
    private static final MobSoundAction HURT = new MobSoundAction("hurt", "Hurt", new ResourceLocation("entity.zombie.hurt"));

    @BeforeAll
    static void registries() throws Exception {
        // Runs SoundEvents' static initializer up front, so the vanilla sound constants exist
        // before the first action list is built.
        MethodHandles.lookup().ensureInitialized(SoundEvents.class);
    }

    private static List<String> ids(EntityType<?> type) {
        // Reduced to ids so whole lists can be compared in order.
        return MobSoundAction.availableFor(type).stream().map(MobSoundAction::id).toList();
    }

    @Test
    void actionsComeInPriorityOrderThenByLabel() {
        // The four shared actions come first in fixed order, then the rest sorted by label: Attack
        // Iron Door, Break Wooden Door, Infect.
        assertEquals(List.of("ambient", "death", "hurt", "step", "attack_iron_door", "break_wooden_door", "infect"), ids(EntityType.ZOMBIE));
    }

    @Test
    void creeperGetsPrimedAndExplodeAndAMobWithoutSoundsGetsDeathAndHurt() {
        // The creeper has no ambient or step, and explode takes the generic explosion sound rather
        // than one named after the creeper.
        assertEquals(List.of("death", "hurt", "primed", "explode"), ids(EntityType.CREEPER));
        assertEquals(new ResourceLocation("entity.generic.explode"), MobSoundAction.availableFor(EntityType.CREEPER).get(3).vanillaSound());
        // The giant has no sounds of its own yet still gets death and hurt, with no vanilla sound
        // behind them.
        List<MobSoundAction> giant = MobSoundAction.availableFor(EntityType.GIANT);
        assertEquals(List.of("death", "hurt"), ids(EntityType.GIANT));
        assertNull(giant.get(0).vanillaSound());
    }

    @Test
    void playedSoundsMapToTheirMobsActionsAndFileNames() {
        ResourceLocation creeper = new ResourceLocation("creeper");
        // The part of the sound id after the mob's prefix becomes the id and file name,
        // title-cased into the label.
        MobSoundAction door = MobSoundAction.fromPlayedSound(ZOMBIE, new ResourceLocation("entity.zombie.break_wooden_door")).orElseThrow();
        assertEquals("Break Wooden Door", door.label());
        assertEquals("break_wooden_door", door.fileName());
        assertEquals("explode", MobSoundAction.fromPlayedSound(creeper, new ResourceLocation("entity.generic.explode")).orElseThrow().id());
        // The explode mapping holds only for the creeper, and another mob's sound maps to nothing.
        assertTrue(MobSoundAction.fromPlayedSound(ZOMBIE, new ResourceLocation("entity.generic.explode")).isEmpty());
        assertTrue(MobSoundAction.fromPlayedSound(ZOMBIE, new ResourceLocation("entity.cow.hurt")).isEmpty());
        // custom lowercases and turns dots and hyphens into underscores; fileName likewise turns a
        // space and a colon into underscores, so "a b:c" becomes "a_b_c".
        assertEquals("attack_iron_door", MobSoundAction.custom("Attack.Iron-Door", "Attack").id());
        assertEquals("a_b_c", new MobSoundAction("a b:c", "ABC", null).fileName());
    }

    @Test
    void trimSilenceKeepsItsPaddingWithinTheClip() {
        byte[] pcm = new byte[96_000];
        // 96,000 bytes are 48,000 frames of two bytes; frames 10,000 to 19,999 get a nonzero
        // second byte, the rest stay silent.
        for (int frame = 10_000; frame < 20_000; frame++) {
            pcm[2 * frame + 1] = 4;
        }
        byte[] trimmed = ClientAudioStore.trimSilence(pcm);
        // The trimmed 32,000 bytes are 16,000 frames: 1,680 silent frames before the loud run, its
        // 10,000 frames, and 4,320 after.
        assertEquals(32_000, trimmed.length);
        assertEquals(0, trimmed[2 * 1679 + 1]);
        assertEquals(4, trimmed[2 * 1680 + 1]);
        byte[] loudAtBothEnds = new byte[96_000];
        loudAtBothEnds[1] = 4;
        loudAtBothEnds[95_999] = 4;
        // With sound at both ends nothing is cut and the same array comes back; an all-silent clip
        // also comes back as is, not emptied.
        assertSame(loudAtBothEnds, ClientAudioStore.trimSilence(loudAtBothEnds));
        byte[] silent = new byte[96_000];
        assertSame(silent, ClientAudioStore.trimSilence(silent));
    }

    /**
     * Asserting an empty buffer after decoding catches a field that is written but never read.
     */
    private static <P> P roundTrip(P packet, BiConsumer<P, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, P> decoder) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        encoder.accept(packet, buffer);
        P decoded = decoder.apply(buffer);
        assertEquals(0, buffer.source().readableBytes());
        return decoded;
    }

    @Test
    void eachPacketSurvivesEncodeAndDecode() {
        MobSoundPacket sound = new MobSoundPacket(ZOMBIE, HURT, 1.5, 64.975, -3.0);
        // Whole records are compared, so the 64.975 coordinate must come back exactly.
        assertEquals(sound, roundTrip(sound, MobSoundPacket::encode, MobSoundPacket::decode));
        DeleteRecordingPacket delete = new DeleteRecordingPacket(ZOMBIE, true, MobSoundAction.custom("death", "Death"));
        assertEquals(delete, roundTrip(delete, DeleteRecordingPacket::encode, DeleteRecordingPacket::decode));
        UUID id = UUID.randomUUID();
        // Records holding byte arrays compare those arrays by identity, so upload and chunk fields
        // are checked one by one.
        UploadRecordingChunkPacket upload = roundTrip(new UploadRecordingChunkPacket(ZOMBIE, false, HURT, id, 2, 3, new byte[]{1, 2, 3}),
                UploadRecordingChunkPacket::encode, UploadRecordingChunkPacket::decode);
        assertEquals(List.of(ZOMBIE, false, HURT, id, 2, 3), List.of(upload.entityType(), upload.baby(), upload.action(), upload.uploadId(), upload.index(), upload.total()));
        assertArrayEquals(new byte[]{1, 2, 3}, upload.bytes());
        VoicechatRecordingChunkPacket chunk = roundTrip(new VoicechatRecordingChunkPacket(id, 1, 2, new byte[]{4, 5}),
                VoicechatRecordingChunkPacket::encode, VoicechatRecordingChunkPacket::decode);
        assertEquals(List.of(id, 1, 2), List.of(chunk.uploadId(), chunk.index(), chunk.total()));
        assertArrayEquals(new byte[]{4, 5}, chunk.bytes());
        VoicechatRecordingLevelPacket level = new VoicechatRecordingLevelPacket(0.625F);
        assertEquals(level, roundTrip(level, VoicechatRecordingLevelPacket::encode, VoicechatRecordingLevelPacket::decode));
        roundTrip(new StartVoicechatRecordingPacket(), StartVoicechatRecordingPacket::encode, StartVoicechatRecordingPacket::decode);
        roundTrip(new StopVoicechatRecordingPacket(), StopVoicechatRecordingPacket::encode, StopVoicechatRecordingPacket::decode);
        // A chunk of 32,769 bytes must fail somewhere in encoding or decoding.
        assertThrows(RuntimeException.class, () -> roundTrip(new VoicechatRecordingChunkPacket(id, 0, 1, new byte[32_769]),
                VoicechatRecordingChunkPacket::encode, VoicechatRecordingChunkPacket::decode));
    }

    @Test
    void serverJoinsUploadChunksInIndexOrderAndRefusesBadOnes(@TempDir Path world) throws Exception {
        MinecraftServer server = new MinecraftServer(world);
        // Files land under mobvoice, then the mob id with its colon as an underscore, then adult
        // or baby, then the action's file name.
        Path adult = world.resolve("mobvoice/minecraft_zombie/adult/hurt.wav");
        UUID upload = UUID.randomUUID();
        // Chunk 1 of 2 arrives alone, so nothing is written yet.
        ServerAudioStore.acceptChunk(server, ZOMBIE, false, HURT, upload, 1, 2, new byte[]{3, 0});
        assertFalse(Files.exists(adult));
        ServerAudioStore.acceptChunk(server, ZOMBIE, false, HURT, upload, 0, 2, new byte[]{1, 0, 2, 0});
        // Once chunk 0 arrives, the file holds both payloads in index order, 1 0 2 0 then 3 0,
        // read back without the WAV header.
        assertArrayEquals(new byte[]{1, 0, 2, 0, 3, 0}, AudioSystem.getAudioInputStream(adult.toFile()).readAllBytes());
        // A chunk for another action under the same upload drops the whole upload
        UUID mismatched = UUID.randomUUID();
        ServerAudioStore.acceptChunk(server, ZOMBIE, true, HURT, mismatched, 0, 2, new byte[]{1, 0});
        ServerAudioStore.acceptChunk(server, ZOMBIE, true, MobSoundAction.custom("death", "Death"), mismatched, 1, 2, new byte[]{1, 0});
        // Even with both indices received, the dropped upload writes nothing, so no baby folder is
        // made.
        ServerAudioStore.acceptChunk(server, ZOMBIE, true, HURT, mismatched, 1, 2, new byte[]{1, 0});
        assertFalse(Files.exists(world.resolve("mobvoice/minecraft_zombie/baby")));
        MobSoundAction step = MobSoundAction.custom("step", "Step");
        // An index equal to the total, a negative index and a 32,770-byte payload are each
        // refused.
        ServerAudioStore.acceptChunk(server, ZOMBIE, false, step, UUID.randomUUID(), 1, 1, new byte[]{1, 0});
        ServerAudioStore.acceptChunk(server, ZOMBIE, false, step, UUID.randomUUID(), -1, 1, new byte[]{1, 0});
        ServerAudioStore.acceptChunk(server, ZOMBIE, false, step, UUID.randomUUID(), 0, 1, new byte[32_770]);
        assertFalse(Files.exists(adult.resolveSibling("step.wav")));
        // An upload whose save fails is dropped all the same
        Field field = ServerAudioStore.class.getDeclaredField("UPLOADS");
        field.setAccessible(true);
        Map<?, ?> uploads = (Map<?, ?>) field.get(null);
        int pending = uploads.size();
        // A plain file named minecraft_cow sits where the cow's folder must go, so saving the
        // one-chunk upload throws IOException.
        Files.writeString(world.resolve("mobvoice/minecraft_cow"), "");
        assertThrows(IOException.class, () -> ServerAudioStore.acceptChunk(server, new ResourceLocation("cow"), false, HURT, UUID.randomUUID(), 0, 1, new byte[]{1, 0}));
        assertEquals(pending, uploads.size());
    }
}
