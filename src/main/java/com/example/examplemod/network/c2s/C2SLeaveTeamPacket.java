/*
 * Client-to-server payload with no fields, sent to ask that the sending player leave their current
 * team; the packet itself carries no team data.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 玩家请求离开当前队伍的包（无负载）
 */
public record C2SLeaveTeamPacket() implements CustomPacketPayload {
    /**
     * Wire id examplemod:leave_team, which is what tells this payload apart from the others.
     */
    public static final Type<C2SLeaveTeamPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "leave_team"));

    // 无负载需要使用 unit()
    public static final StreamCodec<ByteBuf, C2SLeaveTeamPacket> STREAM_CODEC =
            StreamCodec.unit(new C2SLeaveTeamPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
