package com.example.examplemod.glow;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * GlowColor — цвет свечения участника.
 *
 *   0 = NONE, 1 = GREEN (здоров), 2 = ORANGE (стреляет), 3 = RED (низкое HP).
 *   Приоритет: RED > ORANGE > GREEN > NONE.
 */
public enum GlowColor {
    NONE   (0x00000000),
    GREEN  (0xFF22CC44),  // здоров
    ORANGE (0xFFFF8800),  // стреляет
    RED    (0xFFDD2222);  // низкое HP (порог читается из Config)

    private final int argb;

    GlowColor(int argb) { this.argb = argb; }

    public int argb() { return argb; }

    /** Сериализация по порядковому номеру. */
    public static final StreamCodec<ByteBuf, GlowColor> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(
                    i -> values()[i],
                    Enum::ordinal
            );
}
