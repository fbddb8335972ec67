/*
 * Round-trips every kind of mod data through disk: the first test fills the team, point, kit,
 * match, shop and cycle managers, saves them with ModDataManager.saveAll, clears them, loads them
 * back and compares key values, then saves again and expects the same file text. The second test
 * writes one broken and one valid file and checks that loading logs and goes on instead of
 * throwing. The managers are shared singletons, so each test resets them before and after its
 * work.
 */
package com.example.examplemod.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.ModDataManager;
import com.example.examplemod.cycle.CycleCell;
import com.example.examplemod.cycle.CycleCellType;
import com.example.examplemod.cycle.CycleManager;
import com.example.examplemod.cycle.MatchCycle;
import com.example.examplemod.kit.Kit;
import com.example.examplemod.kit.KitGroup;
import com.example.examplemod.kit.KitGroupManager;
import com.example.examplemod.kit.KitObject;
import com.example.examplemod.matchmaking.MatchDefinition;
import com.example.examplemod.matchmaking.MatchDefinitionManager;
import com.example.examplemod.matchmaking.MatchPoint;
import com.example.examplemod.matchmaking.MatchTeamSlot;
import com.example.examplemod.matchmaking.PointManager;
import com.example.examplemod.matchmaking.PointType;
import com.example.examplemod.shop.Shop;
import com.example.examplemod.shop.ShopItem;
import com.example.examplemod.shop.ShopManager;
import com.example.examplemod.team.Team;
import com.example.examplemod.team.TeamJoinRequest;
import com.example.examplemod.team.TeamManager;
import com.example.examplemod.team.TeamRole;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** saveAll → сброс менеджеров → loadAll возвращает все шесть видов данных. */
class ModDataManagerTest {
    @TempDir Path dir;

    /**
     * File names under world/examplemod, used to compare the first save with the second.
     */
    private static final String[] FILES = {"teams.json", "points.json", "matches.json", "kit_groups.json", "shops.json", "cycles.json"};

    /**
     * Every manager is a shared singleton, so leftovers from another test would change counts and
     * lookups here.
     */
    private static void resetAll() {
        TeamManager.get().reset();
        PointManager.get().reset();
        MatchDefinitionManager.get().reset();
        KitGroupManager.get().reset();
        ShopManager.get().reset();
        CycleManager.get().reset();
    }

