// Stand-in for Forge's SimpleChannel: encodes each message into bytes, decodes it on the receiving side's next tick
// and hands it to its handler.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation name() {
        return name;
    }

    public int packetCount() {
        return byId.size();
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(type, id);
    }

    /**
     * The target is ignored here, while Forge delivers only to the players the target names.
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        transmit(false, message, null);
    }

    public <M> void sendToServer(M message) {
        transmit(true, message, Minecraft.m_91087_().server.player);
    }

    @SuppressWarnings("unchecked")
    private <M> void transmit(boolean toServer, M message, ServerPlayer sender) {
        Message<M> type = (Message<M>) byType.get(message.getClass());
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        // The id is written as a variable-length int here, while Forge writes a single unsigned
        // byte, which limits ids to 0 through 255.
        buffer.m_130130_(type.id);
        type.encoder.accept(message, buffer);
        byte[] bytes = new byte[buffer.source().readableBytes()];
        buffer.source().readBytes(bytes);
        Connection.send(toServer, () -> receive(new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes)), sender));
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buffer, ServerPlayer sender) {
        Message<M> type = (Message<M>) byId.get(buffer.m_130242_());
        M message = type.decoder.apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        type.consumer.accept(message, () -> context);
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int id) {
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            Message<M> message = new Message<>(id, encoder, decoder, consumer);
            byType.put(type, message);
            byId.put(id, message);
        }
    }

    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }
}
