package com.velverex.mobvoice;

import com.velverex.mobvoice.client.ClientAudioStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;

/**
 * The stand-in game with the mod, started once per test class in a new game folder, driven by the launcher's
 * actions. What the game prints is kept so that tests can read the sounds it played.
 */
final class TestGame {
    // The recorder screen at the launcher's 480x270: row centres, the record, play and save buttons
    static final int ROW_X = 160;
    static final String RECORD = "click 269 190";
    static final String PLAY = "click 369 190";
    static final String SAVE = "click 321 239";
    static Path dir;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static String start(String... options) throws Exception {
        dir = Files.createTempDirectory("mobvoice");
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                OUT.write(b);
                console.write(b);
            }
        }, true));
        Main.start(Stream.concat(Stream.of("--gameDir", dir.toString()), Stream.of(options)).toArray(String[]::new));
        return OUT.toString();
    }

    // Runs the actions and returns what the game printed meanwhile
    static String act(String... actions) throws Exception {
        return printedBy(() -> {
            for (String action : actions) {
                Main.act(action);
            }
            return null;
        });
    }

    static String printedBy(Callable<?> work) throws Exception {
        OUT.reset();
        work.call();
        return OUT.toString();
    }

    // Spawns a mob and gives its number
    static String spawn(String arguments) throws Exception {
        Matcher matcher = Pattern.compile("Spawned mob (\\d+)").matcher(act("spawn " + arguments));
        matcher.find();
        return matcher.group(1);
    }

    static String row(int index) {
        return "click " + ROW_X + " " + (51 + 28 * index);
    }

    // Paints the open screen and gives the text it drew
    static List<String> screenTexts(BufferedImage image) {
        GuiGraphics graphics = new GuiGraphics(image);
        Minecraft.m_91087_().screen.m_88315_(graphics, 0, 0, 0.0F);
        return graphics.texts;
    }

    // The selected action and the status line, drawn after the mob's name
    static List<String> selectedAndStatus(String mobName) {
        List<String> texts = screenTexts(new BufferedImage(480, 270, BufferedImage.TYPE_INT_ARGB));
        int name = texts.indexOf(mobName);
        return texts.subList(name + 1, name + 3);
    }

    // 48 kHz mono PCM: silence, a loud tone, silence (seconds)
    static byte[] pcm(double lead, double tone, double tail) {
        int start = (int) (lead * 48000);
        int end = start + (int) (tone * 48000);
        byte[] pcm = new byte[2 * (end + (int) (tail * 48000))];
        for (int i = start; i < end; i++) {
            short sample = (short) (12000 * Math.sin(2 * Math.PI * 220 * i / 48000.0));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    static Path wav(double lead, double tone, double tail) throws Exception {
        byte[] pcm = pcm(lead, tone, tail);
        Path file = Files.createTempFile(dir, "voice", ".wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), ClientAudioStore.FORMAT, pcm.length / 2), AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }
}