    @Test
    void everythingComesBackAfterSaveAndLoad() throws Exception {
        // Reset first, so a failed earlier test cannot leave data behind.
        resetAll();
        UUID bob = UUID.randomUUID(), carol = UUID.randomUUID();
        // Filled with a commander, a pending request and the autonomous flag, so each team field
        // is covered.
        Team red = TeamManager.get().createTeamAdmin("Red", "Красные");
        red.addMember(bob, "Bob");
        red.promoteToCommander(bob);
        red.addRequest(new TeamJoinRequest(carol, "Carol"));
        red.setAutonomous(true);

        // One point of each type, so the enum value and position must both come back.
        MatchPoint lobby = PointManager.get().createPoint("Лобби 1", PointType.LOBBY, new BlockPos(1, 64, -2));
        MatchPoint spawn = PointManager.get().createPoint("Спавн 1", PointType.SPAWN, new BlockPos(10, 70, 20));

        KitGroup group = KitGroupManager.get().createGroup("Штурм");
        Kit kit = KitGroupManager.get().createKit(group.getId(), "Медик");
        UUID cellId = KitGroupManager.get().createCell(group.getId(), kit.getId(), "Оружие").getId();
        // Forty empty slots with only the first and last filled check that order, empty slots and
        // stack counts are kept.
        List<ItemStack> items = new ArrayList<>(Collections.nCopies(40, ItemStack.EMPTY));
        items.set(0, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:diamond_sword"))));
        items.set(39, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:arrow")), 16));
        KitGroupManager.get().saveObject(group.getId(), kit.getId(), cellId, Optional.empty(), "Меч", "острый", items);

        MatchDefinition def = MatchDefinitionManager.get().create("Финал", "описание");
        def.setTimerSeconds(300);
        def.setKillScoreEnabled(true);
        def.setOneLifeMode(true);
        // The slot links to the team, the kit group and both points, so their ids must match after
        // loading.
        MatchTeamSlot slot = new MatchTeamSlot(red.getId(), "Red");
        slot.setScoreGoal(50);
        slot.setKitGroupId(group.getId());
        slot.addLobbyPoint(lobby.getId());
        slot.addSpawnPoint(spawn.getId());
        def.addTeam(slot);
        // A random id is enough: it is only stored by the match and the shop item, and never
        // resolved.
        UUID flagId = UUID.randomUUID();
        def.addFlagId(flagId);

        Shop shop = ShopManager.get().createShop("Оружейная");
        UUID tabId = ShopManager.get().createTab(shop.getId(), "Оружие").getId();
        // The item carries its price, quantity, allowed kits and required flag, all checked below.
        ShopManager.get().saveItem(shop.getId(), tabId, Optional.empty(), "Лук", 30, "дальний бой",
                new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:bow")), 2), 2, List.of(kit.getId()), flagId);

        MatchCycle cycle = CycleManager.get().create("Ротация");
        // Only a paste X is set, to check that one coordinate is kept alone.
        CycleCell step = cycle.addCell(CycleCellType.RESTORE_SCHEMATIC);
        step.setSchematicName("arena");
        step.setPasteX(5);
        cycle.addCell(CycleCellType.WAIT_SECONDS).setWaitSeconds(30);

        // A server on the temporary world folder; saveAll writes under world/examplemod.
        MinecraftServer server = new MinecraftServer(dir.resolve("world"), s -> {});
        ModDataManager.saveAll(server);
        // Clears every manager, so all checks below read only what loadAll restored.
        resetAll();
        ModDataManager.loadAll(server);

        // The team is the only one, so the first from the iterator is Red.
        Team t = TeamManager.get().getAllTeams().iterator().next();
        assertEquals(TeamRole.COMMANDER, t.getRole(bob));
        assertEquals("Bob", t.getMemberNames().get(bob));
        assertEquals("Carol", t.getJoinRequests().get(0).playerName());
        assertTrue(t.isAutonomous());
        // The player lookup must be rebuilt from loaded members, not just the team object.
        assertEquals(t, TeamManager.get().getPlayerTeam(bob));
        assertEquals(PointType.SPAWN, PointManager.get().getPoint(spawn.getId()).getType());
        assertEquals(new BlockPos(10, 70, 20), PointManager.get().getPoint(spawn.getId()).getPos());

        MatchDefinition d = MatchDefinitionManager.get().get(def.getId());
        MatchTeamSlot s = d.getTeams().get(0);
        // Mixed values are packed into one list so a single failure shows every field side by
        // side.
        assertEquals(List.of(300, true, true, 50, group.getId(), List.of(lobby.getId()), List.of(spawn.getId()), List.of(flagId)),
                List.of(d.getTimerSeconds(), d.isKillScoreEnabled(), d.isOneLifeMode(), s.getScoreGoal(), s.getKitGroupId(),
                        s.getLobbyPointIds(), s.getSpawnPointIds(), d.getFlagIds()));

        KitObject obj = KitGroupManager.get().findGroup(group.getId()).findKit(kit.getId()).findCell(cellId).getObjects().get(0);
        assertEquals(40, obj.getItems().size());
        // The stack text is the count and then the item id.
        assertEquals("1 minecraft:diamond_sword", obj.getItems().get(0).toString());
        // Slot 1 was never filled, so it must still be empty after loading.
        assertTrue(obj.getItems().get(1).isEmpty());
        assertEquals("16 minecraft:arrow", obj.getItems().get(39).toString());

        ShopItem item = ShopManager.get().findShop(shop.getId()).findTab(tabId).getItems().get(0);
        assertEquals(List.of("Лук", 30, 2, List.of(kit.getId()), flagId, "2 minecraft:bow"),
                List.of(item.getName(), item.getPrice(), item.getQuantity(), item.getAllowedKitIds(), item.getRequiredFlagId(), item.getItem().toString()));

        MatchCycle c = CycleManager.get().find(cycle.getId());
        assertEquals(List.of(CycleCellType.RESTORE_SCHEMATIC, CycleCellType.WAIT_SECONDS), c.getCells().stream().map(CycleCell::getType).toList());
        // Values from both cells: schematic name and paste X from the first, wait time from the
        // second.
        assertEquals(List.of("arena", 5, 30), List.of(c.getCells().get(0).getSchematicName(), c.getCells().get(0).getPasteX(), c.getCells().get(1).getWaitSeconds()));

        // Повторное сохранение загруженного даёт те же файлы.
        Path first = dir.resolve("world/examplemod");
        // The text of the first save, read before saving again.
        List<String> before = new ArrayList<>();
        for (String f : FILES) before.add(Files.readString(first.resolve(f)));
        ModDataManager.saveAll(server);
        // Saving what was loaded must give the same text, so any field lost or reordered on the
        // way shows up here with the file name.
        for (int i = 0; i < FILES.length; i++) assertEquals(before.get(i), Files.readString(first.resolve(FILES[i])), FILES[i]);
        // Runs only when every check passed; a failed run is covered by the reset at the start of
        // the next test.
        resetAll();
    }

    @Test
    void brokenFileIsLoggedNotThrown() throws Exception {
        resetAll();
        Path data = dir.resolve("world/examplemod");
        Files.createDirectories(data);
        // Cut-off JSON that cannot be parsed.
        Files.writeString(data.resolve("teams.json"), "[{\"id\": ");
        // A valid point with a fresh id and full coordinates.
        Files.writeString(data.resolve("points.json"), "[{\"id\": \"" + UUID.randomUUID() + "\", \"name\": \"Лобби\", \"type\": \"LOBBY\", \"x\": 1, \"y\": 64, \"z\": 2}]");
        // Must not throw; the broken file is only logged.
        ModDataManager.loadAll(new MinecraftServer(dir.resolve("world"), s -> {}));
        // The broken file leaves no teams.
        assertTrue(TeamManager.get().getAllTeams().isEmpty());
        assertEquals(1, PointManager.get().getAllPoints().size());   // следующие файлы всё равно загружены
        resetAll();
    }
}
