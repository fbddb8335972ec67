/*
 * Tests for team jobs J01 to J18, run in a Console world through chat commands, the G key and
 * clicks at fixed coordinates. Each test checks up to three views: the look output of the open
 * screen, TeamManager state and the saved teams.json. run creates the Console lazily, so a test
 * can write a config file before the world starts, and stop shuts it down after each test.
 * ClientTeamState is static, so start clears it before every test. reconnect issues client, quit
 * and join for one player, and the panel tests use it to get the server to send that player's team
 * data again.
 */
package com.example.examplemod.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.Console;
import com.example.examplemod.client.ClientTeamState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Задачи команд J01-J18: с клавиши G, кликов по экранам мода и команд /team, /mm team. */
class TeamJobsTest {
    // Координаты (GUI 640x360): меню команд, экран создания, панель команды
    static final String CREATE_BTN = "click 220 270", CANCEL_BTN = "click 340 270", PLUS_ROW0 = "click 448 104",
            PLUS_ROW1 = "click 448 138", NAME = "click 300 150", DESC = "click 300 188", CREATE = "click 320 225",
            STAR_ROW1 = "click 464 108", KICK_ROW2 = "click 478 130", ACCEPT_ROW0 = "click 478 208",
            LEAVE = "click 460 284", SEND = "click 357 280";
    /**
     * Creates team Red from the menu as the player currently on the client, which makes that
     * player its creator, as j02 checks.
     */
    static final String[] RED_BY_SCREEN = {"key G", CREATE_BTN, NAME, "type Red", CREATE};

    @TempDir Path dir;
    /**
     * Set in start before every test, so run and teamsJson always point at this test's world.
     */
    Path world;
    /**
     * Stays null until the first run call, so stop checks it.
     */
    Console c;

    @BeforeEach
    void start() throws Exception {
        ClientTeamState.clear(); // новый клиент — пустое состояние, как при запуске игры
        world = dir.resolve("world");
    }

    @AfterEach
    void stop() throws Exception { if (c != null) c.stop(); }

    String run(String... lines) throws Exception {
        // Creating the Console on first use lets j06FullTeamRefusesRequest write its config before
        // the world starts.
        if (c == null) c = new Console(world);
        return c.run(lines);
    }

    /** Клиент игрока переподключается: при входе сервер шлёт ему панель его команды (J58). */
    static String[] reconnect(String name, boolean op) {
        // For example, reconnect("Bob", false) gives {"client Bob", "quit Bob", "join Bob"}, and
        // op adds " op" to the join.
        return new String[] {"client " + name, "quit " + name, "join " + name + (op ? " op" : "")};
    }

