// Stand-in for Minecraft's BlockBehaviour: the block properties examplemod sets.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        boolean hasCollision = true;
        float destroyTime, explosionResistance;

        public static Properties of() { return new Properties(); }

        public Properties noCollission() {
            hasCollision = false;
            return this;
        }

        public Properties noOcclusion() { return this; }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        /**
         * Ignores the light function, which Minecraft stores as the light level of each state.
         */
        public Properties lightLevel(ToIntFunction<BlockState> light) { return this; }
    }
}
