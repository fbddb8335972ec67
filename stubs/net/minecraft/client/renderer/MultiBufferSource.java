// Stand-in for Minecraft's MultiBufferSource: every render type gets a consumer that drops its vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final VertexConsumer consumer = new VertexConsumer() {};

        @Override
        public VertexConsumer getBuffer(RenderType type) { return consumer; }

        public void endBatch(RenderType type) {}
    }
}