    static Team team(String name) {
        // Returns null when no team has exactly this name, which the deletion tests rely on.
        return TeamManager.get().getAllTeams().stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Throws a NullPointerException if the player is not online.
     */
    UUID uuid(String name) { return c.game.server().getPlayerList().getPlayerByName(name).getUUID(); }

    /**
     * teams.json lives in the examplemod folder of the world, next to the other saved data.
     */
    String teamsJson() throws Exception { return Files.readString(world.resolve("examplemod/teams.json")); }

    /** Боб (клиент) подаёт заявку в Red, где Алиса командир; затем клиент Алисы подключается. */
    String bobAppliesAliceConnects() throws Exception {
        run("join Bob", "join Alice op", "team create Red", "team add Alice Red", "team promote Alice",
                "key G", PLUS_ROW0);
        // Alice reconnects after the request exists, so her panel is built with it on entry.
        run(reconnect("Alice", true));
        return run("key G", "look");
    }

    @Test
    void j01BrowseTeams() throws Exception {
        // Red gets the description Красные, and Bob is its only member, so the menu shows a count
        // of 1.
        String out = run("join Alice op", "join Bob", "team create Red Красные", "team add Bob Red", "key G", "look");
        assertTrue(out.contains("screen TeamMenuScreen"), out);
        assertTrue(out.contains("Red @209,94") && out.contains("Красные @209,107") && out.contains("1 @416,101"), out);
    }

    @Test
    void j02CreateTeamOnScreen() throws Exception {
        // CREATE is first clicked with an empty name, then with "Re", which is below the
        // three-character minimum.
        String out = run("join Alice op", "key G", CREATE_BTN, CREATE, "look", NAME, "type Re", CREATE, "look");
        assertTrue(out.contains("Введите название команды"), out);
        assertTrue(out.contains("Название слишком короткое (мин. 3)"), out);
        // Pulls the y value out of the look line "Введите название команды @x,y".
        int errorY = Integer.parseInt(out.replaceAll("(?s).*Введите название команды @\\d+,(\\d+)\n.*", "$1"));
        // With a text height of 9, the error must end at or above y 216, where the create button
        // starts; for example y 200 ends at 209.
        assertTrue(errorY + 9 <= 216, "ошибка не под кнопкой «создать» @265,216");
        assertTrue(TeamManager.get().getAllTeams().isEmpty());
        // Adds "d" to the kept "Re", giving "Red", and sets a description before creating.
        out = run(NAME, "type d", DESC, "type Красные", CREATE, "look");
        assertTrue(out.contains("screen TeamPanelScreen") && out.contains("[C] Alice"), out);
        assertEquals(TeamRole.CREATOR, team("Red").getRole(uuid("Alice")));
        assertTrue(teamsJson().contains("\"Красные\""));
    }

    @Test
    void j03ApplyReachesCommanderPanel() throws Exception {
        String out = bobAppliesAliceConnects();
        assertTrue(team("Red").hasRequest(uuid("Bob")));
        assertTrue(out.contains("Заявки:") && out.contains("Bob @391,203") && out.contains("✓ @475,204"), out);
    }

    @Test
    void j04CancelMyRequests() throws Exception {
        // Bob applies to both rows, so each team holds a request from him.
        run("join Bob", "team create Red", "team create Blue", "key G", PLUS_ROW0, PLUS_ROW1);
        assertTrue(team("Red").hasRequest(uuid("Bob")) && team("Blue").hasRequest(uuid("Bob")));
        // CANCEL_BTN on the menu withdraws every pending request, and both + buttons show again.
        String out = run(CANCEL_BTN, "key G", "look");
        assertFalse(team("Red").hasRequest(uuid("Bob")) || team("Blue").hasRequest(uuid("Bob")));
        assertTrue(out.contains("+ @446,101") && out.contains("+ @446,135"), out);
    }

    @Test
    void j05PanelOpensWithKeyG() throws Exception {
        String out = run("join Alice op", "join Bob", "team create Red", "team add Alice Red", "team add Bob Red",
                "team promote Alice", "key G", "look");
        assertTrue(out.contains("screen TeamPanelScreen") && out.contains("[K] Alice") && out.contains("Bob @391,104")
                && out.contains("Нет заявок") && out.contains("button Выйти"), out);
    }

    @Test
    void j06AcceptRequest() throws Exception {
        bobAppliesAliceConnects();
        // Accepts the first request row, which moves Bob from requests to members.
        String out = run(ACCEPT_ROW0, "look");
        assertEquals(TeamRole.MEMBER, team("Red").getRole(uuid("Bob")));
        assertTrue(team("Red").getJoinRequests().isEmpty());
        assertTrue(out.contains("Bob @391,104") && out.contains("Нет заявок"), out);
        assertTrue(teamsJson().contains("\"Bob\""));
    }

    @Test
    void j06FifthRequestScrollsIntoView() throws Exception {
        run("join Bob", "join Alice op", "team create Red", "team add Alice Red", "team promote Alice", "key G", PLUS_ROW0);
        // Four more players each take the client and apply, giving five requests; the scroll of -5
        // then brings the lower rows into view.
        for (String p : new String[] {"Carol", "Dave", "Eve", "Finn"}) run("join " + p, "client " + p, "key G", PLUS_ROW0);
        run(reconnect("Alice", true));
        String out = run("key G", "scroll 450 250 -5", "look");
        assertTrue(out.contains("Finn @") && out.contains("Dave @"), out);
    }

    @Test
    void j06FullTeamRefusesRequest() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // The limit of 1 is written before the first run creates the Console, so Alice alone
        // already fills Red.
        Files.writeString(dir.resolve("config/examplemod-common.toml"), "[team]\nmaxSize = 1\n");
        // The outputs are joined so the refusal printed by the accept click is included.
        String out = bobAppliesAliceConnects() + run(ACCEPT_ROW0);
        assertTrue(out.contains("[Alice] §cКоманда заполнена (максимум 1 игроков)."), out);
        assertFalse(team("Red").hasMember(uuid("Bob")));
        // A refused request stays pending rather than being dropped.
        assertTrue(team("Red").hasRequest(uuid("Bob")));
    }

