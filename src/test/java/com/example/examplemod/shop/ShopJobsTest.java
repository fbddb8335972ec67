/*
 * End-to-end tests of the shop editor and of buying in a running match, driven entirely through
 * Console commands. The command scripts EDITOR_START, SHOP, MATCH and ACTIVE are joined by lines
 * in a fixed order, because each one assumes the screen that the previous script left open. The
 * editor test reads shops.json after every step to check that each edit is saved. The purchase
 * tests compare team resources and sword counts from server state before and after each click, and
 * one test reopens the same world in a second Console to check that the shop link survives the
 * restart.
 */
package com.example.examplemod.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.examplemod.Console;
import com.example.examplemod.matchmaking.MatchDefinitionManager;
import com.example.examplemod.matchmaking.MatchManager;
import com.example.examplemod.team.TeamManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** J46 (редактор магазинов) и J47 (магазин игрока в матче), всё через консоль. */
class ShopJobsTest {
    /**
     * Each test gets a new directory; the world sits under "w", which shopsJson also reads.
     */
    @TempDir Path dir;

    /** Группа Army (Soldier, Medic), ресурсный флаг у 30 64 30, флаг дошёл до клиента, открыт список магазинов. */
    private static final String[] EDITOR_START = {
        "join Alice op", "kit create group Army", "kit create kit Army Soldier", "kit create kit Army Medic",
        "hold Alice examplemod:flag_block", "place 30 64 30", "use 30 64 30", "click 330 180", "click 300 270",
        "wait 11", "key =", "click 430 58"};
    /** Магазин «Оружейная», вкладка «Оружие», товар «Меч» за 30 x2 (Soldier, нужен флаг), из руки — железный меч. */
    private static final String[] SHOP = {
        "click 150 290", "type Оружейная", "key ENTER", "click 300 90 double",
        "click 90 55", "type Оружие", "click 225 55", "click 100 80",
        "click 410 65", "type Меч", "click 410 95", "key BACKSPACE", "type 30", "click 410 155", "key BACKSPACE",
        "type 2", "click 410 230", "click 410 285", "click 450 315",
        "hold Alice minecraft:iron_sword", "click 250 72", "click 410 175"};

    /**
     * Joins the script pieces in argument order, so lines({"a"}, {"b", "c"}) gives {"a", "b",
     * "c"}.
     */
    private static String[] lines(String[]... parts) {
        List<String> all = new ArrayList<>();
        for (String[] p : parts) all.addAll(List.of(p));
        return all.toArray(String[]::new);
    }

    private String shopsJson() throws Exception {
        // The relative path matches the "w" world folder that every test passes to Console.
        return Files.readString(dir.resolve("w/examplemod/shops.json"));
    }

    @Test
    void j46_shopEditorSavesEachStep() throws Exception {
        Console c = new Console(dir.resolve("w"));
        try {
            // ENTER is pressed while the name field is still empty.
            String out = c.run(lines(EDITOR_START, new String[] {"click 150 290", "key ENTER", "look"}));
            assertTrue(out.contains("Нет магазинов"), out);          // пустое имя ничего не отправляет
            assertTrue(ShopManager.get().getShops().isEmpty());

            // SHOP continues from the shop list screen that the previous run left open.
            out = c.run(lines(SHOP, new String[] {"look"}));
            assertTrue(out.contains("§eМеч §8- §a30₽"), out);
            // Takes the first shop, tab and item; the index chain throws if any of them was not
            // saved.
            ShopItem item = ShopManager.get().getShops().get(0).getTabs().get(0).getItems().get(0);
            String json = shopsJson();
            // The JSON checks depend on the exact "key": value spacing of the saved file, and they
            // also tie the saved kit id and flag id to the live item.
            assertTrue(json.contains("\"Оружейная\"") && json.contains("\"Оружие\"") && json.contains("\"quantity\": 2")
                    && json.contains("iron_sword") && json.contains(item.getAllowedKitIds().get(0).toString())
                    && json.contains("\"requiredFlagId\": \"" + item.getRequiredFlagId()), json);

            // Two characters of "30" are erased before typing 25; the held sword is not
            // re-applied, so iron_sword still in the file shows the stored item was kept.
            out = c.run("click 410 95", "key BACKSPACE", "key BACKSPACE", "type 25", "click 450 315", "look");
            assertTrue(out.contains("§eМеч §8- §a25₽"), out);          // правка: цена новая, предмет из руки остался
            assertTrue(shopsJson().contains("\"price\": 25") && shopsJson().contains("iron_sword"));

            c.run("click 280 315", "click 410 65", "type Щит", "click 450 315",   // новый товар, затем его правка
                    "click 410 95", "key BACKSPACE", "type 5", "click 450 315");
            // A save that created a new entry instead of updating the selected one would leave
            // three items here.
            assertEquals(2, ShopManager.get().getShops().get(0).getTabs().get(0).getItems().size(), "правка не создаёт дубликат");
            assertTrue(shopsJson().contains("\"price\": 5"));
            c.run("click 350 315");                                              // удалить «Щит» (он выбран)

            // Selects Меч, which is now the only item, and deletes it.
            out = c.run("click 250 72", "click 350 315", "look");        // удалить товар
            assertTrue(out.contains("Нет товаров") && !shopsJson().contains("Меч"), out);
            out = c.run("click 100 80", "click 150 315", "look");        // удалить вкладку
            assertTrue(out.contains("Нет вкладок") && !shopsJson().contains("Оружие"), out);
            // The click at 100 38 goes back to the shop list before the shop is deleted.
            out = c.run("click 100 38", "click 250 290", "look");        // назад, удалить магазин
            assertTrue(out.contains("Нет магазинов"), out);
            // After the last delete the file holds an empty array rather than being removed.
            assertEquals("[]", shopsJson().trim());

            // Bob joins without op and takes over the client, then repeats the create-shop steps.
            c.run("key ESC", "join Bob", "client Bob", "key =", "click 430 58", "click 150 290", "type Лавка", "key ENTER");
            assertTrue(ShopManager.get().getShops().isEmpty(), "не-оп магазин не создаёт");
        } finally {
            c.stop();
        }
    }

