/*
 * Captures microphone audio on a background thread into an in-memory buffer and returns it as PCM
 * in ClientAudioStore's format. start opens a line through openLine, which tries each fallback
 * format first on the device named in the voicechat client properties and then through
 * AudioSystem, and records which format opened. stop ends capture, waits for the thread and
 * returns getPcm. The capture thread and callers share the recording flag, the buffer and the
 * input level, and the flag and level are volatile so each side sees the other's writes. Audio
 * captured at another rate is converted by Java Sound when it is read.
 */
package com.velverex.mobvoice.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Optional;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import net.minecraft.client.Minecraft;

public class MicrophoneRecorder {
    /**
     * Tried in order, starting with ClientAudioStore's own format, so a device that accepts it
     * needs no conversion.
     */
    private static final AudioFormat[] FALLBACK_FORMATS = new AudioFormat[]{
            ClientAudioStore.FORMAT,
            new AudioFormat(44_100, 16, 1, true, false),
            new AudioFormat(22_050, 16, 1, true, false)
    };

    private TargetDataLine line;
    private AudioFormat captureFormat;
    private ByteArrayOutputStream buffer;
    private Thread thread;
    private volatile boolean recording;
    private volatile double level;

    public void start() throws Exception {
        // A second start while recording is ignored.
        if (recording) {
            return;
        }
        // A fresh buffer for each recording, so earlier audio is discarded.
        buffer = new ByteArrayOutputStream();
        line = openLine();
        line.start();
        // Set before the thread starts, or the capture loop would exit at once.
        recording = true;
        thread = new Thread(this::capture, "Mob Voice Microphone Recorder");
        thread.setDaemon(true);
        thread.start();
    }