    @Test
    void j07PromoteAndDemote() throws Exception {
        run("join Alice op", "join Bob");
        run(RED_BY_SCREEN);
        // STAR_ROW1 toggles commander rank for the second member row, where Bob sits; the second
        // click demotes him again.
        String out = run("team add Bob Red", STAR_ROW1, "look");
        assertEquals(TeamRole.COMMANDER, team("Red").getRole(uuid("Bob")));
        assertTrue(out.contains("[K] Bob") && out.contains("★ @461,105") && teamsJson().contains("COMMANDER"), out);
        out = run(STAR_ROW1, "look");
        assertEquals(TeamRole.MEMBER, team("Red").getRole(uuid("Bob")));
        // The absence of "COMMANDER" in the file means no member is saved with that role.
        assertTrue(out.contains("☆ @461,105") && !teamsJson().contains("COMMANDER"), out);
    }

    @Test
    void j08KickMember() throws Exception {
        run("join Alice op", "join Bob", "join Carol");
        run(RED_BY_SCREEN);
        // KICK_ROW2 acts on the third member row, which is Carol after Alice and Bob.
        String out = run("team add Bob Red", "team add Carol Red", KICK_ROW2, "look");
        assertNull(TeamManager.get().getPlayerTeam(uuid("Carol")));
        assertTrue(!out.contains("Carol @") && out.contains("Bob @391,104"), out);
        assertFalse(teamsJson().contains("Carol"));
    }

    @Test
    void j09LeaveAndLastLeaverDeletesTeam() throws Exception {
        run("join Alice op", "join Bob");
        run(RED_BY_SCREEN);
        run("team add Bob Red");
        run(reconnect("Bob", false));
        String out = run("key G", LEAVE, "look");
        // After leaving, no screen is open at all.
        assertFalse(out.contains("screen "), out);
        assertFalse(team("Red").hasMember(uuid("Bob")) || teamsJson().contains("Bob"));
        run(reconnect("Alice", true));
        // Alice is now the last member, so her leaving deletes the team and leaves an empty array
        // in the file.
        run("key G", LEAVE);
        assertNull(team("Red"));
        assertEquals("[]", teamsJson().trim());
    }

    @Test
    void j10TeamChat() throws Exception {
        run("join Alice op", "join Bob", "team create Red", "team add Alice Red", "team add Bob Red");
        run(reconnect("Bob", false));
        // Bob sends the message while Alice's client is away, and she sees it only after
        // reconnecting.
        run("key G", "key ENTER", SEND, "click 250 280", "type Привет, Алиса", "key ENTER");
        run(reconnect("Alice", true));
        String out = run("key G", "look");
        assertTrue(out.contains("Bob:  @154,76") && out.contains("Привет, Алиса @184,76"), out);
        // Exactly one stored message shows the chat line was not delivered twice.
        assertEquals(1, ClientTeamState.getChatMessages().size());
    }

    @Test
    void j11ListAndInfo() throws Exception {
        // Alice joins without op, so these commands run from the server console, whose replies
        // carry the [Server] prefix.
        String out = run("join Alice", "team list", "team create Red", "team add Alice Red", "team list",
                "team info Red", "team info Nope");
        assertTrue(out.contains("[Server] Нет команд.") && out.contains("§eRed§r – 1 уч.")
                && out.contains("§e=== Red ===\n[Server] Alice") && out.contains("Команда не найдена: Nope"), out);
    }

    @Test
    void j12CreateAndDuplicate() throws Exception {
        // The quoted name and the lowercase "синие" both collide with the first team, so the name
        // comparison ignores case.
        String out = run("team create \"Синие\" Команда синих", "team create \"синие\"", "team create Синие");
        assertTrue(out.contains("Команда §eСиние§r создана.") && out.contains("уже существует."), out);
        assertEquals("Команда синих", team("Синие").getDescription());
        assertEquals(1, TeamManager.get().getAllTeams().size());
    }

