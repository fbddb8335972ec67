/*
 * Keeps one process-wide, in-memory list of shops; each shop holds tabs, and each tab holds items.
 * Every operation looks up the shop by UUID first, then the tab. If either is missing, the
 * operation does nothing or returns null. New shops, tabs and items get random UUIDs, while
 * register keeps the id the shop already has.
 */
package com.example.examplemod.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public class ShopManager {
    /**
     * Created eagerly, so get() always returns this same instance.
     */
    private static final ShopManager INSTANCE = new ShopManager();
    private final List<Shop> shops = new ArrayList<>();

    private ShopManager() {}

    public static ShopManager get() { return INSTANCE; }

    /**
     * Returns the backing list itself, so callers that change it change the manager's state.
     */
    public List<Shop> getShops() { return shops; }

    public Shop findShop(UUID id) {
        // Linear scan in insertion order. Since register does not check ids, a duplicate id
        // resolves to the earliest shop added.
        return shops.stream().filter(s -> s.getId().equals(id)).findFirst().orElse(null);
    }

    /** Adds an existing shop, keeping its id. */
    public void register(Shop shop) { shops.add(shop); }

    public Shop createShop(String name) {
        Shop s = new Shop(UUID.randomUUID(), name, new ArrayList<>());
        shops.add(s);
        return s;
    }

    public void deleteShop(UUID id) {
        // Removes every shop with that id, duplicates included; an unknown id is a no-op.
        shops.removeIf(s -> s.getId().equals(id));
    }

    public ShopTab createTab(UUID shopId, String name) {
        Shop shop = findShop(shopId);
        // An unknown shop yields null and no tab is made.
        if (shop == null) return null;
        ShopTab tab = new ShopTab(UUID.randomUUID(), name, new ArrayList<>());
        shop.getTabs().add(tab);
        return tab;
    }

    public void renameTab(UUID shopId, UUID tabId, String name) {
        Shop shop = findShop(shopId);
        if (shop == null) return;
        ShopTab tab = shop.findTab(tabId);
        if (tab != null) tab.setName(name);
    }

    public void deleteTab(UUID shopId, UUID tabId) {
        Shop shop = findShop(shopId);
        if (shop == null) return;
        shop.getTabs().removeIf(t -> t.getId().equals(tabId));
    }

    public ShopItem saveItem(UUID shopId, UUID tabId, Optional<UUID> itemId,
                              String name, int price, String description, ItemStack item, int quantity,
                              List<UUID> allowedKitIds, UUID requiredFlagId) {
        Shop shop = findShop(shopId);
        if (shop == null) return null;
        ShopTab tab = shop.findTab(tabId);
        if (tab == null) return null;

        // If the given id is not found in the tab, control falls through and a new item is created
        // with a fresh random id, not the one passed.
        if (itemId.isPresent()) {
            ShopItem existing = tab.findItem(itemId.get());
            if (existing != null) {
                existing.setName(name);
                existing.setPrice(price);
                existing.setDescription(description);
                // An empty stack keeps the previous item, so an edit that sends no stack changes
                // only the other fields.
                if (!item.isEmpty()) existing.setItem(item);
                existing.setQuantity(quantity);
                // The allowed-kit list is replaced in place rather than swapped for the caller's
                // list.
                existing.getAllowedKitIds().clear();
                existing.getAllowedKitIds().addAll(allowedKitIds);
                existing.setRequiredFlagId(requiredFlagId);
                return existing;
            }
        }

        // Reached with no id, or with an id the tab lacks.
        ShopItem newItem = new ShopItem(UUID.randomUUID(), name, price, description, item, quantity, allowedKitIds, requiredFlagId);
        tab.getItems().add(newItem);
        return newItem;
    }

    public void deleteItem(UUID shopId, UUID tabId, UUID itemId) {
        Shop shop = findShop(shopId);
        if (shop == null) return;
        ShopTab tab = shop.findTab(tabId);
        if (tab != null) tab.getItems().removeIf(i -> i.getId().equals(itemId));
    }

    public void reset() {
        shops.clear();
    }
}
