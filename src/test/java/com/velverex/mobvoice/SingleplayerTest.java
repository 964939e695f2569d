/*
 * Drives the recorder end to end in a singleplayer world with voice chat: mod, item, channel and
 * plugin loading, the item's tooltip and use, the screen's list and scrolling, recording through
 * voice chat, playing and previewing, client-side replacement of mob sounds, the joining of voice
 * chat chunks on the screen, and the client store's file layout.
 */
package com.velverex.mobvoice;

import static com.velverex.mobvoice.TestGame.PLAY;
import static com.velverex.mobvoice.TestGame.RECORD;
import static com.velverex.mobvoice.TestGame.act;
import static com.velverex.mobvoice.TestGame.pcm;
import static com.velverex.mobvoice.TestGame.printedBy;
import static com.velverex.mobvoice.TestGame.row;
import static com.velverex.mobvoice.TestGame.screenTexts;
import static com.velverex.mobvoice.TestGame.selectedAndStatus;
import static com.velverex.mobvoice.TestGame.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velverex.mobvoice.client.ClientAudioStore;
import com.velverex.mobvoice.client.MobVoiceRecorderScreen;
import com.velverex.mobvoice.network.MobSoundPacket;
import com.velverex.mobvoice.network.MobVoiceNetwork;
import de.maxhenkel.voicechat.Voicechat;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// A singleplayer world with voice chat: client and server share the world folder
class SingleplayerTest {
    private static final ResourceLocation ZOMBIE = new ResourceLocation("zombie");
    private static final ResourceLocation COW = new ResourceLocation("cow");
    private static final MobSoundAction HURT = new MobSoundAction("hurt", "Hurt", new ResourceLocation("entity.zombie.hurt"));
    private static String startOutput;

    @BeforeAll
    static void startGame() throws Exception {
        // The boot output is kept for the loading test.
        startOutput = TestGame.start();
    }

    @BeforeEach
    void closeScreen() throws Exception {
        if (Minecraft.m_91087_().screen != null) {
            act("esc");
        }
    }

    @Test
    void gameLoadsTheModItsItemChannelHandlersAndVoiceChatPlugin() {
        assertTrue(startOutput.contains("[forge] Loaded mod mobvoice (com.velverex.mobvoice.MobVoiceMod)"));
        assertInstanceOf(VoiceRecorderItem.class, ForgeRegistries.ITEMS.getValue(new ResourceLocation("mobvoice", "voice_recorder")));
        assertEquals("mobvoice:main", NetworkRegistry.CHANNELS.get(0).name().toString());
        // The mod's channel comes first, named mobvoice:main, with seven packets registered on it.
        assertEquals(7, NetworkRegistry.CHANNELS.get(0).packetCount());
        assertTrue(startOutput.contains("Registered handlers of com.velverex.mobvoice.MobVoiceEvents"));
        assertTrue(startOutput.contains("Registered handlers of com.velverex.mobvoice.client.MobVoiceClient"));
        // Log lines show both handler classes and the voice chat plugin were loaded.
        assertTrue(startOutput.contains("[voicechat] Loaded plugin mobvoice (com.velverex.mobvoice.VoicechatMicCapture)"));
    }

    @Test
    void voiceRecorderStacksToOneGlintsAndOpensForMobsButNotPlayers() throws Exception {
        // The tooltip command prints the item's tooltip lines, its glint and its stack size.
        String tooltip = act("tooltip");
        assertTrue(tooltip.contains("Tooltip: Voice Recorder"));
        assertTrue(tooltip.contains("Tooltip: Right-click a mob to record your voice for its sounds"));
        assertTrue(tooltip.contains("Glint: true, stacks to 1"));
        // Using the item on a player opens no screen, while a zombie opens the recorder.
        act("use " + spawn("player 0 64 -5"));
        assertNull(Minecraft.m_91087_().screen);
        act("use " + spawn("zombie 0 64 5"));
        assertInstanceOf(MobVoiceRecorderScreen.class, Minecraft.m_91087_().screen);
    }

    @Test
    void recorderScreenListsSelectsScrollsAndCloses() throws Exception {
        act("use " + spawn("zombie 30 64 0"));
        BufferedImage image = new BufferedImage(480, 270, BufferedImage.TYPE_INT_ARGB);
        List<String> texts = screenTexts(image);
        // The first five rows follow the priority order, and the length readout starts at 0.0s out
        // of 10s.
        assertEquals(List.of("Ambient", "Death", "Hurt", "Step", "Attack Iron Door"), texts.subList(0, 5));
        assertTrue(texts.contains("0.0s / 10s"));
        act(row(3));
        assertEquals("Step", selectedAndStatus("Zombie").get(0));
        // One scroll notch down moves the list by a row, so Death tops it.
        act("scroll 160 100 -1");
        assertEquals("Death", screenTexts(image).get(0));
        // Dragging the scrollbar from y 40 to 184 reaches the end: of the zombie's seven actions
        // the last five show, from Hurt on.
        act("click 236 40", "drag 236 184", "release 236 184");
        assertEquals(List.of("Hurt", "Step", "Attack Iron Door", "Break Wooden Door", "Infect"), screenTexts(image).subList(0, 5));
        act("esc");
        assertNull(Minecraft.m_91087_().screen);
    }

