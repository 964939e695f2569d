/*
 * One slice of a voice chat capture, sent from the server to a single player and built by
 * MobVoiceNetwork.sendVoicechatRecording. Fields are written and read in the same order. handle
 * queues each slice for MobVoiceRecorderScreen.acceptVoicechatRecordingChunk through a method
 * marked client-only.
 */
package com.velverex.mobvoice.network;

import com.velverex.mobvoice.client.MobVoiceRecorderScreen;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public record VoicechatRecordingChunkPacket(UUID uploadId, int index, int total, byte[] bytes) {
    public static void encode(VoicechatRecordingChunkPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.uploadId);
        buffer.m_130130_(packet.index);
        buffer.m_130130_(packet.total);
        buffer.m_130087_(packet.bytes);
    }

    public static VoicechatRecordingChunkPacket decode(FriendlyByteBuf buffer) {
        // Arguments are evaluated left to right, matching encode: upload id, index, total, then a
        // byte array of at most 32768 bytes.
        return new VoicechatRecordingChunkPacket(
            buffer.m_130259_(),
            buffer.m_130242_(),
            buffer.m_130242_(),
            buffer.m_130101_(32_768)
        );
    }

    public static void handle(VoicechatRecordingChunkPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> handleClient(packet));
        context.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(VoicechatRecordingChunkPacket packet) {
        MobVoiceRecorderScreen.acceptVoicechatRecordingChunk(
            packet.uploadId(),
            packet.index(),
            packet.total(),
            packet.bytes()
        );
    }
}
