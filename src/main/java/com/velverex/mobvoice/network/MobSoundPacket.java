/*
 * Tells clients to play a mob's voice for an action at a point in the world. from builds the
 * packet from a living entity, and encode and decode mirror each other field for field. handle
 * queues playback, which reaches MobVoiceClient.playMobVoice only through a method marked
 * client-only.
 */
package com.velverex.mobvoice.network;

import com.velverex.mobvoice.MobSoundAction;
import com.velverex.mobvoice.client.MobVoiceClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public record MobSoundPacket(ResourceLocation entityType, MobSoundAction action, double x, double y, double z) {
    public static MobSoundPacket from(LivingEntity entity, MobSoundAction action) {
        // The type is sent as its ForgeRegistries key, so the receiver gets a ResourceLocation
        // rather than an entity object.
        ResourceLocation entityType = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return new MobSoundPacket(
            entityType,
            action,
            entity.m_20185_(),
            entity.m_20186_() + entity.m_20206_() * 0.5,
            entity.m_20189_()
        );
    }

    public static void encode(MobSoundPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130085_(packet.entityType);
        buffer.m_130070_(packet.action.id());
        buffer.m_130070_(packet.action.label());
        // The three coordinates follow the optional sound location, so decode must read the flag,
        // and the location when the flag is set, before the doubles, or the positions would be
        // read from the wrong bytes.
        buffer.writeBoolean(packet.action.vanillaSound() != null);
        if (packet.action.vanillaSound() != null) {
            buffer.m_130085_(packet.action.vanillaSound());
        }
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
    }

    public static MobSoundPacket decode(FriendlyByteBuf buffer) {
        ResourceLocation entityType = buffer.m_130281_();
        String id = buffer.m_130277_();
        String label = buffer.m_130277_();
        ResourceLocation sound = buffer.readBoolean() ? buffer.m_130281_() : null;
        // Java evaluates arguments left to right, so the three readDouble calls return x, y and z
        // in the order encode wrote them.
        return new MobSoundPacket(
            entityType,
            new MobSoundAction(id, label, sound),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble()
        );
    }

    public static void handle(MobSoundPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> handleClient(packet));
        context.setPacketHandled(true);
    }

    /**
     * Keeping the MobVoiceClient call in this separate client-only method means handle itself
     * contains no direct reference to it.
     */
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(MobSoundPacket packet) {
        MobVoiceClient.playMobVoice(
            packet.entityType(),
            packet.action(),
            packet.x(),
            packet.y(),
            packet.z()
        );
    }
}
