/*
 * Carries a client's request to remove one stored recording, identified by entity type, baby flag
 * and sound action. encode and decode write and read the fields in one fixed order. handle runs
 * the removal on the server's work queue and passes the sender's f_8924_ to
 * ServerAudioStore.delete.
 */
package com.velverex.mobvoice.network;

import com.velverex.mobvoice.MobSoundAction;
import com.velverex.mobvoice.MobVoiceMod;
import com.velverex.mobvoice.ServerAudioStore;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

public record DeleteRecordingPacket(ResourceLocation entityType, boolean baby, MobSoundAction action) {
    /**
     * The action's vanillaSound may be null, so a boolean flag goes first and the location is
     * written only when the flag is true; decode reads the same flag to decide whether to read it.
     */
    public static void encode(DeleteRecordingPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130085_(packet.entityType);
        buffer.writeBoolean(packet.baby);
        buffer.m_130070_(packet.action.id());
        buffer.m_130070_(packet.action.label());
        buffer.writeBoolean(packet.action.vanillaSound() != null);
        if (packet.action.vanillaSound() != null) {
            buffer.m_130085_(packet.action.vanillaSound());
        }
    }

    public static DeleteRecordingPacket decode(FriendlyByteBuf buffer) {
        ResourceLocation entityType = buffer.m_130281_();
        boolean baby = buffer.readBoolean();
        String id = buffer.m_130277_();
        String label = buffer.m_130277_();
        ResourceLocation sound = buffer.readBoolean() ? buffer.m_130281_() : null;
        return new DeleteRecordingPacket(entityType, baby, new MobSoundAction(id, label, sound));
    }

    public static void handle(DeleteRecordingPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // A null sender means the packet did not arrive from a player connection, so there is
            // nothing to delete on behalf of anyone.
            if (context.getSender() == null) {
                return;
            }
            // Failures inside the store are logged rather than thrown, so the queued task still
            // finishes.
            try {
                ServerAudioStore.delete(
                    context.getSender().f_8924_,
                    packet.entityType(),
                    packet.baby(),
                    packet.action()
                );
            } catch (Exception exception) {
                MobVoiceMod.LOGGER.warn("Failed to delete mob voice recording on server", exception);
            }
        });
        context.setPacketHandled(true);
    }
}
