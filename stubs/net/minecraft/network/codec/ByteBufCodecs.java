// Stand-in for Minecraft's ByteBufCodecs: the codecs examplemod calls, in Minecraft's wire format.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buf) {
            int value = 0;
            for (int shift = 0; ; shift += 7) {
                if (shift >= 35) throw new IllegalStateException("VarInt too big");
                byte b = buf.readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return value;
            }
        }

        @Override
        public void encode(ByteBuf buf, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buf.writeByte(v & 0x7F | 0x80);
                v >>>= 7;
            }
            buf.writeByte(v);
        }
    };

    StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buf) {
            // The length is not checked on decode. Minecraft's reader throws a DecoderException
            // for a negative length, or one longer than allowed or than the readable bytes.
            int length = VAR_INT.decode(buf);
            String s = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
            buf.skipBytes(length);
            return s;
        }

        @Override
        public void encode(ByteBuf buf, String value) {
            // Throws IllegalStateException here, where Minecraft's writer throws Netty's
            // EncoderException with the same kind of message.
            if (value.length() > 32767) throw new IllegalStateException("String too big (was " + value.length() + " characters, max 32767)");
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }
    };

    StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buf) { return buf.readBoolean(); }

        @Override
        public void encode(ByteBuf buf, Boolean value) { buf.writeBoolean(value); }
    };

    StreamCodec<ByteBuf, Integer> INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buf) { return buf.readInt(); }

        @Override
        public void encode(ByteBuf buf, Integer value) { buf.writeInt(value); }
    };

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return new StreamCodec<>() {
            @Override
            public Optional<V> decode(B buf) { return buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty(); }

            @Override
            public void encode(B buf, Optional<V> value) {
                buf.writeBoolean(value.isPresent());
                value.ifPresent(v -> codec.encode(buf, v));
            }
        };
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return new StreamCodec<>() {
            @Override
            public C decode(B buf) {
                int size = VAR_INT.decode(buf);
                C result = factory.apply(size);
                for (int i = 0; i < size; i++) result.add(codec.decode(buf));
                return result;
            }

            @Override
            public void encode(B buf, C value) {
                VAR_INT.encode(buf, value.size());
                for (V v : value) codec.encode(buf, v);
            }
        };
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> ByteBufCodecs.<B, V, List<V>>collection(ArrayList::new, codec);
    }
}
