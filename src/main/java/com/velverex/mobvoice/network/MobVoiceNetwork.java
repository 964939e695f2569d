/*
 * Sets up the mod's single network channel and provides a send helper for each packet it carries.
 * register must run before any helper, because every helper uses the static channel it creates.
 * Packets get discriminator ids in the order they are registered. Large PCM buffers are sent as
 * numbered chunks that share a random upload id: client to server for stored recordings, and
 * server to one player for voice chat captures.
 */
package com.velverex.mobvoice.network;

import com.velverex.mobvoice.MobSoundAction;
import com.velverex.mobvoice.MobVoiceMod;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class MobVoiceNetwork {
    /**
     * Client and server both accept only this exact string, so peers that report a different
     * version fail the channel's version check.
     */
    private static final String PROTOCOL = "1";
    private static SimpleChannel channel;
    /**
     * The counter is incremented once per registration, so the seven packets get ids 0 through 6.
     * Client and server must register them in the same order for the ids to match.
     */
    private static int packetId;

    public static void register() {
        channel = NetworkRegistry.ChannelBuilder
            .named(MobVoiceMod.id("main"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals)
            .simpleChannel();

        channel.messageBuilder(MobSoundPacket.class, packetId++)
            .encoder(MobSoundPacket::encode)
            .decoder(MobSoundPacket::decode)
            .consumerMainThread(MobSoundPacket::handle)
            .add();

        channel.messageBuilder(UploadRecordingChunkPacket.class, packetId++)
            .encoder(UploadRecordingChunkPacket::encode)
            .decoder(UploadRecordingChunkPacket::decode)
            .consumerMainThread(UploadRecordingChunkPacket::handle)
            .add();

        channel.messageBuilder(DeleteRecordingPacket.class, packetId++)
            .encoder(DeleteRecordingPacket::encode)
            .decoder(DeleteRecordingPacket::decode)
            .consumerMainThread(DeleteRecordingPacket::handle)
            .add();

        channel.messageBuilder(StartVoicechatRecordingPacket.class, packetId++)
            .encoder(StartVoicechatRecordingPacket::encode)
            .decoder(StartVoicechatRecordingPacket::decode)
            .consumerMainThread(StartVoicechatRecordingPacket::handle)
            .add();

        channel.messageBuilder(StopVoicechatRecordingPacket.class, packetId++)
            .encoder(StopVoicechatRecordingPacket::encode)
            .decoder(StopVoicechatRecordingPacket::decode)
            .consumerMainThread(StopVoicechatRecordingPacket::handle)
            .add();

        channel.messageBuilder(VoicechatRecordingLevelPacket.class, packetId++)
            .encoder(VoicechatRecordingLevelPacket::encode)
            .decoder(VoicechatRecordingLevelPacket::decode)
            .consumerMainThread(VoicechatRecordingLevelPacket::handle)
            .add();

        channel.messageBuilder(VoicechatRecordingChunkPacket.class, packetId++)
            .encoder(VoicechatRecordingChunkPacket::encode)
            .decoder(VoicechatRecordingChunkPacket::decode)
            .consumerMainThread(VoicechatRecordingChunkPacket::handle)
            .add();
    }

    public static void sendToTracking(Entity entity, MobSoundPacket packet) {
        // Goes to every player tracking the entity and, when the entity is itself a player, to
        // that player too.
        channel.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), packet);
    }

    public static void uploadRecording(ResourceLocation entityType, boolean baby, MobSoundAction action, byte[] pcm) {
        // Chunks stay below the 32768-byte limit read by the packet decoders.
        int chunkSize = 28_672;
        // Ceiling division with a floor of one. A 60000-byte buffer gives (60000 + 28671) / 28672
        // = 3 chunks, and an empty buffer still sends one empty chunk with total 1.
        int total = Math.max(1, (pcm.length + chunkSize - 1) / chunkSize);
        // Every chunk from this call carries the same random id alongside its own index and the
        // shared total.
        UUID uploadId = UUID.randomUUID();
        for (int index = 0; index < total; index++) {
            int start = index * chunkSize;
            // The last chunk is clipped at the buffer's end; in the 60000-byte case it covers
            // bytes 57344 to 60000, which is 2656 bytes.
            int end = Math.min(pcm.length, start + chunkSize);
            byte[] chunk = Arrays.copyOfRange(pcm, start, end);
            channel.sendToServer(new UploadRecordingChunkPacket(entityType, baby, action, uploadId, index, total, chunk));
        }
    }

    public static void deleteRecording(ResourceLocation entityType, boolean baby, MobSoundAction action) {
        channel.sendToServer(new DeleteRecordingPacket(entityType, baby, action));
    }

    public static void startVoicechatRecording() {
        channel.sendToServer(new StartVoicechatRecordingPacket());
    }

    public static void stopVoicechatRecording() {
        channel.sendToServer(new StopVoicechatRecordingPacket());
    }

    public static void sendVoicechatRecordingLevel(ServerPlayer player, float level) {
        // Addressed to that one player only, not to players tracking them.
        channel.send(PacketDistributor.PLAYER.with(() -> player), new VoicechatRecordingLevelPacket(level));
    }

    public static void sendVoicechatRecording(ServerPlayer player, byte[] pcm) {
        // Uses the same chunking as uploadRecording but sends each chunk to one player instead of
        // the server. The 28672-byte size keeps each chunk under the 32768-byte read in
        // VoicechatRecordingChunkPacket.decode.
        int chunkSize = 28_672;
        int total = Math.max(1, (pcm.length + chunkSize - 1) / chunkSize);
        UUID uploadId = UUID.randomUUID();
        for (int index = 0; index < total; index++) {
            int start = index * chunkSize;
            int end = Math.min(pcm.length, start + chunkSize);
            channel.send(PacketDistributor.PLAYER.with(() -> player), new VoicechatRecordingChunkPacket(
                uploadId,
                index,
                total,
                Arrays.copyOfRange(pcm, start, end)
            ));
        }
    }
}
