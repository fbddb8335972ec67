/*
 * Holds one option of a cell: id, name, description and a list of item stacks indexed by slot, as
 * the class comment lays out.
 */
package com.example.examplemod.kit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * Объект ячейки кита — снимок инвентаря.
 * Индексы 0–35 → основной инвентарь, 36–39 → броня.
 */
public class KitObject {
    private final UUID id;
    private String name;
    private String description;
    private List<ItemStack> items;

    public KitObject(UUID id, String name, String description, List<ItemStack> items) {
        this.id = id;
        this.name = name;
        this.description = description;
        // The constructor and setItems both copy the given list, so later changes to the caller's
        // list do not reach this object. The copy is shallow: the stacks are shared, and getItems
        // hands out the internal copy.
        this.items = new ArrayList<>(items);
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public List<ItemStack> getItems() { return items; }

    public void setName(String n) { name = n; }
    public void setDescription(String d) { description = d; }
    public void setItems(List<ItemStack> items) { this.items = new ArrayList<>(items); }
}
