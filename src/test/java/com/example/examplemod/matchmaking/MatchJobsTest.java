/*
 * Covers points and matches, from the controller item through the match menu, lobby kit choice and
 * live play to the end of a match. Most tests call prepare from MatchTestBase with a score goal, a
 * timer in seconds, the one-life flag and optional flag specs, and many then call startAndPlay.
 * The assertions read match() and the player positions and items, which are compared as strings.
 * They also check team scores and resources, chat lines prefixed with the receiving player's name,
 * and the HUD lines from "look".
 */
package com.example.examplemod.matchmaking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.Config;
import com.example.examplemod.Console;
import com.example.examplemod.ModSounds;
import com.example.examplemod.client.ClientMatchState;
import com.example.examplemod.client.ClientPointHighlightState;
import com.example.examplemod.network.s2c.S2CPointHighlightPacket;
import com.example.examplemod.team.TeamManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Точки и матчи (J19–J37): от контроллера и меню до конца матча. */
class MatchJobsTest extends MatchTestBase {

    @Test
    void j19_controllerSavesPointsWithTheirType() throws Exception {
        // This test builds its own Console instead of calling prepare, so the world starts with no
        // points.
        c = new Console(dir.resolve("world"));
        // LobbyR is confirmed with ENTER without choosing a type, and the regex below expects
        // LOBBY for it. SpawnR gets SPAWN through the Спавн button.
        c.run("join Alice op", "hold Alice examplemod:mm_controller", "use 5 63 5", "type LobbyR", "key ENTER",
                "use 20 63 5", "type SpawnR");
        clickOn("Спавн");
        clickOn("Подтвердить");
        c.run("use 7 63 7");
        clickOn("Подтвердить");                       // пустое имя — ничего не сохраняется
        // The setup screen stays open after the empty-name confirm, and the count of 2 below shows
        // that no third point was stored.
        assertTrue(c.run("look").contains("screen PointSetupScreen"));
        String json = Files.readString(dir.resolve("world/examplemod/points.json"));
        // (?s) lets .* cross the line breaks of the formatted JSON. The pattern also fixes the
        // order: LobbyR with type LOBBY and x 5 comes before SpawnR with SPAWN and x 20.
        assertTrue(json.matches("(?s).*\"LobbyR\",\\s*\"type\": \"LOBBY\",\\s*\"x\": 5.*\"SpawnR\",\\s*\"type\": \"SPAWN\",\\s*\"x\": 20.*"), json);
        assertEquals(2, PointManager.get().getAllPoints().size());
    }