    @Test
    void j13DeleteClosesPanels() throws Exception {
        run("join Bob", "team create Red", "team add Bob Red", "key G");
        // The second delete finds no team and reports it.
        String out = run("team delete Red", "look", "team delete Red");
        assertTrue(out.contains("[Bob] §cВаша команда §eRed§c была удалена администратором.")
                && out.contains("Команда §eRed§r удалена.") && out.contains("Команда не найдена: Red"), out);
        // The deletion closes Bob's open panel and clears his client team state.
        assertFalse(out.contains("screen ") || ClientTeamState.isInTeam(), out);
        assertNull(TeamManager.get().getPlayerTeam(uuid("Bob")));
    }

    @Test
    void j14AddPlayer() throws Exception {
        // Nope fails, Red succeeds, and Blue is refused because Bob is already in a team.
        String out = run("join Bob", "team create Red", "team create Blue", "team add Bob Nope", "team add Bob Red",
                "team add Bob Blue", "look");
        assertTrue(out.contains("Команда не найдена: Nope") && out.contains("[Bob] §aВас добавили в команду §eRed")
                && out.contains("Bob уже в команде."), out);
        assertEquals("Red", TeamManager.get().getPlayerTeam(uuid("Bob")).getName());
        assertTrue(team("Blue").getMembers().isEmpty());
    }

    @Test
    void j15KickPlayer() throws Exception {
        // The second kick reports that Carol is no longer in a team.
        String out = run("join Bob", "join Carol", "team create Red", "team add Bob Red", "team add Carol Red",
                "team kick Carol", "team kick Carol");
        assertTrue(out.contains("[Carol] §cВы были исключены из команды §eRed§c администратором.")
                && out.contains("Carol исключён из команды §eRed") && out.contains("Carol не в команде."), out);
        assertFalse(team("Red").hasMember(uuid("Carol")));
    }

    @Test
    void j16PromoteDemote() throws Exception {
        // Demoting a plain member fails, the first promote succeeds, and the second promote is
        // refused.
        String out = run("join Bob", "team create Red", "team add Bob Red", "team demote Bob", "team promote Bob",
                "team promote Bob");
        assertEquals(TeamRole.COMMANDER, team("Red").getRole(uuid("Bob")));
        out += run("team demote Bob");
        assertEquals(TeamRole.MEMBER, team("Red").getRole(uuid("Bob")));
        assertTrue(out.contains("Игрок не является командиром.") && out.contains("назначен командиром в §eRed")
                && out.contains("Игрок уже является командиром или создателем.")
                && out.contains("разжалован до участника в §eRed"), out);
    }

    @Test
    void j17LeaveByCommand() throws Exception {
        String out = run("join Bob", "join Carol", "team create Red", "team add Bob Red", "team add Carol Red",
                "team leave", "as Bob team leave", "as Bob team leave");
        assertTrue(out.contains("[Server] Только игрок может использовать эту команду.")
                && out.contains("[Bob] Вы покинули команду §eRed") && out.contains("[Bob] Вы не состоите в команде."), out);
        assertFalse(team("Red").hasMember(uuid("Bob")));
        // Carol is the last member, so her leaving removes the team.
        run("as Carol team leave");
        assertNull(team("Red")); // последний ушёл — команды нет
    }

    @Test
    void teamCommandsNeedOp() throws Exception {
        // Bob is not op, so none of these commands takes effect or prints a success or list reply.
        String out = run("join Bob", "as Bob team create Red", "as Bob team list", "as Bob mm team autonomous Red");
        assertTrue(TeamManager.get().getAllTeams().isEmpty());
        assertFalse(out.contains("создана") || out.contains("Нет команд"), out);
    }

    @Test
    void j18ToggleAutonomous() throws Exception {
        // The toggle works from an op player, and an unknown team name is reported; the second
        // toggle below turns autonomy off again.
        String out = run("join Alice op", "team create Red", "as Alice mm team autonomous Red", "mm team autonomous Nope");
        assertTrue(out.contains("[Alice] Команда §eRed§r теперь §aавтономный") && out.contains("Команда не найдена: Nope"), out);
        assertTrue(team("Red").isAutonomous() && teamsJson().contains("\"autonomous\": true"));
        run("mm team autonomous Red");
        // The saved file must no longer hold "autonomous": true once the flag is switched back.
        assertFalse(team("Red").isAutonomous() || teamsJson().contains("\"autonomous\": true"));
    }
}
