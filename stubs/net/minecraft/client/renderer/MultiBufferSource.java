// Stand-in for Minecraft's MultiBufferSource: every render type gets a consumer that drops its vertices; the types asked for are noted.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final VertexConsumer consumer = new VertexConsumer() {};
        /** Host-facing: the render types asked for, in order (what was drawn into). */
        public final List<RenderType> requested = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) { requested.add(type); return consumer; }

        public void endBatch(RenderType type) {}
    }
}
