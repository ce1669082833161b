// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class SimpleChannel {
    private final Identifier name;
    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

    SimpleChannel(Identifier name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type) {
        return new MessageBuilder<>(type);
    }

    /** Encodes the message; its bytes reach each target player's client, which decodes them and
     *  hands the message to the consumer on the client thread. */
    @SuppressWarnings("unchecked")
    public <M> void send(M message, PacketDistributor.PacketTarget target) {
        MessageBuilder<M> m = (MessageBuilder<M>) messages.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Message not registered on " + name + ": " + message.getClass());
        FriendlyByteBuf out = new FriendlyByteBuf();
        m.encoder.accept(message, out);
        Minecraft client = Minecraft.getInstance();
        // Nothing crosses a network here: a target that is the local client's player gets a fresh
        // decode of the encoded bytes, which is handed to the consumer via client.execute, and
        // every other target is silently skipped, where Forge would send each one a packet.
        for (ServerPlayer player : target.players()) {
            if (client.player == null || client.player.getId() != player.getId()) continue;
            M received = m.decoder.apply(new FriendlyByteBuf(out.toByteArray()));
            client.execute(() -> m.consumer.accept(received, new CustomPayloadEvent.Context()));
        }
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, CustomPayloadEvent.Context> consumer;

        private MessageBuilder(Class<M> type) {
            this.type = type;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public SimpleChannel add() {
            messages.put(type, this);
            return SimpleChannel.this;
        }
    }
}
