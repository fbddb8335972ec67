/*
 * Holds one purchasable shop entry: its id, name, price, description, item stack, quantity, the
 * kits allowed to buy it and an optional required flag. Every field except id and the kit list has
 * a setter. The kit list has none, but getAllowedKitIds returns the list itself, so it is edited
 * in place.
 */
package com.example.examplemod.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public class ShopItem {
    private final UUID id;
    private String name;
    private int price;
    private String description;
    private ItemStack item;
    private int quantity;
    /** Классы (kit id), которым разрешена покупка; пусто = любой класс. */
    private final List<UUID> allowedKitIds;
    /** Флаг, который должна контролировать команда; null = не требуется. */
    private UUID requiredFlagId;

    public ShopItem(UUID id, String name, int price, String description, ItemStack item, int quantity,
                    List<UUID> allowedKitIds, UUID requiredFlagId) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.description = description;
        // The stack is stored as given, not copied, so later changes to the caller's stack show up
        // here.
        this.item = item;
        this.quantity = quantity;
        // Copies the allowed-kit list so later changes to the caller's list do not affect this
        // item. Passing a null list throws here.
        this.allowedKitIds = new ArrayList<>(allowedKitIds);
        this.requiredFlagId = requiredFlagId;
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public int getPrice() { return price; }
    public String getDescription() { return description; }
    public ItemStack getItem() { return item; }
    public int getQuantity() { return quantity; }
    public List<UUID> getAllowedKitIds() { return allowedKitIds; }
    public UUID getRequiredFlagId() { return requiredFlagId; }

    public void setName(String name) { this.name = name; }
    public void setPrice(int price) { this.price = price; }
    public void setDescription(String description) { this.description = description; }
    public void setItem(ItemStack item) { this.item = item; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public void setRequiredFlagId(UUID requiredFlagId) { this.requiredFlagId = requiredFlagId; }
}
