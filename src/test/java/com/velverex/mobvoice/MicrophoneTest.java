/*
 * Boots the game with voice chat off and checks the local microphone path: a take recorded on a
 * cow lands on the screen, the configured device name is matched loosely against a mixer, and
 * audio captured in another format is converted back to the store format. Private members of
 * MicrophoneRecorder are reached by reflection.
 */
package com.velverex.mobvoice;

import static com.velverex.mobvoice.TestGame.RECORD;
import static com.velverex.mobvoice.TestGame.act;
import static com.velverex.mobvoice.TestGame.pcm;
import static com.velverex.mobvoice.TestGame.selectedAndStatus;
import static com.velverex.mobvoice.TestGame.spawn;
import static com.velverex.mobvoice.TestGame.wav;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velverex.mobvoice.client.MicrophoneRecorder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Without voice chat the server sends back no audio and the take comes from the local microphone
class MicrophoneTest {
    @BeforeAll
    static void startGame() throws Exception {
        // Boot output holding no voice chat lines shows the plugin did not load.
        assertFalse(TestGame.start("--no-voicechat").contains("[voicechat]"));
    }

    @Test
    void takeComesFromTheLocalMicrophoneWithoutVoiceChat() throws Exception {
        // The cow's screen opens on Ambient; RECORD is pressed once to start and once to stop, and
        // the tick lets the take arrive before the status is read.
        act("use " + spawn("cow"), RECORD, "speak " + wav(0.3, 1.0, 0.3), RECORD, "tick");
        assertEquals(List.of("Ambient", "Done 1.1s"), selectedAndStatus("Cow"));
    }

    @Test
    void configuredMicrophoneMatchesByNormalizedNameEitherWay() throws Exception {
        Mixer.Info microphone = Arrays.stream(AudioSystem.getMixerInfo()).filter(info -> info.getName().equals("Stand-in Microphone")).findFirst().orElseThrow();
        Method matches = MicrophoneRecorder.class.getDeclaredMethod("matchesConfiguredMicrophone", Mixer.Info.class, String.class);
        matches.setAccessible(true);
        // A name that contains the device name, one differing only in case, brackets and spacing,
        // and one contained in it all match.
        for (String configured : List.of("OpenAL Soft on Stand-in Microphone", "[stand-in   MICROPHONE]", "microphone")) {
            assertTrue((boolean) matches.invoke(null, microphone, configured), configured);
        }
        // An unrelated device and a blank setting must not match.
        for (String configured : List.of("USB Headset", " ")) {
            assertFalse((boolean) matches.invoke(null, microphone, configured), configured);
        }
    }

    @Test
    void captureInAnotherFormatIsConvertedToTheStoreFormat() throws Exception {
        AudioFormat captureFormat = new AudioFormat(22_050, 16, 1, true, false);
        byte[] captured;
        // The source is one second at the store format, 48,000 frames, which is then resampled
        // down to 22,050 Hz, 16-bit mono.
        try (AudioInputStream source = new AudioInputStream(new ByteArrayInputStream(pcm(0.0, 1.0, 0.0)), ServerAudioStore.FORMAT, 48_000)) {
            captured = AudioSystem.getAudioInputStream(captureFormat, source).readAllBytes();
        }
        MicrophoneRecorder recorder = new MicrophoneRecorder();
        set(recorder, "captureFormat", captureFormat);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(captured);
        set(recorder, "buffer", buffer);
        // Converted back, one second should again be 96,000 bytes, 48,000 frames of two bytes; the
        // 200-byte slack allows for resampling rounding.
        assertEquals(96_000, recorder.getPcm().length, 200);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the target's own class, so inherited fields are not
        // found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
