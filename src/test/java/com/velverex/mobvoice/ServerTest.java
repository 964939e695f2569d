/*
 * Connects the client to a server at localhost:25565 and checks the shared path: a saved take is
 * written on the client under a folder for that server and sent byte for byte to the server's
 * world, the record button deletes a saved take on both sides, and the server plays its saved
 * recordings at the mob through voice chat while the client's own recordings replace nothing.
 */
package com.velverex.mobvoice;

import static com.velverex.mobvoice.TestGame.RECORD;
import static com.velverex.mobvoice.TestGame.SAVE;
import static com.velverex.mobvoice.TestGame.act;
import static com.velverex.mobvoice.TestGame.dir;
import static com.velverex.mobvoice.TestGame.pcm;
import static com.velverex.mobvoice.TestGame.row;
import static com.velverex.mobvoice.TestGame.screenTexts;
import static com.velverex.mobvoice.TestGame.selectedAndStatus;
import static com.velverex.mobvoice.TestGame.spawn;
import static com.velverex.mobvoice.TestGame.wav;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velverex.mobvoice.client.ClientAudioStore;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The client plays on a server, whose world lies apart from the client's recordings
class ServerTest {
    private static final ResourceLocation ZOMBIE = new ResourceLocation("zombie");
    private static MinecraftServer server;
    private static Path serverRoot;

    @BeforeAll
    static void startGame() throws Exception {
        TestGame.start("--server", "localhost:25565");
        server = Minecraft.m_91087_().server;
        // All server-side recordings are checked under this folder of the server world.
        serverRoot = dir.resolve("server/world/mobvoice");
    }

    @BeforeEach
    void closeScreen() throws Exception {
        // Closing any screen left open lets each test start from the world.
        if (Minecraft.m_91087_().screen != null) {
            act("esc");
        }
    }

    @Test
    void saveWritesTheTakeOnTheClientAndUploadsItToTheServer() throws Exception {
        String zombie = spawn("zombie 10 64 0");
        // Row 2 is Hurt, after Ambient and Death; the take is recorded, stopped, given a tick to
        // arrive, then saved.
        act("use " + zombie, row(2), RECORD, "speak " + wav(0.2, 1.0, 0.3), RECORD, "tick", SAVE);
        assertEquals(List.of("Hurt", "Saved Hurt"), selectedAndStatus("Zombie"));
        // The colon of localhost:25565 becomes an underscore in the per-server folder.
        Path client = dir.resolve("config/mobvoice/servers/localhost_25565/minecraft_zombie/adult/hurt.wav");
        Path uploaded = serverRoot.resolve("minecraft_zombie/adult/hurt.wav");
        assertTrue(Files.size(client) > 100_000);
        assertArrayEquals(Files.readAllBytes(client), Files.readAllBytes(uploaded));
        // With the server copy gone, saving again without recording uploads the client file once
        // more.
        Files.delete(uploaded);
        act("esc", "use " + zombie, row(2), SAVE);
        assertArrayEquals(Files.readAllBytes(client), Files.readAllBytes(uploaded));
        // Death has no take, so saving it only reports "Record first".
        act(row(1), SAVE);
        assertEquals(List.of("Death", "Record first"), selectedAndStatus("Zombie"));
    }

    @Test
    void recordButtonDeletesTheSavedRecordingOnBothSidesWithTheFlatLayoutFile() throws Exception {
        ResourceLocation cow = new ResourceLocation("cow");
        MobSoundAction step = new MobSoundAction("step", "Step", new ResourceLocation("entity.cow.step"));
        ClientAudioStore.save(cow, false, step, pcm(0.0, 0.2, 0.0));
        ServerAudioStore.save(server, cow, false, step, pcm(0.0, 0.2, 0.0));
        Path adult = serverRoot.resolve("minecraft_cow/adult/step.wav");
        Path flat = serverRoot.resolve("minecraft_cow/step.wav");
        // A copy in the flat layout, straight under minecraft_cow, checks that deletion removes
        // that file too.
        Files.copy(adult, flat);
        // Row 3 is Step, and the screen marks it Saved.
        act("use " + spawn("cow 12 64 0"), row(3));
        assertTrue(screenTexts(new BufferedImage(480, 270, BufferedImage.TYPE_INT_ARGB)).contains("Saved"));
        // On an action with a saved recording, RECORD deletes it from the client and both server
        // layouts instead of recording.
        act(RECORD);
        assertEquals(List.of("Step", "Deleted Step"), selectedAndStatus("Cow"));
        assertFalse(ClientAudioStore.exists(cow, false, step));
        assertFalse(Files.exists(adult));
        assertFalse(Files.exists(flat));
    }

    @Test
    void serverPlaysSavedRecordingsAtTheMobAndMutesTheOriginal() throws Exception {
        MobSoundAction hurt = new MobSoundAction("hurt", "Hurt", new ResourceLocation("entity.zombie.hurt"));
        MobSoundAction death = new MobSoundAction("death", "Death", new ResourceLocation("entity.zombie.death"));
        MobSoundAction step = new MobSoundAction("step", "Step", new ResourceLocation("entity.zombie.step"));
        ServerAudioStore.save(server, ZOMBIE, true, hurt, pcm(0.0, 0.5, 0.0));
        ServerAudioStore.save(server, ZOMBIE, false, death, pcm(0.0, 0.25, 0.0));
        // The adult death take is moved into the flat layout to check the server still finds it.
        Files.move(serverRoot.resolve("minecraft_zombie/adult/death.wav"), serverRoot.resolve("minecraft_zombie/death.wav"));
        // This recording exists only on the client.
        ClientAudioStore.save(ZOMBIE, false, step, pcm(0.0, 0.25, 0.0));
        String adult = spawn("zombie 20 64 0");
        String baby = act("sound " + spawn("zombie baby 20 64 8") + " minecraft:entity.zombie.hurt");
        // 0.5 s at 48,000 samples a second gives 24,000 samples, and no [sound] line means the
        // vanilla hurt was muted.
        assertTrue(baby.contains("[voicechat] Playing mobvoice audio at minecraft:zombie (20.00, 64.00, 8.00): 24000 samples"), baby);
        assertFalse(baby.contains("[sound]"));
        String flat = act("sound " + adult + " minecraft:entity.zombie.death");
        // The flat-layout adult death plays: 0.25 s gives 12,000 samples.
        assertTrue(flat.contains("[voicechat] Playing mobvoice audio at minecraft:zombie (20.00, 64.00, 0.00): 12000 samples"), flat);
        // On a server the client's own recording replaces nothing
        String unrecorded = act("sound " + adult + " minecraft:entity.zombie.step");
        // The vanilla step plays at full volume with nothing from voice chat or streaming.
        assertTrue(unrecorded.contains("[sound] minecraft:entity.zombie.step volume 1.00"), unrecorded);
        assertFalse(unrecorded.contains("[voicechat]") || unrecorded.contains("streamed"));
    }

    @Test
    void explodingCreeperPlaysItsExplodeRecording() throws Exception {
        ServerAudioStore.save(server, new ResourceLocation("creeper"), false, MobSoundAction.custom("explode", "Explode"), pcm(0.0, 0.5, 0.0));
        String explosion = act("explode " + spawn("creeper 30 64 0"));
        // The explode recording plays at the creeper through voice chat, and the vanilla explosion
        // still sounds alongside it.
        assertTrue(explosion.contains("[voicechat] Playing mobvoice audio at minecraft:creeper (30.00, 64.00, 0.00): 24000 samples"), explosion);
        assertTrue(explosion.contains("[sound] minecraft:entity.generic.explode"));
    }
}
