/*
 * Registers three match-result sound events (victory, defeat, draw) under the mod's namespace
 * through a deferred register. The register must be attached to the mod event bus through
 * register() before the holders can resolve to their SoundEvent.
 */
package com.example.examplemod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {

    /**
     * Holds the entries until the sound-event registry fires, then creates each one.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, ExampleMod.MODID);

    /**
     * The registry name and the event's location share the same path, so the holder's id and the
     * sound id agree. A variable-range event scales its audible distance with volume.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MATCH_VICTORY = SOUNDS.register(
            "match.victory",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(ExampleMod.MODID, "match.victory"))
    );

    public static final DeferredHolder<SoundEvent, SoundEvent> MATCH_DEFEAT = SOUNDS.register(
            "match.defeat",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(ExampleMod.MODID, "match.defeat"))
    );

    public static final DeferredHolder<SoundEvent, SoundEvent> MATCH_DRAW = SOUNDS.register(
            "match.draw",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(ExampleMod.MODID, "match.draw"))
    );

    /**
     * Call once with the mod event bus during construction.
     */
    public static void register(IEventBus modEventBus) {
        SOUNDS.register(modEventBus);
    }
}
