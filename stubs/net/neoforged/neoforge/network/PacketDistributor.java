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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PacketDistributor {
    /** The integrated server the client is connected to (set by the host). */
    public static MinecraftServer server;

    /** What the client sent: the server handles it after the client's current action, as over a connection. */
    private static final List<Runnable> toServer = new ArrayList<>();

    private PacketDistributor() {}

    /** Host-facing: the server handles the payloads the client has sent so far. */
    public static void flush() {
        while (!toServer.isEmpty()) toServer.remove(0).run();
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player client = Minecraft.getInstance().player;
        ServerPlayer sender = client == null || server == null ? null : server.getPlayerList().getPlayer(client.getUUID());
        if (sender == null) return;
        toServer.add(deliver(PayloadRegistrar.TO_SERVER, payload, sender));
        for (CustomPacketPayload p : payloads) toServer.add(deliver(PayloadRegistrar.TO_SERVER, p, sender));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player client = Minecraft.getInstance().player;
        boolean connected = client != null && client.getUUID().equals(player.getUUID());
        deliver(PayloadRegistrar.TO_CLIENT, payload, connected ? client : null).run();
        for (CustomPacketPayload p : payloads) deliver(PayloadRegistrar.TO_CLIENT, p, connected ? client : null).run();
    }

    /** Encodes and decodes the payload; the returned task hands it to the handler unless there is no receiver (dropped). */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Runnable deliver(Map<?, PayloadRegistrar.Registration<?>> side,
                                                                CustomPacketPayload payload, Player receiver) {
        PayloadRegistrar.Registration<T> reg = (PayloadRegistrar.Registration<T>) side.get(payload.type().id());
        if (reg == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        reg.codec().encode(buf, (T) payload);
        T decoded = reg.codec().decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        return () -> { if (receiver != null) reg.handler().handle(decoded, () -> receiver); };
    }
}
