// Stand-in for the voice chat mod itself: loads plugins and turns a player's speech into microphone packets.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public final class Voicechat {
    private static final int RATE = 48000;
    private static final int FRAME = 960;
    private static final Map<Class<?>, List<Consumer<Object>>> HANDLERS = new HashMap<>();
    private static final VoicechatApi API = Decoder::new;
    private static final EventRegistration REGISTRATION = new EventRegistration() {
        @Override
        public <T> void registerEvent(Class<T> eventClass, Consumer<T> handler) {
            HANDLERS.computeIfAbsent(eventClass, c -> new ArrayList<>()).add(e -> handler.accept(eventClass.cast(e)));
        }
    };
    private static boolean loaded;

    private Voicechat() {
    }

    /**
     * Takes the plugin classes directly, each built through its public no-argument constructor,
     * whereas the real mod finds plugins itself by scanning for the ForgeVoicechatPlugin
     * annotation.
     */
    public static synchronized void load(List<Class<?>> pluginClasses) {
        for (Class<?> type : pluginClasses) {
            VoicechatPlugin plugin;
            try {
                plugin = type.asSubclass(VoicechatPlugin.class).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create voice chat plugin " + type.getName(), e);
            }
            plugin.initialize(API);
            plugin.registerEvents(REGISTRATION);
            loaded = true;
            System.out.println("[voicechat] Loaded plugin " + plugin.getPluginId() + " (" + type.getName() + ")");
        }
    }

    // pcm: 48 kHz mono 16-bit signed little-endian, sent as 20 ms Opus packets
    public static synchronized void speak(net.minecraft.server.level.ServerPlayer player, byte[] pcm) {
        // Speech is dropped silently until load has created at least one plugin.
        if (!loaded) {
            return;
        }
        ServerPlayer sender = new Player(player.m_20148_(), player);
        VoicechatConnection connection = () -> sender;
        List<Consumer<Object>> handlers = HANDLERS.getOrDefault(MicrophonePacketEvent.class, List.of());
        try {
            OpusEncoder encoder = new OpusEncoder(RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            int samples = pcm.length / 2;
            for (int start = 0; start < samples; start += FRAME) {
                short[] frame = new short[FRAME];
                // A short last frame is padded with silence: 1000 samples give two packets, the
                // second holding 40 samples and 920 zeros.
                for (int i = 0; i < FRAME && start + i < samples; i++) {
                    int b = (start + i) * 2;
                    frame[i] = (short) ((pcm[b + 1] << 8) | (pcm[b] & 0xff));
                }
                byte[] packet = new byte[1276];
                byte[] opus = Arrays.copyOf(packet, encoder.encode(frame, 0, FRAME, packet, 0, packet.length));
                MicrophonePacketEvent event = new Packet(connection, () -> opus);
                handlers.forEach(h -> h.accept(event));
            }
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    private record Player(UUID getUuid, Object getPlayer) implements ServerPlayer {
    }

    private record Packet(VoicechatConnection getSenderConnection, MicrophonePacket getPacket) implements MicrophonePacketEvent {
    }

    private static final class Decoder implements OpusDecoder {
        private final io.github.jaredmdobson.concentus.OpusDecoder decoder;
        private boolean closed;

        private Decoder() {
            try {
                decoder = new io.github.jaredmdobson.concentus.OpusDecoder(RATE, 1);
            } catch (OpusException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public synchronized short[] decode(byte[] opus) {
            if (closed) {
                throw new IllegalStateException("Decoder is closed");
            }
            short[] out = new short[RATE * 120 / 1000];
            try {
                return Arrays.copyOf(out, decoder.decode(opus, 0, opus.length, out, 0, out.length, false));
            } catch (OpusException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public synchronized boolean isClosed() {
            return closed;
        }

        @Override
        public synchronized void close() {
            closed = true;
        }
    }
}
