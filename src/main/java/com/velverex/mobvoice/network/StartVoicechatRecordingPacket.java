/*
 * Empty request that starts voice chat capture for the player who sent it; with no fields, encode
 * writes nothing and decode just builds a fresh instance.
 */
package com.velverex.mobvoice.network;

import com.velverex.mobvoice.VoicechatMicCapture;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record StartVoicechatRecordingPacket() {
    public static void encode(StartVoicechatRecordingPacket packet, FriendlyByteBuf buffer) {
    }

    public static StartVoicechatRecordingPacket decode(FriendlyByteBuf buffer) {
        return new StartVoicechatRecordingPacket();
    }

    public static void handle(StartVoicechatRecordingPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The capture starts on the main server thread, and a packet without a sending player is
        // ignored.
        context.enqueueWork(() -> {
            if (context.getSender() != null) {
                VoicechatMicCapture.start(context.getSender());
            }
        });
        context.setPacketHandled(true);
    }
}
