package com.example.examplemod.team;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Роль участника внутри команды */
public enum TeamRole {
    CREATOR,    // Основатель команды — полные права, включая редактирование команды
    COMMANDER,  // Командир — может принимать заявки на вступление
    MEMBER;     // Обычный участник

    public static final StreamCodec<ByteBuf, TeamRole> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(i -> values()[i], TeamRole::ordinal);

    /** Префикс для отображения в UI */
    public String getPrefix() {
        return switch (this) {
            case CREATOR   -> "[C] ";
            case COMMANDER -> "[K] ";
            case MEMBER    -> "";
        };
    }

    /** Может ли этот участник принимать заявки на вступление */
    public boolean canAcceptRequests() {
        return this == CREATOR || this == COMMANDER;
    }

    /** Может ли этот участник редактировать команду */
    public boolean canEditTeam() {
        return this == CREATOR;
    }

}
