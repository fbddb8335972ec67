/*
 * Client-to-server request with no fields asking to open the team menu.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端请求打开队伍菜单的包（无负载）
 */
public record C2SRequestTeamMenuPacket() implements CustomPacketPayload {
    /**
     * Wire id examplemod:request_team_menu, without the c2s_ prefix that most ids here carry.
     */
    public static final Type<C2SRequestTeamMenuPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "request_team_menu"));

    // 无负载必须使用 unit()
    public static final StreamCodec<ByteBuf, C2SRequestTeamMenuPacket> STREAM_CODEC =
            StreamCodec.unit(new C2SRequestTeamMenuPacket());

    /**
     * Returns the shared TYPE so the payload can be matched to its id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
