// Stand-in for NeoForge's PacketDistributor: in-process delivery between the integrated server and the one client.
// Each payload is encoded with its STREAM_CODEC and decoded again before the other side's handler gets it.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import java.util.Map;

public final class PacketDistributor {
    /** The integrated server the client is connected to (set by the host). */
    public static MinecraftServer server;
    private static final java.util.ArrayDeque<Runnable> sent = new java.util.ArrayDeque<>();

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player client = Minecraft.getInstance().player;
        ServerPlayer sender = client == null || server == null ? null : server.getPlayerList().getPlayer(client.getUUID());
        if (sender == null) return;
        sent.add(() -> deliver(PayloadRegistrar.TO_SERVER, payload, sender));
        for (CustomPacketPayload p : payloads) sent.add(() -> deliver(PayloadRegistrar.TO_SERVER, p, sender));
    }

    /** What the client sent reaches the server after the client's input is handled, as over a connection (the host calls this). */
    public static void flush() {
        for (Runnable r; (r = sent.poll()) != null; ) r.run();
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player client = Minecraft.getInstance().player;
        boolean connected = client != null && client.getUUID().equals(player.getUUID());
        deliver(PayloadRegistrar.TO_CLIENT, payload, connected ? client : null);
        for (CustomPacketPayload p : payloads) deliver(PayloadRegistrar.TO_CLIENT, p, connected ? client : null);
    }

    /** Encodes and decodes the payload; hands it to the handler unless there is no receiver (dropped). */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<?, PayloadRegistrar.Registration<?>> side,
                                                                CustomPacketPayload payload, Player receiver) {
        PayloadRegistrar.Registration<T> reg = (PayloadRegistrar.Registration<T>) side.get(payload.type().id());
        if (reg == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        reg.codec().encode(buf, (T) payload);
        T decoded = reg.codec().decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        if (receiver != null) reg.handler().handle(decoded, () -> receiver);
    }
}