    /** Команды Red (Alice) и Blue (Bob) — порядок команд на экранах любой, поэтому обе настроены одинаково:
     *  лобби L1, группа Army и магазин; спавн S1 у первой строки; флаг в матче. Матч «Бой» создан и запущен. */
    private static final String[] MATCH = {
        "join Bob", "team create Red", "team create Blue", "team add Alice Red", "team add Bob Blue",
        "hold Alice examplemod:mm_controller",
        "use 10 63 10", "click 220 150", "type L1", "click 220 180", "click 300 220",
        "use 20 63 20", "click 220 150", "type S1", "click 300 180", "click 300 220",
        "use 0 63 0 sneak", "click 200 265", "click 140 290", "click 150 165", "click 140 290", "click 150 175",
        "click 280 78", "click 150 128", "click 275 110", "click 150 128", "click 315 98",
        "click 280 100", "click 175 110", "click 150 128", "click 315 98", "click 340 235",
        "click 150 100", "click 150 105", "click 120 308", "click 150 105", "click 100 80",
        "click 150 130", "click 150 105", "click 120 308", "click 150 105", "click 100 80",
        "click 170 56", "click 150 100", "click 540 38", "click 340 75", "type Бой", "click 400 290",
        "use 0 63 0 sneak", "click 200 98 double"};
    /** Soldier выбран в лобби, матч идёт, Alice захватила флаг (50 ресурсов), открыла «Магазин» и выбрала «Меч». */
    private static final String[] ACTIVE = {"click 60 76", "click 300 310", "wait 31", "tp Alice 30.5 64 30.5", "wait 6",
        "key G", "click 500 178", "click 100 80"};

    /**
     * Returns null when Alice is not online.
     */
    private static ServerPlayer alice(Console c) { return c.game.server().getPlayerList().getPlayerByName("Alice"); }

    private static int resources(Console c) {
        UUID red = TeamManager.get().getPlayerTeam(alice(c).getUUID()).getId();
        // Uses Alice's team id as the key; this fails if there is no active match, and unboxing
        // fails if the team has no resources entry.
        return MatchManager.get().getActiveMatch().getTeamResources().get(red);
    }

    private static int swords(Console c) {
        ServerPlayer alice = alice(c);
        int n = 0;
        // Slots 0 to 40 cover the main inventory, armour and offhand; the counts of stacks whose
        // display name equals "iron_sword" are summed.
        for (int i = 0; i < 41; i++)
            if (alice.getInventory().getItem(i).getHoverName().getString().equals("iron_sword"))
                n += alice.getInventory().getItem(i).getCount();
        return n;
    }

