/*
 * Holds a named tab's ordered item list, copied from the list given to the constructor. getItems
 * returns that copy itself. findItem scans it for the first item with the given id and returns
 * null when none matches.
 */
package com.example.examplemod.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShopTab {
    private final UUID id;
    private String name;
    private final List<ShopItem> items;

    public ShopTab(UUID id, String name, List<ShopItem> items) {
        this.id = id;
        this.name = name;
        this.items = new ArrayList<>(items);
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public List<ShopItem> getItems() { return items; }

    public void setName(String name) { this.name = name; }

    public ShopItem findItem(UUID itemId) {
        return items.stream().filter(i -> i.getId().equals(itemId)).findFirst().orElse(null);
    }
}