    // The player speaks into voice chat alone, so the meter and the take can only come from the server
    @Test
    void recordsATakeThroughVoiceChat() throws Exception {
        act("use " + spawn("zombie 40 64 0"), RECORD);
        // The audio goes in on the server's player, not through the client microphone.
        Voicechat.speak(Minecraft.m_91087_().server.player, pcm(0.3, 1.0, 0.0));
        act("tick");
        BufferedImage image = new BufferedImage(480, 270, BufferedImage.TYPE_INT_ARGB);
        screenTexts(image);
        // One pixel of the drawn screen is checked against a fixed colour.
        assertEquals(0xFFE04444, image.getRGB(251, 160));
        // Hurt is selected before the audio arrives: the take still belongs to Ambient
        act(RECORD, row(2), "tick");
        // The status reports the 1.0 s take while Hurt, now selected, still shows 0.0s.
        assertEquals(List.of("Hurt", "Done 1.0s"), selectedAndStatus("Zombie"));
        assertTrue(screenTexts(image).contains("0.0s / 10s"));
        act(row(0));
        // Back on Ambient the readout shows the take's 1.0s.
        assertTrue(screenTexts(image).contains("1.0s / 10s"));
        // A screen replaced mid-recording stops the capture, as closing it does
        act(RECORD, "use " + spawn("cow 40 64 4"));
        Voicechat.speak(Minecraft.m_91087_().server.player, pcm(0.0, 0.5, 0.0));
        // Stopping again returns no bytes, since the capture ended when the cow's screen replaced
        // the zombie's.
        assertEquals(0, VoicechatMicCapture.stop(Minecraft.m_91087_().server.player).length);
    }

    // Without the bypass the cow's own recording would replace the sound, played where the cow stands
    @Test
    void playButtonPlaysTheVanillaSoundOnceUnreplaced() throws Exception {
        MobSoundAction cowHurt = new MobSoundAction("hurt", "Hurt", new ResourceLocation("entity.cow.hurt"));
        // The cow has its own hurt recording, so PLAY must get past the replacement to reach the
        // vanilla sound.
        ClientAudioStore.save(COW, false, cowHurt, pcm(0.0, 0.5, 0.0));
        act("use " + spawn("cow 0 0 0"), row(2));
        String played = act(PLAY);
        assertTrue(played.contains("[sound] minecraft:entity.cow.hurt volume 1.00"), played);
        assertEquals(List.of("Hurt", "Playing the original sound"), selectedAndStatus("Cow"));
        // Played directly afterwards at the cow's spot, the same sound prints no vanilla line, so
        // the bypass does not outlast the PLAY press.
        assertFalse(printedBy(() -> {
            Minecraft.m_91087_().f_91073_.playSound(cowHurt.vanillaSound(), SoundSource.NEUTRAL, 1.0F, 0.0D, 0.0D, 0.0D);
            return null;
        }).contains("entity.cow.hurt"));
        act("esc", "use " + spawn("giant 50 64 50"), PLAY);
        // The giant opens on Death, which has no vanilla sound, so PLAY reports that instead.
        assertEquals(List.of("Death", "This action has no vanilla sound"), selectedAndStatus("Giant"));
    }

    @Test
    void clientReplacesMobSoundsWithTheNearestMobsRecordingFallingWithDistance() throws Exception {
        ClientAudioStore.save(ZOMBIE, false, HURT, pcm(0.0, 0.5, 0.0));
        // Adult and baby zombies keep separate takes, 0.5 s and 0.25 s.
        ClientAudioStore.save(ZOMBIE, true, HURT, pcm(0.0, 0.25, 0.0));
        // The adult at x 8 plays its 0.5 s take at 0.75, and the baby at x 16 its 0.25 s take at
        // 0.50, so volume falls as distance grows.
        String adult = act("sound " + spawn("zombie 8 64 0") + " minecraft:entity.zombie.hurt");
        assertTrue(adult.contains("[sound] mobvoice:recorded_voice streamed volume 0.75 at (8.00, 64.00, 0.00), 0.50s"), adult);
        String baby = act("sound " + spawn("zombie baby 16 64 0") + " minecraft:entity.zombie.hurt");
        assertTrue(baby.contains("[sound] mobvoice:recorded_voice streamed volume 0.50 at (16.00, 64.00, 0.00), 0.25s"), baby);
        ClientAudioStore.save(new ResourceLocation("creeper"), false, MobSoundAction.custom("explode", "Explode"), pcm(0.0, 0.5, 0.0));
        String explosion = act("explode " + spawn("creeper 4 64 0"));
        // A client-side creeper explode recording does not replace the explosion, which plays
        // vanilla at volume 4.00 with nothing streamed.
        assertTrue(explosion.contains("[sound] minecraft:entity.generic.explode volume 4.00"), explosion);
        assertFalse(explosion.contains("streamed"));
    }

