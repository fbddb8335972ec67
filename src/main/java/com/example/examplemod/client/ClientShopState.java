/*
 * Caches the shop list from the latest shops packet for lookup by id.
 */
package com.example.examplemod.client;

import com.example.examplemod.network.s2c.S2CShopsPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientShopState {

    private static List<S2CShopsPacket.ShopData> shops = new ArrayList<>();

    public static void update(S2CShopsPacket pkt) {
        // Swaps in a fresh copy, so a list obtained earlier from getShops keeps the old shops.
        shops = new ArrayList<>(pkt.shops());
    }

    /**
     * Empties the current list in place, so a list obtained earlier from getShops also becomes
     * empty.
     */
    public static void clear() { shops.clear(); }

    public static List<S2CShopsPacket.ShopData> getShops() { return shops; }

    public static S2CShopsPacket.ShopData findShop(UUID id) {
        // Returns null when no shop has the id.
        return shops.stream().filter(s -> s.id().equals(id)).findFirst().orElse(null);
    }
}
