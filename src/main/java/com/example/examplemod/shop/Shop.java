/*
 * Holds a shop's fixed id, a renamable name and an ordered list of tabs.
 */
package com.example.examplemod.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Shop {
    private final UUID id;
    private String name;
    private final List<ShopTab> tabs;

    public Shop(UUID id, String name, List<ShopTab> tabs) {
        this.id = id;
        this.name = name;
        // The caller's list is copied, but getTabs exposes this copy directly.
        this.tabs = new ArrayList<>(tabs);
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public List<ShopTab> getTabs() { return tabs; }

    public void setName(String name) { this.name = name; }

    public ShopTab findTab(UUID tabId) {
        // Linear search returning the first tab with that id, or null.
        return tabs.stream().filter(t -> t.getId().equals(tabId)).findFirst().orElse(null);
    }
}