    @Test
    void j47_buyInMatchAndShopKeptAcrossRestart() throws Exception {
        // The path is kept so the second Console reopens the same save.
        Path world = dir.resolve("w");
        Console c = new Console(world);
        // Declared outside the first try block so the id can be checked after the restart.
        UUID shopId;
        try {
            // One run builds the shop, leaves the editor, creates and starts the match, captures
            // the flag and opens the shop.
            String out = c.run(lines(EDITOR_START, SHOP, new String[] {"key ESC"}, MATCH, ACTIVE, new String[] {"look"}));
            assertTrue(out.contains("screen PlayerShopScreen") && out.contains("§6Оружейная") && out.contains("Оружие")
                    && out.contains("§a✔ Soldier") && out.contains("Флаг: §a✔"), out);
            assertEquals(50, resources(c));
            assertEquals(0, swords(c));
            // Buying costs 30 of the 50 resources, leaving 20, and adds the item's quantity of 2;
            // the second attempt with only 20 left is refused and changes nothing.
            assertTrue(c.run("click 400 278").contains("[Alice] §aКуплено: §fМеч"));
            assertEquals(20, resources(c));
            assertEquals(2, swords(c));
            assertTrue(c.run("click 400 278").contains("[Alice] §cНедостаточно ресурсов!"));
            assertEquals(20, resources(c));
            assertEquals(2, swords(c));
            shopId = ShopManager.get().getShops().get(0).getId();
        } finally {
            c.stop();
        }

        c = new Console(world);
        try {
            // After the restart, the first team of the first match definition still holds the same
            // shop id, which shows the link was saved.
            assertEquals(shopId, MatchDefinitionManager.get().getAll().iterator().next().getTeams().get(0).getShopId());
            // The match definition already exists, so only the controller menu is reopened and the
            // match is started again.
            String out = c.run(lines(new String[] {"join Alice op", "hold Alice examplemod:mm_controller",
                "use 0 63 0 sneak", "click 200 98 double"}, ACTIVE, new String[] {"look"}));
            assertTrue(out.contains("screen PlayerShopScreen") && out.contains("§6Оружейная"), out);
            // Each of the 36 main slots gets a single dirt item, so none of them is free for the
            // bought swords.
            for (int i = 0; i < 36; i++)
                alice(c).getInventory().setItem(i, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:dirt"))));
            out = c.run("click 400 278");                                // инвентарь полон — покупка падает под ноги
            assertTrue(out.contains("[Alice] §aКуплено: §fМеч") && out.contains("drop Alice: 2 minecraft:iron_sword"), out);
        } finally {
            c.stop();
        }
    }

    @Test
    void classAndFlagRefusalsSpendNothing() throws Exception {
        String[] bandage = {"click 280 315", "click 410 65", "type Бинт", "click 410 95", "key BACKSPACE", "type 10",
            "scroll 410 285 -1", "click 410 285", "click 450 315", "key ESC"};   // «Бинт» за 10 только для Medic
        Console c = new Console(dir.resolve("w"));
        try {
            c.run(lines(EDITOR_START, SHOP, bandage, MATCH, ACTIVE));
            // Soldier selects Бинт, which is limited to Medic, so the buy button is inactive and
            // clicking it does nothing.
            String out = c.run("click 200 80", "look", "click 400 278");          // Soldier выбирает «Бинт»
            assertTrue(out.contains("§cНеверный класс") && out.contains("button Купить @390,270 60x20 (inactive)"), out);
            // No chat line for Alice means no purchase reached the server.
            assertFalse(out.contains("[Alice]"), out);
            assertEquals(50, resources(c));

            // окно открыто, пока Blue отбивает флаг: сервер сам проверяет флаг
            c.run("click 100 80", "tp Alice 0.5 64 0.5", "tp Bob 30.5 64 30.5", "wait 6");
            int before = resources(c);
            // The shop window is still open from before the flag changed hands, so the click
            // reaches the server, and the server's own check refuses it.
            out = c.run("click 400 278");
            assertTrue(out.contains("[Alice] §cВаша команда не контролирует флаг «Флаг»!"), out);
            assertEquals(before, resources(c));
            assertEquals(0, swords(c));

            // Back on the flag, Alice reopens the panel with G, and the shop button is inactive
            // because the flag is no longer her team's.
            out = c.run("tp Alice 30.5 64 30.5", "key ESC", "key G", "look");     // флаг чужой — «Магазин» закрыт
            assertTrue(out.contains("button Магазин @494,170 60x20 (inactive)"), out);
        } finally {
            c.stop();
        }
    }
}
