/*
 * Empty request that ends the sending player's voice chat capture and sends the captured audio
 * back to that same player; encode writes nothing and decode builds a fresh instance.
 */
package com.velverex.mobvoice.network;

import com.velverex.mobvoice.VoicechatMicCapture;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record StopVoicechatRecordingPacket() {
    public static void encode(StopVoicechatRecordingPacket packet, FriendlyByteBuf buffer) {
    }

    public static StopVoicechatRecordingPacket decode(FriendlyByteBuf buffer) {
        return new StopVoicechatRecordingPacket();
    }

    // Always answers, with no audio when nothing was captured, so the client can fall back to its microphone
    public static void handle(StopVoicechatRecordingPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() != null) {
                // Stop runs first and its bytes, empty or not, go straight into the reply, all on
                // the main server thread; a packet without a sender gets no reply.
                MobVoiceNetwork.sendVoicechatRecording(context.getSender(), VoicechatMicCapture.stop(context.getSender()));
            }
        });
        context.setPacketHandled(true);
    }
}
