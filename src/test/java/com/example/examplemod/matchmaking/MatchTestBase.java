/*
 * Shared setup for match tests that drives a Console-run game through text commands only. prepare
 * builds four players in two teams, a kit group, lobby and spawn points, optional flags and a
 * match definition through the menu screens, and startAndPlay then launches that match. clickOn
 * finds a widget in the output of look by its label and clicks it, so steps that depend on list
 * order go by text while fixed layouts use raw coordinates. The Console lives in field c, which
 * prepare creates and stopGame stops after each test. player, items, pos, match and score read
 * live server state for assertions, so prepare must run before any of them.
 */
package com.example.examplemod.matchmaking;

import com.example.examplemod.Console;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Общая подготовка: две команды по двое, точки контроллером, группа китов, матч через меню. */
abstract class MatchTestBase {
    /**
     * JUnit supplies a new temporary directory for each test, and the world is created under its
     * "world" subfolder.
     */
    @TempDir Path dir;
    /**
     * Stays null until prepare runs, so stopGame checks it and a test that fails before prepare
     * does not throw a second time on teardown.
     */
    Console c;

    @AfterEach
    void stopGame() throws Exception {
        if (c != null) c.stop();
    }

    /** Нажимает на то, что `look` показывает с этим текстом (сначала точное совпадение, затем вхождение). */
    String clickOn(String text, String... suffix) throws Exception {
        String[] lines = c.run("look").split("\n");
        String hit = null;
        // The first pass accepts only lines whose whole label equals text, optionally after
        // "button " or "field ", so "Red" does not match a longer label; HUD lines are skipped in
        // both passes.
        for (String l : lines) if (!l.startsWith("hud ") && l.matches("\\s+(button |field )?" + java.util.regex.Pattern.quote(text) + " @.*")) { hit = l; break; }
        // The fallback takes any non-HUD line that contains text and a position marker, which
        // covers labels that carry extra words.
        if (hit == null) for (String l : lines) if (!l.startsWith("hud ") && l.contains(text) && l.contains(" @")) { hit = l; break; }
        if (hit == null) throw new AssertionError("not on screen: " + text + "\n" + String.join("\n", lines));
        // Takes the "x,y" token after the last " @": for "  button Std @120,80 60x20" this gives
        // 120 and 80, and the click lands at 122,82, two pixels inside the widget's top-left
        // corner.
        String[] xy = hit.substring(hit.lastIndexOf(" @") + 2).split(" ")[0].split(",");
        // Only the first suffix is forwarded, for example "double" for a double click; any further
        // suffixes are ignored.
        return c.run("click " + (Integer.parseInt(xy[0]) + 2) + " " + (Integer.parseInt(xy[1]) + 2) + (suffix.length > 0 ? " " + suffix[0] : ""));
    }

    /** Флаг: ставится, затем настраивается в FlagSetupScreen (радиус 3, захват 100 тиков). */
    void flag(String name, int x, int z, String typeButton) throws Exception {
        // Places the block at height 64, opens it, erases four characters of the first field
        // before typing the name, then focuses the second field and replaces its last character
        // with 3.
        c.run("hold Alice examplemod:flag_block", "place " + x + " 64 " + z, "use " + x + " 64 " + z,
                "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type " + name,
                "click 180 131", "key BACKSPACE", "type 3");
        // The type button is located by its label through clickOn rather than by fixed
        // coordinates.
        clickOn(typeButton);
        c.run("key ENTER");
    }