    public byte[] stop() {
        recording = false;
        if (line != null) {
            // Stopping and closing the line lets a blocked read return, so join can finish.
            line.stop();
            line.close();
        }
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException exception) {
                // Restores the interrupt flag and still returns what was captured.
                Thread.currentThread().interrupt();
            }
        }
        return getPcm();
    }

    public boolean isRecording() {
        return recording;
    }

    public byte[] getPcm() {
        byte[] pcm = buffer == null ? new byte[0] : buffer.toByteArray();
        // A null format means no line was opened; a matching format is returned as is.
        if (captureFormat == null || captureFormat.matches(ClientAudioStore.FORMAT)) {
            return pcm;
        }
        return convertToStoreFormat(pcm);
    }

    public double getLevel() {
        return level;
    }

    private void capture() {
        byte[] data = new byte[2048];
        while (recording && line != null) {
            int read = line.read(data, 0, data.length);
            if (read > 0) {
                buffer.write(data, 0, read);
                // The level reflects only the latest chunk of up to 2048 bytes, about 21 ms at 48
                // kHz mono.
                level = calculateLevel(data, read);
            }
        }
        // Reset so getLevel reads zero after capture ends.
        level = 0.0D;
    }

    private TargetDataLine openLine() throws Exception {
        Exception lastException = null;
        // For each format, the configured device is tried before the default; the first line that
        // opens wins and sets captureFormat.
        for (AudioFormat format : FALLBACK_FORMATS) {
            Optional<TargetDataLine> voicechatLine = openConfiguredVoicechatLine(format);
            if (voicechatLine.isPresent()) {
                captureFormat = format;
                return voicechatLine.get();
            }

            try {
                DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
                TargetDataLine targetLine = AudioSystem.isLineSupported(info)
                        ? (TargetDataLine) AudioSystem.getLine(info)
                        : AudioSystem.getTargetDataLine(format);
                targetLine.open(format);
                captureFormat = format;
                return targetLine;
            } catch (Exception exception) {
                lastException = exception;
            }
        }
        // Rethrows the error from the last format tried.
        throw lastException == null ? new IllegalStateException("No microphone line available") : lastException;
    }

    // Prefers the microphone selected in the voice chat mod's client config
    private Optional<TargetDataLine> openConfiguredVoicechatLine(AudioFormat format) {
        String configuredMicrophone = configuredVoicechatMicrophone().orElse("");
        // A missing config file or an empty microphone entry skips this path.
        if (configuredMicrophone.isBlank()) {
            return Optional.empty();
        }

        DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            // Every matching mixer is tried in turn; any that throws while opening is skipped.
            if (!matchesConfiguredMicrophone(mixerInfo, configuredMicrophone)) {
                continue;
            }
            try {
                Mixer mixer = AudioSystem.getMixer(mixerInfo);
                if (!mixer.isLineSupported(info)) {
                    continue;
                }
                TargetDataLine targetLine = (TargetDataLine) mixer.getLine(info);
                targetLine.open(format);
                return Optional.of(targetLine);
            } catch (Exception ignored) {
            }
        }
        return Optional.empty();
    }

    private static Optional<String> configuredVoicechatMicrophone() {
        Path configPath = Minecraft.m_91087_().f_91069_.toPath()
                .resolve("config")
                .resolve("voicechat")
                .resolve("voicechat-client.properties");
        if (!Files.isRegularFile(configPath)) {
            return Optional.empty();
        }
        try {
            for (String line : Files.readAllLines(configPath)) {
                String trimmed = line.trim();
                // The first microphone= line wins, and its value is trimmed.
                if (trimmed.startsWith("microphone=")) {
                    return Optional.of(trimmed.substring("microphone=".length()).trim());
                }
            }
        } catch (IOException ignored) {
        }
        return Optional.empty();
    }

    private static boolean matchesConfiguredMicrophone(Mixer.Info mixerInfo, String configuredMicrophone) {
        // Strips OpenAL device prefixes, so "OpenAL Soft on Mic (USB)" normalizes to "mic usb" and
        // matches a mixer named "Mic (USB)".
        String configured = normalize(configuredMicrophone)
                .replace("openal soft on ", "")
                .replace("openal on ", "");
        String name = normalize(mixerInfo.getName());
        String description = normalize(mixerInfo.getDescription());
        // Containment is checked in both directions, so a shorter or longer form of the name still
        // matches.
        return !configured.isBlank()
                && (name.contains(configured)
                || configured.contains(name)
                || description.contains(configured)
                || configured.contains(description));
    }

    private static String normalize(String value) {
        return value.toLowerCase(Locale.ROOT)
                .replace("(", " ")
                .replace(")", " ")
                .replace("[", " ")
                .replace("]", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    private byte[] convertToStoreFormat(byte[] pcm) {
        try (AudioInputStream source = new AudioInputStream(new ByteArrayInputStream(pcm), captureFormat, pcm.length / captureFormat.getFrameSize());
             AudioInputStream converted = AudioSystem.getAudioInputStream(ClientAudioStore.FORMAT, source);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] data = new byte[4096];
            int read;
            while ((read = converted.read(data)) >= 0) {
                output.write(data, 0, read);
            }
            return output.toByteArray();
        } catch (Exception ignored) {
            // If conversion fails, the bytes come back unconverted and still in captureFormat.
            return pcm;
        }
    }

    /**
     * RMS of 16-bit little-endian samples, scaled to 0..1 and boosted eightfold; an RMS of 1024
     * gives 1024/32768 = 0.03125, times 8 = 0.25, and any RMS of 4096 or more is capped at 1.
     */
    private static double calculateLevel(byte[] data, int length) {
        long sum = 0L;
        int samples = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            // The high byte keeps its sign when promoted, so the combined value is already signed.
            int sample = (data[i + 1] << 8) | (data[i] & 0xFF);
            sum += (long) sample * sample;
            samples++;
        }
        if (samples <= 0) {
            return 0.0D;
        }
        double rms = Math.sqrt((double) sum / samples) / 32768.0D;
        return Math.min(1.0D, rms * 8.0D);
    }
}