    @Test
    void j20_j21_j22_menuListsCreatesAndEditsMatches() throws Exception {
        // The checks below tie the arguments to their fields: "20" becomes each slot's score goal
        // and "300" the timer in seconds, with one-life mode off.
        prepare("20", "300", false);
        assertTrue(c.run("look").contains("screen MatchMenuScreen\n  Список матчей @168,79\n  Duel @"));
        MatchDefinition def = MatchDefinitionManager.get().getAll().iterator().next();
        assertEquals(300, def.getTimerSeconds());
        assertTrue(def.isKillScoreEnabled() && !def.isOneLifeMode());
        assertEquals(2, def.getTeams().size());
        def.getTeams().forEach(s -> assertEquals(20, s.getScoreGoal()));
        def.getTeams().forEach(s -> assertNotNull(s.getKitGroupId()));
        assertEquals("LobbyR", PointManager.get().getPoint(def.getTeams().get(0).getLobbyPointIds().get(0)).getName());

        clickOn("Duel");
        clickOn("Редактировать");
        // Four highlight entries match the four points the match uses, and the first entry has the
        // lobby colour.
        assertEquals(4, ClientPointHighlightState.getEntries().size());   // J22: точки матча подсвечены
        assertEquals(S2CPointHighlightPacket.LOBBY_COLOR, ClientPointHighlightState.getEntries().get(0).color());
        // Four BACKSPACE presses clear "Duel", leaving an empty name. Three more remove "300" from
        // the timer before "60" is typed, and the click at 333 213 is followed by isOneLifeMode
        // becoming true.
        c.run("click 340 75", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE",
                "click 340 174", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 60", "click 333 213");
        clickOn("Подтвердить");                       // пустое имя — ничего не сохраняется
        assertTrue(c.run("look").contains("screen CreateMatchScreen"));
        c.run("click 340 75", "type Duel2");
        clickOn("Подтвердить");
        assertTrue(c.run("look").contains("Duel2 @"));
        // The edit changes the match in place: there is still one definition, and def, fetched
        // before the edit, shows the new timer, so the manager keeps the same instance.
        assertEquals(1, MatchDefinitionManager.get().getAll().size());
        assertEquals(60, def.getTimerSeconds());
        assertTrue(def.isOneLifeMode());
        assertTrue(Files.readString(dir.resolve("world/examplemod/matches.json")).contains("\"timerSeconds\": 60"));
    }

    @Test
    void nonOpCanNeitherSavePointsAndMatchesNorStartThem() throws Exception {
        prepare("20", "300", false);
        // Eve has no op. She tries to save a point "Чужая", create a match "Чужой" and start Duel
        // by double-click, and each attempt must leave the four points, the one match and no
        // active match.
        c.run("join Eve", "client Eve", "hold Eve examplemod:mm_controller", "use 7 63 7", "type Чужая", "key ENTER",
                "use 0 63 0 sneak");
        clickOn("Создать матч");
        c.run("click 340 75", "type Чужой");
        clickOn("Подтвердить");
        c.run("key ESC", "use 0 63 0 sneak");
        clickOn("Duel", "double");
        assertEquals(4, PointManager.get().getAllPoints().size());
        assertEquals(1, MatchDefinitionManager.get().getAll().size());
        assertNull(match());
    }

    @Test
    void j23_j24_j25_doubleClickLobbyKitChoiceThenSpawnWithKits() throws Exception {
        prepare("100", "300", false);
        c.run("hold Bob minecraft:diamond 5");
        clickOn("Duel", "double");
        String look = c.run("look");
        // Right after the double-click the HUD shows a 30 countdown and the lobby kit screen
        // opens. The later "wait 30" moves the match to ACTIVE.
        assertTrue(look.contains("hud 30 @") && look.contains("screen LobbyKitScreen"), look);
        assertEquals(ActiveMatch.Phase.LOBBY, match().getPhase());
        // Positions are block centres: x and z carry .5 while y stays on the block value, so a
        // point at 5 63 5 gives "5.5 63.0 5.5".
        assertEquals("5.5 63.0 5.5", pos("Bob"));
        assertEquals("5.5 63.0 -4.5", pos("Carol"));
        c.run("click 170 75", "click 300 178");
        clickOn("Готов");
        assertNotNull(match().getPlayerKitId(player("Alice").getUUID()));

        String out = c.run("wait 30");
        assertTrue(out.contains("[Bob] §aМатч начался! Удачи!"), out);
        assertEquals(ActiveMatch.Phase.ACTIVE, match().getPhase());
        assertEquals("20.5 63.0 5.5", pos("Bob"));
        assertEquals("20.5 63.0 -4.5", pos("Dave"));
        // Bob held 5 diamonds before the start, but during play his items are only the kit sword.
        assertEquals("minecraft:iron_sword x1", items("Bob"));
        assertEquals("minecraft:iron_sword x1", items("Carol"));
    }

    @Test
    void j24_switchingKitDropsTheOldKitsChoices() throws Exception {
        prepare("100", "300", false);
        // A second class, Medic, is added to group Std. Picking it after Sword was chosen under
        // the first class must clear that choice, which the screen shows as "Нет выбора".
        c.run("kit create kit Std Medic");
        clickOn("Duel", "double");
        c.run("click 170 75", "click 300 178");
        assertTrue(c.run("look").contains("§aSword"));
        clickOn("Medic");
        String look = c.run("look");
        assertTrue(look.contains("Нет выбора") && !look.contains("§aSword"), look);
    }

    @Test
    void j26_flagCaptureFreezesWhenContestedAndHoldIncomeWins() throws Exception {
        // The goal is 10 points, and the Hold flag spec pairs with the teleport to 60 64 0 below.
        prepare("10", "300", false, "Hold:60:0:Захват-Удержание");
        startAndPlay();
        c.run("tp Alice 60 64 0", "wait 2");
        // After two seconds alone in the zone, progress is 40.
        assertEquals(40, match().buildFlagStates().get(0).progress());
        c.run("tp Carol 60 64 1", "wait 2");
        assertEquals(40, match().buildFlagStates().get(0).progress());   // спорная зона — захват стоит
        // Once Carol leaves, three more seconds give the flag to Red, the first team slot.
        c.run("tp Carol 0 64 0", "wait 3");
        UUID red = match().getDefinition().getTeams().get(0).getTeamId();
        assertEquals(red, match().buildFlagStates().get(0).owningTeam().orElse(null));
        assertTrue(c.run("look").contains("hud Hold @"));
        // Five seconds of holding give Red 5 points, and five more reach the goal of 10 and end
        // the match.
        c.run("wait 5");
        assertEquals(5, score("Red"));                // доход удержания
        String out = c.run("wait 5");
        assertTrue(out.contains("[Carol] §6Победила команда §eRed§6!"), out);
        assertNull(match());
    }

    @Test
    void j26_captureWinFlagEndsTheMatch() throws Exception {
        prepare("100", "300", false, "Win:60:40:Захват-Победа");
        startAndPlay();
        // Dave, on Blue, stands on the Win flag for five seconds and Blue wins; Alice, on Red,
        // then sees ПОРАЖЕНИЕ on her HUD.
        String out = c.run("tp Dave 60 64 40", "wait 5");
        assertTrue(out.contains("[Alice] §6Победила команда §eBlue§6!"), out);
        assertTrue(c.run("look").contains("hud ПОРАЖЕНИЕ @"));
    }

    @Test
    void j27_resourcePointBonusPassiveIncomeAndComeback() throws Exception {
        prepare("100", "300", false, "Hold:60:0:Захват-Удержание", "Res:60:-40:Ресурсная-Точка");
        startAndPlay();
        c.run("tp Alice 60 64 0", "tp Bob 60 64 -40", "wait 5");
        UUID red = match().getDefinition().getTeams().get(0).getTeamId();
        UUID blue = match().getDefinition().getTeams().get(1).getTeamId();
        // Red has 50 resources after five seconds, with Alice on the hold flag and Bob on the
        // resource point. Ten more seconds bring it to only 55, while Blue, holding nothing, still
        // has 10.
        assertEquals(50, match().getTeamResources().get(red));
        c.run("wait 10");
        assertEquals(55, match().getTeamResources().get(red));
        assertEquals(10, match().getTeamResources().get(blue));   // у Blue нет ни одной точки
    }

    @Test
    void j28_j33_killScoreWinKeepsRestoredInventoriesAndShowsResult() throws Exception {
        // With a goal of 5, the single kill worth 5 points ends the match.
        prepare("5", "300", false);
        c.run("hold Bob minecraft:diamond 5", "hold Carol minecraft:apple 3");
        startAndPlay();
        String out = c.run("hurt Carol 20 Alice");
        assertTrue(out.contains("[Alice] §a+5 очков за убийство!") && out.contains("[Dave] §6Победила команда §eRed§6!"), out);
        assertNull(match());
        // After the win each player has what they held before the start: Alice the controller, Bob
        // the diamonds, Dave nothing. Bob is also back at his lobby point.
        assertEquals("examplemod:mm_controller x1", items("Alice"));
        assertEquals("minecraft:diamond x5", items("Bob"));
        assertEquals("", items("Dave"));
        assertEquals("5.5 63.0 5.5", pos("Bob"));
        assertEquals(ActiveMatch.Phase.ENDED, ClientMatchState.getPhase());
        assertTrue(c.run("look").contains("hud ПОБЕДА! @"));
        c.run("respawn Carol");                       // убитая получает инвентарь при возрождении
        assertEquals("minecraft:apple x3", items("Carol"));
    }

    @Test
    void j29_oneLifeEliminatesAndLastTeamStandingWins() throws Exception {
        // One-life mode is on, so a killed player drops out of play instead of rejoining.
        prepare("100", "300", true);
        c.run("hold Bob minecraft:diamond 5");
        startAndPlay();
        c.run("hurt Carol 20 Alice");
        // On respawn Carol is sent to her lobby point with an empty inventory and is marked
        // eliminated.
        String out = c.run("respawn Carol", "wait 1");
        assertTrue(out.contains("[Carol] §cВы выбыли из матча."), out);
        assertEquals("5.5 63.0 -4.5", pos("Carol"));
        assertEquals("", items("Carol"));
        assertTrue(match().isEliminated(player("Carol").getUUID()));
        // Dave is the last Blue player standing, so killing him leaves only Red and ends the
        // match.
        out = c.run("hurt Dave 20 Bob");
        assertTrue(out.contains("[Alice] §6Победила команда §eRed§6!"), out);
        assertNull(match());
        assertEquals("minecraft:diamond x5", items("Bob"));
        assertEquals("examplemod:mm_controller x1", items("Alice"));
    }

    @Test
    void j29_oneLifeGoesOnWhileTwoTeamsStand() throws Exception {
        prepare("100", "300", true);
        c.run("join Eve", "team create Green", "team add Eve Green");
        MatchDefinition def = MatchDefinitionManager.get().getAll().iterator().next();
        MatchTeamSlot blue = def.getTeams().get(1);
        // The Green slot reuses Blue's lobby and spawn points, so a third team can play without
        // new points. It is added to the stored definition before the start.
        MatchTeamSlot green = new MatchTeamSlot(TeamManager.get().getPlayerTeam(player("Eve").getUUID()).getId(), "Green");
        blue.getLobbyPointIds().forEach(green::addLobbyPoint);
        blue.getSpawnPointIds().forEach(green::addSpawnPoint);
        def.addTeam(green);
        startAndPlay();
        c.run("hurt Eve 20 Alice");
        assertNotNull(match());                       // Red и Blue ещё в игре
        // Red is declared the winner only after both Blue players have fallen too.
        String out = c.run("hurt Carol 20 Alice", "hurt Dave 20 Bob");
        assertTrue(out.contains("[Alice] §6Победила команда §eRed§6!"), out);
    }

    @Test
    void deathEndedMatchLetsARunningCycleGoOn() throws Exception {
        prepare("5", "300", false);
        // The console is stopped before cycles.json is written by hand, and the same world is then
        // opened again.
        c.stop();
        c = null;
        Path world = dir.resolve("world");
        // The match id is cut from matches.json: the text after the first "id": " is taken as 36
        // characters, the length of a UUID string.
        UUID match = UUID.fromString(Files.readString(world.resolve("examplemod/matches.json")).split("\"id\": \"")[1].substring(0, 36));
        // The cycle Loop has two steps: step 0 launches that match, and step 1 waits for an admin.
        Files.writeString(world.resolve("examplemod/cycles.json"), "[{\"id\":\"" + UUID.randomUUID() + "\",\"name\":\"Loop\",\"cells\":["
                + "{\"id\":\"" + UUID.randomUUID() + "\",\"type\":\"LAUNCH_MATCH\",\"matchId\":\"" + match + "\"},"
                + "{\"id\":\"" + UUID.randomUUID() + "\",\"type\":\"WAIT_ADMIN\"}]}]");
        c = new Console(world);
        c.run("join Alice op", "join Bob", "join Carol", "join Dave", "key Y");
        clickOn("Loop");
        clickOn("Старт");
        // Thirty seconds covers the lobby countdown, so the match is active before the kill.
        c.run("wait 30");
        // With a goal of 5 the kill ends the match, and the cycle must move on to its WAIT_ADMIN
        // step, index 1.
        String out = c.run("hurt Carol 20 Alice");
        assertTrue(out.contains("[Alice] §6[Цикл] Ожидание подтверждения администратора."), out);
        assertEquals(1, com.example.examplemod.cycle.CycleManager.get().getActive().currentStep);
    }

    @Test
    void j30_j31_friendlyFireIsCancelledAndMatchPlayersDropNothing() throws Exception {
        prepare("100", "300", false);
        startAndPlay();
        // Bob is Alice's teammate and Carol is an enemy, so 5 damage leaves Bob at 20 and Carol at
        // 15.
        c.run("hurt Bob 5 Alice", "hurt Carol 5 Alice");
        assertEquals(20f, player("Bob").getHealth());
        assertEquals(15f, player("Carol").getHealth());
        // The config value is global, so finally sets it back to false and later tests see
        // friendly fire off.
        Config.MATCH_FRIENDLY_FIRE.set(true);
        try {
            c.run("hurt Bob 5 Alice");
            assertEquals(15f, player("Bob").getHealth());
        } finally {
            Config.MATCH_FRIENDLY_FIRE.set(false);
        }
        c.run("hurt Dave 20 Bob");
        assertEquals("minecraft:iron_sword x1", items("Dave"));   // выпадение отменено
    }

    @Test
    void j32_respawnInAMatchIsBackAtSpawnWithTheKit() throws Exception {
        prepare("100", "300", false);
        startAndPlay();
        // Right after respawn Carol is at 0.5 64.0 0.5. One tick later, 0.05 seconds, she is at
        // her team spawn, and the kit has replaced the dirt she was given while dead.
        c.run("hurt Carol 20 Alice", "hold Carol minecraft:dirt 9", "respawn Carol");
        assertEquals("0.5 64.0 0.5", pos("Carol"));
        c.run("wait 0.05");
        assertEquals("20.5 63.0 -4.5", pos("Carol"));
        assertEquals("minecraft:iron_sword x1", items("Carol"));
    }

    @Test
    void j33_timerEndIsADrawWithRestoreAndLobbyTeleport() throws Exception {
        // A timer of "2" lets "wait 2" run the clock out while the goal of 100 cannot be reached.
        prepare("100", "2", false);
        c.run("hold Bob minecraft:diamond 5");
        startAndPlay();
        String out = c.run("wait 2");
        assertTrue(out.contains("[Bob] §cВремя матча вышло! Ничья."), out);
        assertNull(match());
        assertEquals("minecraft:diamond x5", items("Bob"));
        assertEquals("5.5 63.0 -4.5", pos("Dave"));
        assertEquals(ActiveMatch.Phase.ENDED, ClientMatchState.getPhase());
        assertTrue(c.run("look").contains("hud НИЧЬЯ @"));
        // Exactly one sound must be played, the draw sound, so any extra sound at the match end
        // fails the test.
        assertEquals(List.of(ModSounds.MATCH_DRAW.get()), Minecraft.getInstance().getSoundManager().played());
    }

    @Test
    void j34_j35_j36_matchCommands() throws Exception {
        prepare("100", "300", false);
        assertTrue(c.run("match status").contains("[Server] Нет активного матча."));
        c.run("hold Bob minecraft:diamond 5");
        startAndPlay();
        // Green does not exist in this test, and an amount of 0 fails Brigadier's minimum of 1.
        // Both are refused, so Red keeps only the first 3 points.
        String out = c.run("match score add Red 3", "match score add Green 3", "match score add Red 0", "match status");
        assertTrue(out.contains("[Server] §a+3 очков команде §eRed"), out);
        assertTrue(out.contains("[Server] Команда не найдена."), out);
        assertTrue(out.contains("Integer must not be less than 1"), out);
        assertTrue(out.contains("§eМатч: §fDuel §7| Фаза: ACTIVE") && out.contains("§eRed§r: 3"), out);
        // A non-op cannot see the stop command, so Brigadier answers with its unknown-command
        // message.
        assertTrue(c.run("as Bob match stop").contains("Unknown or incomplete command"));
        // The second stop finds no match and reports so, and Bob has his diamonds back and is at
        // his lobby point.
        out = c.run("match stop", "match stop");
        assertTrue(out.contains("[Server] §cМатч остановлен.") && out.contains("[Server] Нет активного матча."), out);
        assertEquals("minecraft:diamond x5", items("Bob"));
        assertEquals("5.5 63.0 5.5", pos("Bob"));
    }

    @Test
    void j37_quitRestoresAndAPendingRestoreIsAppliedAtLogin() throws Exception {
        prepare("5", "300", false);
        c.run("hold Bob minecraft:diamond 5", "hold Carol minecraft:apple 3");
        startAndPlay();
        // Bob leaves and rejoins in mid-match, and he gets his pre-match items back at once.
        c.run("quit Bob", "join Bob");
        assertEquals("minecraft:diamond x5", items("Bob"));
        c.run("hurt Carol 20 Alice", "quit Carol");    // убитой при конце матча — восстановление ждёт входа
        // The key is the offline-mode UUID built from "OfflinePlayer:" plus the name. Carol's
        // restore waits under it because she quit dead after the match ended.
        assertTrue(MatchManager.pendingRestores.containsKey(UUID.nameUUIDFromBytes("OfflinePlayer:Carol".getBytes())));
        c.run("join Carol");
        assertEquals("minecraft:apple x3", items("Carol"));
        // After Carol's restore is applied at login, her entry is removed.
        assertFalse(MatchManager.pendingRestores.containsKey(player("Carol").getUUID()));
    }
}
