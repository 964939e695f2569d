/*
 * Registers as a voice chat API plugin to capture a player's microphone on the server between
 * start and stop. While a capture is open, each microphone packet from that player is decoded from
 * Opus with its own decoder and appended as 16-bit little-endian PCM up to MAX_SAMPLES. The
 * packet's loudness is then sent back to the player through MobVoiceNetwork. stop closes the
 * decoder and returns the captured bytes, laid out like ServerAudioStore.FORMAT.
 */
package com.velverex.mobvoice;

import com.velverex.mobvoice.network.MobVoiceNetwork;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

@ForgeVoicechatPlugin
public class VoicechatMicCapture implements VoicechatPlugin {
    /**
     * 480000 samples come to 960000 PCM bytes; once reached, later packets add nothing and report
     * a level of 0.
     */
    private static final int MAX_SAMPLES = 480000;
    private static final Map<UUID, Capture> CAPTURES = new HashMap<>();
    /**
     * Set when the voice chat API calls initialize; until then, start refuses to begin a capture.
     */
    private static VoicechatApi api;

    @Override
    public String getPluginId() {
        return "mobvoice";
    }

    @Override
    public void initialize(VoicechatApi api) {
        VoicechatMicCapture.api = api;
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, VoicechatMicCapture::onMicrophonePacket);
    }

    public static synchronized boolean start(ServerPlayer player) {
        if (api == null) {
            return false;
        }
        // Any capture already open for this player is closed and thrown away first, so a restart
        // begins empty.
        stop(player);
        CAPTURES.put(player.m_20148_(), new Capture(api.createDecoder()));
        return true;
    }

    public static synchronized byte[] stop(ServerPlayer player) {
        Capture capture = CAPTURES.remove(player.m_20148_());
        if (capture == null) {
            // No open capture yields an empty array rather than null.
            return new byte[0];
        }
        capture.close();
        return capture.toPcmBytes();
    }

    /**
     * Static synchronized like start and stop, so a packet cannot append to a capture while it is
     * being removed.
     */
    private static synchronized void onMicrophonePacket(MicrophonePacketEvent event) {
        if (event.getSenderConnection() == null || event.getSenderConnection().getPlayer() == null) {
            return;
        }
        UUID playerId = event.getSenderConnection().getPlayer().getUuid();
        Capture capture = CAPTURES.get(playerId);
        if (capture == null) {
            return;
        }
        short[] samples = capture.decode(event.getPacket().getOpusEncodedData());
        // The level is still sent after an empty or failed decode, as 0.
        float level = capture.append(samples);
        Object player = event.getSenderConnection().getPlayer().getPlayer();
        if (player instanceof ServerPlayer serverPlayer) {
            MobVoiceNetwork.sendVoicechatRecordingLevel(serverPlayer, level);
        }
    }

    private static class Capture {
        private final OpusDecoder decoder;
        private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        private int samples;

        private Capture(OpusDecoder decoder) {
            this.decoder = decoder;
        }

        private short[] decode(byte[] opus) {
            try {
                return decoder.decode(opus);
            } catch (Exception ignored) {
                return new short[0];
            }
        }

        // Stores samples as 16-bit little-endian PCM up to the cap and returns a boosted RMS level
        private float append(short[] decoded) {
            int remaining = MAX_SAMPLES - samples;
            // With 479000 samples stored and 1920 decoded, only 1000 are written.
            int length = Math.min(decoded.length, Math.max(0, remaining));
            long sum = 0L;
            for (int i = 0; i < length; i++) {
                short sample = decoded[i];
                pcm.write(sample & 0xff);
                pcm.write((sample >> 8) & 0xff);
                sum += (long) sample * sample;
            }
            samples += length;
            if (length <= 0) {
                return 0.0F;
            }
            double rms = Math.sqrt((double) sum / length) / 32768.0D;
            // An RMS of 0.05 shows as 0.4, and anything from 0.125 up shows as 1.
            return (float) Math.min(1.0D, rms * 8.0D);
        }

        private byte[] toPcmBytes() {
            return pcm.toByteArray();
        }

        private void close() {
            // Skips a decoder that is already closed, so a second close call does nothing.
            if (!decoder.isClosed()) {
                decoder.close();
            }
        }
    }
}