    @Test
    void serverSentMobSoundPlaysThatMobsRecordingAtItsPosition() throws Exception {
        MobSoundAction ambient = new MobSoundAction("ambient", "Ambient", new ResourceLocation("entity.cow.ambient"));
        ClientAudioStore.save(COW, false, ambient, pcm(0.0, 0.75, 0.0));
        // The cow is created on the server and placed by hand; the client learns of the sound only
        // through the packet.
        LivingEntity cow = EntityType.COW.create(Minecraft.m_91087_().server.level);
        cow.setPos(0.0D, 64.0D, 16.0D);
        MobVoiceNetwork.sendToTracking(cow, MobSoundPacket.from(cow, ambient));
        String played = act("tick");
        // The take plays at the cow's x and z, 0.70 above its feet at 64, for its 0.75 s, at 0.50
        // as for the zombie at 16 blocks.
        assertTrue(played.contains("[sound] mobvoice:recorded_voice streamed volume 0.50 at (0.00, 64.70, 16.00), 0.75s"), played);
    }

    @Test
    void previewPlaysATakeUnattenuatedFromItsFile() throws Exception {
        String played = printedBy(() -> {
            // preview plays at volume 1.00 at the origin with no distance falloff, and leaves its
            // take in _preview.wav under a mobvoice folder.
            ClientAudioStore.preview(pcm(0.0, 0.4, 0.0));
            return null;
        });
        assertTrue(played.contains("[sound] mobvoice:recorded_voice streamed volume 1.00 at (0.00, 0.00, 0.00), 0.40s"), played);
        assertTrue(Files.isRegularFile(Minecraft.m_91087_().server.m_129843_(LevelResource.f_78182_).resolve("mobvoice/_preview.wav")));
    }

    @Test
    void screenJoinsVoiceChatChunksInIndexOrderAndDropsAnInterruptedUpload() throws Exception {
        act("use " + spawn("cow 60 64 0"));
        UUID upload = UUID.randomUUID();
        byte[] first = pcm(0.5, 0.5, 0.0);
        byte[] second = pcm(0.0, 0.3, 0.5);
        // Chunk 1 arrives first; the chunk with another upload id then interrupts, dropping it, so
        // chunk 0 alone leaves the take unfinished.
        MobVoiceRecorderScreen.acceptVoicechatRecordingChunk(upload, 1, 2, second);
        MobVoiceRecorderScreen.acceptVoicechatRecordingChunk(UUID.randomUUID(), 0, 2, first);
        MobVoiceRecorderScreen.acceptVoicechatRecordingChunk(upload, 0, 2, first);
        // Index 2 is out of range for a total of 2 and is ignored without dropping chunk 0, since
        // the late chunk 1 then finishes the take.
        MobVoiceRecorderScreen.acceptVoicechatRecordingChunk(upload, 2, 2, second);
        assertEquals("", selectedAndStatus("Cow").get(1));
        MobVoiceRecorderScreen.acceptVoicechatRecordingChunk(upload, 1, 2, second);
        assertEquals("Done 0.9s", selectedAndStatus("Cow").get(1));
    }

    @Test
    void clientStoreReadsAdultsFromTheFlatLayoutAndBabiesOnlyFromTheirFolder() throws Exception {
        ResourceLocation giant = new ResourceLocation("giant");
        MobSoundAction death = MobSoundAction.custom("death", "Death");
        ClientAudioStore.save(giant, false, death, pcm(0.0, 0.2, 0.0));
        // file returns the take's path in the adult folder; two parents up is the mob folder,
        // where the flat layout keeps death.wav.
        Path adult = ClientAudioStore.file(giant, death);
        Path flat = adult.getParent().getParent().resolve("death.wav");
        Files.move(adult, flat);
        assertTrue(ClientAudioStore.exists(giant, false, death));
        assertFalse(ClientAudioStore.exists(giant, true, death));
        // 0.2 s at 48,000 frames a second and two bytes a frame gives 19,200 bytes; the baby read
        // finds nothing and returns an empty array.
        assertEquals(19200, ClientAudioStore.readPcm(giant, false, death).length);
        assertEquals(0, ClientAudioStore.readPcm(giant, true, death).length);
        assertTrue(ClientAudioStore.delete(giant, false, death));
        // Deleting the adult take removes the flat-layout file.
        assertFalse(Files.exists(flat));
    }
}
