/*
 * Drives a simulated client through the game's screens to create a team, a lobby point, a kit
 * group, a shop, a match and a cycle. After each step it checks that the matching JSON file under
 * the world's examplemod folder already holds the new name. It then deletes teams.json, stops the
 * console and expects stop to write that file again. Finally a second Console on the same world
 * directory must reload every entry, including the match slot's kit group and shop links.
 */
package com.example.examplemod.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.Console;
import com.example.examplemod.client.ClientTeamState;
import com.example.examplemod.cycle.CycleManager;
import com.example.examplemod.kit.KitGroupManager;
import com.example.examplemod.matchmaking.MatchDefinitionManager;
import com.example.examplemod.matchmaking.MatchTeamSlot;
import com.example.examplemod.matchmaking.PointManager;
import com.example.examplemod.shop.ShopManager;
import com.example.examplemod.team.TeamManager;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J56/J57: изменения через экраны сразу в файлах мира, всё пишется при stop и читается при новом старте. */
class DataPersistenceTest {
    /**
     * JUnit makes a new temporary directory for each test, so every run starts from an empty world
     * folder.
     */
    @TempDir Path dir;

    /** Клиент начинает без команды (состояние клиента мода статично и переживает прежние тесты). */
    @BeforeEach
    void freshClient() { ClientTeamState.clear(); }

    @Test
    void screenChangesAreSavedAtOnceAndAtStopAndLoadedAtStart() throws Exception {
        // world is the directory given to Console, and data is the folder whose JSON files the
        // assertions read.
        Path world = dir.resolve("world"), data = world.resolve("examplemod");
        Console c = new Console(world);
        // «Создать команду», поле названия, Red, «создать» (открывается панель команды)
        c.run("join Alice op", "key G", "click 200 270", "click 300 150", "type Red", "click 300 225");
        // The file is read right after the screen action and before any stop, so the test shows
        // the change is written at once rather than on shutdown.
        assertTrue(Files.readString(data.resolve("teams.json")).contains("\"Red\""));
        c.run("key ESC", "hold Alice examplemod:mm_controller", "use 10 63 0", "click 300 150", "type Lobby1", "click 250 180", "click 320 220");
        assertTrue(Files.readString(data.resolve("points.json")).contains("\"Lobby1\""));
        c.run("key =", "click 150 290", "type Kits", "key ENTER"); // «+ Создать»
        assertTrue(Files.readString(data.resolve("kit_groups.json")).contains("\"Kits\""));
        c.run("click 430 58", "click 150 290", "type Shop1", "key ENTER", "key ESC"); // «Магазины →», «+ Создать»
        assertTrue(Files.readString(data.resolve("shops.json")).contains("\"Shop1\""));
        // Матч: «Создать матч», «...» параметры: Red → группа Kits ✔, «Магазин ▶» → Shop1, ✕;
        // «+ Добавить команду» → Red, название M1, «Подтвердить»
        c.run("use 0 63 0 sneak", "click 200 265", "click 340 235", "click 200 100", "click 200 100",
                "click 120 308", "click 200 100", "click 540 38", "click 200 290", "click 200 172",
                "click 340 75", "type M1", "click 340 290");
        String matches = Files.readString(data.resolve("matches.json"));
        // The match must carry a shopId as well as its name, because the shop was chosen in the
        // team's parameters before saving; the file text is the failure message.
        assertTrue(matches.contains("\"M1\"") && matches.contains("\"shopId\""), matches);
        // Ответ сервера на сохранение снова открыл список матчей: ESC; цикл: поле имени, C1, «Создать»
        c.run("key ESC", "key Y", "click 50 325", "type C1", "click 20 345");
        assertTrue(Files.readString(data.resolve("cycles.json")).contains("\"C1\""));

        // With teams.json removed before stop, its presence afterwards can only come from the save
        // that stop performs.
        Files.delete(data.resolve("teams.json"));
        c.stop();
        assertTrue(Files.exists(data.resolve("teams.json")));

        // A second Console on the same path starts from the files written above, and the managers
        // are then read through their static get().
        c = new Console(world);
        assertEquals("Red", TeamManager.get().getAllTeams().iterator().next().getName());
        assertEquals("Lobby1", PointManager.get().getAllPoints().iterator().next().getName());
        assertEquals("Kits", KitGroupManager.get().getGroups().get(0).getName());
        assertEquals("Shop1", ShopManager.get().getShops().get(0).getName());
        assertEquals("C1", CycleManager.get().getCycles().get(0).getName());
        MatchTeamSlot slot = MatchDefinitionManager.get().getAll().iterator().next().getTeams().get(0);
        // The ids are compared rather than the names, so the slot must point at the reloaded group
        // and shop themselves.
        assertEquals(KitGroupManager.get().getGroups().get(0).getId(), slot.getKitGroupId());
        assertEquals(ShopManager.get().getShops().get(0).getId(), slot.getShopId());
        c.stop();
    }
}
