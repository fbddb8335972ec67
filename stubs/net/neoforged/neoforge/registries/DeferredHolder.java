// Stand-in for NeoForge's DeferredHolder: an entry created once, when its registry is filled.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    DeferredHolder(ResourceLocation id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    @Override
    public T get() {
        // Throws IllegalStateException here, while NeoForge's DeferredHolder throws
        // NullPointerException for an unbound value.
        if (value == null) throw new IllegalStateException("Registry entry not present: " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }

    T bind() {
        if (value == null) value = factory.get();
        return value;
    }
}
