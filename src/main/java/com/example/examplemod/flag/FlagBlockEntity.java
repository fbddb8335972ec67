/*
 * Holds one marker's settings: its ID, name, radius and type, capture time, spawn-team binding and
 * resource values, saved to NBT under fixed keys. On the server the entity pushes a snapshot of
 * itself into FlagManager when it loads and after each setup call. In setRemoved it deletes its
 * entry by flagId. Settings change only through setup, which clamps the values, marks the entity
 * for saving and registers again so the registry snapshot stays current.
 */
package com.example.examplemod.flag;

import com.example.examplemod.ExampleMod;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * FlagBlockEntity — данные метки.
 *
 * При загрузке (onLoad) на сервере автоматически регистрирует себя в FlagManager.
 */
public class FlagBlockEntity extends BlockEntity {

    // ---- базовые поля ----
    private UUID      flagId = UUID.randomUUID();
    private String    name   = "Флаг";
    /**
     * The default radius is 8; setup keeps it within 1 to 64.
     */
    private int       radius = 8;
    private FlagType  flagType = FlagType.CAPTURE_HOLD;

    // ---- CTF ----
    private int       captureTimeTicks = 100;

    // ---- СПАВН ----
    /**
     * UUID команды, к которой привязан спавн; может быть null.
     */
    private UUID spawnTeamId = null;

    // ---- РЕСУРСЫ ----
    /**
     * Бонус очков при захвате.
     */
    private int resourceBonus = 50;
    /**
     * Пассивный выход очков.
     */
    private int resourcePassiveRate = 5;

    public FlagBlockEntity(BlockPos pos, BlockState state) {
        super(ExampleMod.FLAG_BLOCK_ENTITY.get(), pos, state);
    }

    // ──────────────── Save / Load ────────────────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The ID is written on every save so a reloaded flag keeps the same registry key instead
        // of the random UUID assigned at construction.
        tag.putUUID("FlagId",          flagId);
        tag.putString("Name",          name);
        tag.putInt("Radius",           radius);
        // The type is stored as an ordinal, so reordering FlagType changes how saved flags load.
        tag.putInt("Type",             flagType.ordinal());
        tag.putInt("CaptureTimeTicks", captureTimeTicks);
        // A null spawn team writes no key at all; on load the field then keeps its current value.
        if (spawnTeamId != null) tag.putUUID("SpawnTeamId", spawnTeamId);
        tag.putInt("ResourceBonus",    resourceBonus);
        tag.putInt("ResourcePassiveRate", resourcePassiveRate);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Each key is read only if present, so partial tags keep the field defaults; a saved
        // FlagId replaces the random one from construction.
        if (tag.hasUUID("FlagId"))            flagId          = tag.getUUID("FlagId");
        if (tag.contains("Name"))             name            = tag.getString("Name");
        if (tag.contains("Radius"))           radius          = tag.getInt("Radius");
        if (tag.contains("Type")) {
            int t = tag.getInt("Type");
            // Out-of-range ordinals fall back to CAPTURE_HOLD: if FlagType has three values, a
            // stored 5 or -1 loads as CAPTURE_HOLD instead of throwing.
            flagType = (t >= 0 && t < FlagType.values().length) ? FlagType.values()[t] : FlagType.CAPTURE_HOLD;
        }
        if (tag.contains("CaptureTimeTicks")) captureTimeTicks = tag.getInt("CaptureTimeTicks");
        if (tag.hasUUID("SpawnTeamId"))       spawnTeamId     = tag.getUUID("SpawnTeamId");
        if (tag.contains("ResourceBonus"))    resourceBonus   = tag.getInt("ResourceBonus");
        if (tag.contains("ResourcePassiveRate")) resourcePassiveRate = tag.getInt("ResourcePassiveRate");
    }

    // ──────────────── Lifecycle ────────────────

    @Override
    public void onLoad() {
        super.onLoad();
        // Client-side copies are skipped, so the single FlagManager instance only ever holds
        // server-side entities.
        if (level != null && !level.isClientSide) {
            FlagManager.get().register(this);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null && !level.isClientSide) {
            // Removal uses flagId, the same key register used, so this flag's entry is dropped.
            FlagManager.get().unregister(flagId);
        }
    }

    // ──────────────── Геттеры ────────────────

    public UUID     getFlagId()            { return flagId; }
    public String   getName()              { return name; }
    public int      getRadius()            { return radius; }
    public FlagType getFlagType()          { return flagType; }
    public int      getCaptureTimeTicks()  { return captureTimeTicks; }
    public UUID     getSpawnTeamId()       { return spawnTeamId; }
    public int      getResourceBonus()     { return resourceBonus; }
    public int      getResourcePassiveRate() { return resourcePassiveRate; }

    // ──────────────── Сеттеры ────────────────

    /** Базовая настройка; остальные параметры сохраняют текущие значения. */
    public void setup(String name, int radius, FlagType type) {
        // Delegates with the current values of the other fields, so they pass through the same
        // clamps and re-registration below.
        setup(name, radius, type, captureTimeTicks, spawnTeamId, resourceBonus, resourcePassiveRate);
    }

    /** Полная настройка; значения ограничиваются допустимыми пределами. */
    public void setup(String name, int radius, FlagType type,
                      int captureTimeTicks, UUID spawnTeamId,
                      int resourceBonus, int resourcePassiveRate) {
        this.name              = name;
        // The radius is clamped to 1..64: 100 becomes 64, and 0 or -3 becomes 1.
        this.radius            = Math.max(1, Math.min(64, radius));
        this.flagType          = type;
        // Capture time has a floor of 20 ticks with no upper limit: 5 becomes 20 and 300 stays
        // 300.
        this.captureTimeTicks  = Math.max(20, captureTimeTicks);
        this.spawnTeamId       = spawnTeamId;
        // Negative resource values become 0, here and for the passive rate below.
        this.resourceBonus     = Math.max(0, resourceBonus);
        this.resourcePassiveRate = Math.max(0, resourcePassiveRate);
        // setChanged marks the entity for saving. Registering afterwards overwrites the
        // FlagManager entry, because FlagInfo is a copy taken at registration time and does not
        // follow later changes.
        setChanged();
        if (level != null && !level.isClientSide) {
            FlagManager.get().register(this);
        }
    }
}
