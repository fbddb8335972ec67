package com.example.examplemod.kit;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Service helpers for applying kit data onto players. */
public final class KitUtils {

    private KitUtils() {}

    /**
     * Выдаёт набор предметов игроку.
     * Индексы 36–39 → броня (сапоги/поножи/нагрудник/шлем).
     * Индексы 0–35 → основной инвентарь.
     * На занятых слотах — фоллбэк в свободный слот инвентаря; если его нет — предмет выбрасывается под ноги.
     */
    public static void giveItems(ServerPlayer player, List<ItemStack> items) {
        Inventory inv = player.getInventory();

        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;

            // Indices 36–39 map to armor slots 0–3. Any index of 40 or above matches neither
            // branch and is skipped.
            if (i >= 36 && i < 40) {
                // Слот брони inv.armor[i - 36]; надетая броня остаётся, новая — в свободный слот
                if (inv.armor.get(i - 36).isEmpty()) {
                    inv.armor.set(i - 36, stack.copy());
                } else {
                    ItemStack rest = stack.copy();
                    // Already worn armor is kept. Whatever inv.add cannot place is dropped at the
                    // player's feet.
                    if (!inv.add(rest)) player.drop(rest, false);
                }
            } else if (i < 36) {
                if (!inv.getItem(i).isEmpty()) {
                    // Ищем любой свободный слот, начиная с i+1 (круговая проверка)
                    int freeSlot = -1;
                    for (int offset = 1; offset < 36; offset++) {
                        // Wrap-around search that never rechecks i itself. For example, i = 34
                        // checks 35, 0, 1 … 33.
                        int candidate = (i + offset) % 36;
                        if (inv.getItem(candidate).isEmpty()) { freeSlot = candidate; break; }
                    }
                    if (freeSlot != -1) inv.setItem(freeSlot, stack.copy());
                    else player.drop(stack.copy(), false);
                } else {
                    inv.setItem(i, stack.copy());
                }
            }
        }
        // Полностью пересылаем инвентарь клиенту
        player.inventoryMenu.sendAllDataToRemote();
    }
}