    /**
     * Игроки, команды Red (Alice, Bob) и Blue (Carol, Dave), группа Std с классом Soldier
     * (слот Weapon, объект Sword — железный меч), точки LobbyR/LobbyB/SpawnR/SpawnB и матч Duel
     * (очки за убийство, цель goal, таймер timer, группа Std у обеих команд, названные флаги).
     * В конце открыт MatchMenuScreen.
     */
    void prepare(String goal, String timer, boolean oneLife, String... flags) throws Exception {
        // A new world is made on every call, and the Console is stored before any command runs so
        // stopGame can still stop it if a later setup step fails.
        c = new Console(dir.resolve("world"));
        c.run("join Alice op", "join Bob", "join Carol", "join Dave",
                "team create Red", "team create Blue", "team add Alice Red", "team add Bob Red",
                "team add Carol Blue", "team add Dave Blue",
                "kit create group Std", "kit create kit Std Soldier", "kit create cell Std Soldier Weapon",
                "hold Alice minecraft:iron_sword", "key =", "click 140 78 double", "click 130 134 double",
                "click 110 110", "click 420 85", "type Sword", "click 420 125", "key ESC",
                "hold Alice examplemod:mm_controller",
                "use 5 63 5", "type LobbyR", "key ENTER", "use 5 63 -5", "type LobbyB", "key ENTER",
                "use 20 63 5", "type SpawnR", "click 330 183", "key ENTER",
                "use 20 63 -5", "type SpawnB", "click 330 183", "key ENTER");
        if (flags.length > 0) {
            for (String f : flags) {
                // Each spec has the form "name:x:z:typeButton", so "F1:10:-10:Capture" becomes
                // flag("F1", 10, -10, "Capture"); a spec with fewer than four parts throws.
                String[] p = f.split(":");
                flag(p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]), p[3]);
            }
            // Placing flags leaves the flag block in Alice's hand, so the controller is held again
            // before the sneak-use that opens the menu.
            c.run("hold Alice examplemod:mm_controller");
        }
        c.run("use 0 63 0 sneak");
        clickOn("Создать матч");
        // Teams are added by their names, so their order in the picker does not matter.
        for (String team : List.of("Red", "Blue")) {
            clickOn("+ Добавить команду");
            clickOn(team);
        }
        // Red: LobbyR + SpawnR; Blue: LobbyB + SpawnB (по строкам команд)
        c.run("click 280 75", "click 175 110", "click 200 130", "click 275 110", "click 200 130", "click 315 95",
                "click 280 97", "click 175 110", "click 200 146", "click 275 110", "click 200 130", "click 315 95",
                "click 340 75", "type Duel", "click 333 195", "click 340 140",
                "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type " + goal,
                "click 340 174", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type " + timer);
        // The option is clicked only when oneLife is true; otherwise its default state is kept.
        if (oneLife) c.run("click 333 213");
        c.run("click 340 235");
        for (String team : List.of("Red", "Blue")) {
            // For each team the row is opened, group Std is picked and the screen goes back, which
            // gives both teams the same group.
            clickOn(team);
            clickOn("Std");
            clickOn("← Назад");
        }
        if (flags.length > 0) {
            clickOn("Флаги");
            // Flags are picked by the name part of each spec, so only the flags passed to prepare
            // are attached to the match.
            for (String f : flags) clickOn(f.split(":")[0]);
        }
        clickOn("✕");
        clickOn("Подтвердить");
    }

    /** Двойной клик по матчу в меню, выбор объекта Sword в LobbyKitScreen, «Готов», ожидание лобби. */
    String startAndPlay() throws Exception {
        // The "double" suffix turns this into a double click on the match entry.
        clickOn("Duel", "double");
        c.run("click 170 75", "click 300 178", "click 320 310");
        // Returns the output of the final wait so callers can assert on chat and events from the
        // lobby phase.
        return c.run("wait 30");
    }

    ServerPlayer player(String name) {
        // Returns null for a name that is not online, and the helpers below would then fail with a
        // NullPointerException.
        return c.game.server().getPlayerList().getPlayerByName(name);
    }

    /** Непустые предметы игрока: "minecraft:diamond x5, ...". */
    String items(String name) {
        ServerPlayer p = player(name);
        List<String> out = new ArrayList<>();
        // Only slots 0 to 35, the main inventory and hotbar, are read, so armour and offhand items
        // are never listed.
        IntStream.range(0, 36).mapToObj(i -> p.getInventory().getItem(i)).filter(s -> !s.isEmpty())
                .forEach((ItemStack s) -> out.add(s.getItem() + " x" + s.getCount()));
        return String.join(", ", out);
    }

    String pos(String name) {
        ServerPlayer p = player(name);
        return p.getX() + " " + p.getY() + " " + p.getZ();
    }

    ActiveMatch match() {
        // Returns whatever match the manager currently holds; callers dereference it directly.
        return MatchManager.get().getActiveMatch();
    }

    int score(String team) {
        // Finds the team id by exact name and then looks that id up in the score map; an unknown
        // name throws from orElseThrow, and a missing score entry fails when it is unboxed to int.
        return match().getScores().get(com.example.examplemod.team.TeamManager.get().getAllTeams().stream()
                .filter(t -> t.getName().equals(team)).findFirst().orElseThrow().getId());
    }
}
