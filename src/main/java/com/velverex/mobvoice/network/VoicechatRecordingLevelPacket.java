/*
 * Carries one float, the voice chat capture level, written and read as four bytes, and passes it
 * to the recorder screen on the client's main thread.
 */
package com.velverex.mobvoice.network;

import com.velverex.mobvoice.client.MobVoiceRecorderScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public record VoicechatRecordingLevelPacket(float level) {
    public static void encode(VoicechatRecordingLevelPacket packet, FriendlyByteBuf buffer) {
        buffer.writeFloat(packet.level);
    }

    public static VoicechatRecordingLevelPacket decode(FriendlyByteBuf buffer) {
        return new VoicechatRecordingLevelPacket(buffer.readFloat());
    }

    public static void handle(VoicechatRecordingLevelPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> handleClient(packet));
        context.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(VoicechatRecordingLevelPacket packet) {
        MobVoiceRecorderScreen.updateVoicechatRecordingLevel(packet.level());
    }
}
