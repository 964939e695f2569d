/*
 * One slice of a recording uploaded from client to server. Each slice carries the target entity
 * type, baby flag and action, plus the upload id, its index and the total.
 * MobVoiceNetwork.uploadRecording creates these, and encode and decode keep one field order.
 * handle passes each slice to ServerAudioStore.acceptChunk on the server's work queue, along with
 * the sender's f_8924_.
 */
package com.velverex.mobvoice.network;

import com.velverex.mobvoice.MobSoundAction;
import com.velverex.mobvoice.MobVoiceMod;
import com.velverex.mobvoice.ServerAudioStore;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

public record UploadRecordingChunkPacket(
    ResourceLocation entityType,
    boolean baby,
    MobSoundAction action,
    UUID uploadId,
    int index,
    int total,
    byte[] bytes
) {
    public static void encode(UploadRecordingChunkPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130085_(packet.entityType);
        buffer.writeBoolean(packet.baby);
        buffer.m_130070_(packet.action.id());
        buffer.m_130070_(packet.action.label());
        // vanillaSound may be null, so a flag tells decode whether a location follows.
        buffer.writeBoolean(packet.action.vanillaSound() != null);
        if (packet.action.vanillaSound() != null) {
            buffer.m_130085_(packet.action.vanillaSound());
        }
        // The upload id, index and total come after the optional location, so decode reaches them
        // only after reading the flag and, if it is set, the location.
        buffer.m_130077_(packet.uploadId);
        buffer.m_130130_(packet.index);
        buffer.m_130130_(packet.total);
        buffer.m_130087_(packet.bytes);
    }

    public static UploadRecordingChunkPacket decode(FriendlyByteBuf buffer) {
        ResourceLocation entityType = buffer.m_130281_();
        boolean baby = buffer.readBoolean();
        String id = buffer.m_130277_();
        String label = buffer.m_130277_();
        ResourceLocation sound = buffer.readBoolean() ? buffer.m_130281_() : null;
        UUID uploadId = buffer.m_130259_();
        int index = buffer.m_130242_();
        int total = buffer.m_130242_();
        // The 32768 passed here is the bound that MobVoiceNetwork's 28672-byte chunks stay
        // beneath.
        byte[] bytes = buffer.m_130101_(32_768);
        return new UploadRecordingChunkPacket(entityType, baby, new MobSoundAction(id, label, sound), uploadId, index, total, bytes);
    }

    public static void handle(UploadRecordingChunkPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Without a player sender there is no server context to store the chunk under, so the
            // slice is dropped.
            if (context.getSender() == null) {
                return;
            }
            // Any exception from acceptChunk is logged, so the queued task ends normally and the
            // packet is still marked handled.
            try {
                ServerAudioStore.acceptChunk(
                    context.getSender().f_8924_,
                    packet.entityType(),
                    packet.baby(),
                    packet.action(),
                    packet.uploadId(),
                    packet.index(),
                    packet.total(),
                    packet.bytes()
                );
            } catch (Exception exception) {
                MobVoiceMod.LOGGER.warn("Failed to receive mob voice recording upload", exception);
            }
        });
        context.setPacketHandled(true);
    }
}
