/*
 * Drives the match-cycle feature through the text console: the helpers turn editor actions into
 * click, key and type lines, lines() flattens them into one script, and each test runs that script
 * on a fresh world, then checks printed text, the HUD lines shown by look, manager state and the
 * saved cycles.json. Editor buttons and list rows are reached by screen coordinates, so the layout
 * lives in TYPE, cycle() and step(). Log text is only captured around the lines that need it, by
 * swapping standard error in logOf().
 */
package com.example.examplemod.cycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.Console;
import com.example.examplemod.team.TeamManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Циклы: редактор (клавиша Y), запуск и шаги, /mm cycle, вход игрока во время цикла, список схем. */
class CycleJobsTest {
    /**
     * JUnit gives each test method a new temporary folder, so every test starts on an empty world.
     */
    @TempDir Path dir;

    /** Кнопки типов в редакторе ячейки (640x360). */
    static final Map<String, String> TYPE = Map.of("ТП", "click 450 48", "Матч", "click 540 48",
            "Команда", "click 450 62", "Ожид", "click 540 62", "Перейти", "click 450 76",
            "Перемешать", "click 540 76", "Схема", "click 450 90", "Пауза", "click 540 90");

    /** Лобби-точка Лоб1 (10 63 10) контроллером и матч «Раунд» с таймером 5 с редактором матчей. */
    static final List<String> POINT_AND_MATCH = List.of("hold Alice examplemod:mm_controller",
            "use 10 63 10", "click 250 150", "type Лоб1", "click 300 220",
            "use 10 63 10 sneak", "click 200 265", "click 340 75", "type Раунд", "click 340 175",
            "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 5", "click 400 290", "key ESC");

    /** Открыть редактор, создать цикл и выбрать его. */
    static List<String> cycle(String name) {
        // Every script that edits a cycle starts with this, so each later step() call works on the
        // cycle just created and selected.
        return List.of("key Y", "click 50 328", "type " + name, "click 30 345", "click 30 34");
    }

    /** Добавить ячейку (строка row), открыть «Правка», выбрать тип, задать поля, «Сохранить». */
    static List<String> step(int row, String type, String... fields) {
        // Row y is 34 + 14 * row: row 0 clicks y 34, row 7 clicks y 132. An unknown type label
        // makes TYPE.get return null, and List.of then throws NullPointerException.
        List<String> l = new ArrayList<>(List.of("click 240 345", "click 250 " + (34 + 14 * row), "click 390 345", TYPE.get(type)));
        // The fields are raw console lines, run after the type button and before Save.
        l.addAll(List.of(fields));
        l.add("click 450 345");
        return l;
    }

    /**
     * Flattens parts in the order given, so a script reads top to bottom as the user would act.
     */
    static String[] lines(List<?>... parts) {
        List<String> all = new ArrayList<>();
        // Each element must be a String; anything else fails at the cast with ClassCastException.
        for (List<?> p : parts) for (Object o : p) all.add((String) o);
        return all.toArray(String[]::new);
    }

    static int members(String team) {
        // Matches the team name exactly; if no team has that name, orElseThrow throws
        // NoSuchElementException.
        return TeamManager.get().getAllTeams().stream().filter(t -> t.getName().equals(team)).findFirst().orElseThrow().getMemberCount();
    }

    Path world() { return dir.resolve("world"); }

    /**
     * createDirectories also succeeds when the folder exists, so each call returns the same path.
     */
    Path schematics() throws Exception { return Files.createDirectories(dir.resolve("worldedit/schematics")); }

    JsonArray cells() throws Exception {
        // Reads only the first cycle in the file; the tests that call this create a single cycle.
        return JsonParser.parseString(Files.readString(world().resolve("examplemod/cycles.json")))
                .getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("cells");
    }

    /** Логи мода (slf4j-simple пишет в System.err) за время строк. */
    static String logOf(Console c, String... lines) throws Exception {
        // Standard error is swapped just for these lines and restored in finally, so later tests
        // and a failing run still get the real stream.
        PrintStream old = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        // The result is the console output first, then the log text; assertions only search it
        // with contains.
        try { return c.run(lines) + err.toString(StandardCharsets.UTF_8); } finally { System.setErr(old); }
    }

    // J48: цикл со всеми типами ячеек; правка, ▲/▼, удаление; cycles.json и экран.
    @Test
    void editorBuildsCycleOfEveryStepType() throws Exception {
        // A 40-byte file gives the schematic list one entry, so the first row picks arena.
        Files.write(schematics().resolve("arena.schem"), new byte[40]);
        Console c = new Console(world());
        // Builds eight cells, one of each type, in rows 0 to 7; the schematic cell gets paste X
        // 100 and Z -5 by clearing the field and typing the value.
        c.run(lines(List.of("join Alice op"), POINT_AND_MATCH, cycle("Ротация"),
                step(0, "ТП", "click 450 120"), step(1, "Матч", "click 450 120"),
                step(2, "Команда", "type team create Green"), step(3, "Ожид"),
                step(4, "Перейти", "click 525 110", "click 525 124"), step(5, "Перемешать"),
                step(6, "Пауза", "click 540 110", "click 540 110"),
                step(7, "Схема", "click 450 120", "click 470 152", "key BACKSPACE", "type 100",
                        "click 470 180", "key BACKSPACE", "type -5")));
        // Row 7 is at y 34 + 14 * 7 = 132, so this selects the schematic cell; moving it up swaps
        // it with the pause, which look shows as places 7 and 8.
        String moved = c.run("click 250 132", "click 331 345", "look");          // ▲: схема на 7-е место
        assertTrue(moved.contains("7. Схема WE — arena @ 100 64 -5") && moved.contains("8. Пауза — 7 сек."), moved);
        // Moving down restores the order; row 8 (y 146) is the added ninth cell and is deleted
        // again; row 6 (y 118) is the pause, whose value goes from 7 to 6.
        c.run("click 359 345",                                                    // ▼: схема снова 8-я
              "click 240 345", "click 250 146", "click 290 345",                 // девятая ячейка добавлена и удалена
              "click 250 118", "click 390 345", "click 520 110", "click 450 345"); // правка паузы: 7 → 6
        String screen = c.run("look");
        c.stop();
        // The screen lists cells from 1, so the go-to cell is number 5 and the pause, back in row
        // 6, is number 7.
        assertTrue(screen.contains("5. Перейти — → 2 ×2") && screen.contains("7. Пауза — 6 сек.")
                && screen.contains("1. ТП — Лоб1") && screen.contains("2. Матч — Раунд"), screen);
        List<String> types = new ArrayList<>();
        for (JsonElement e : cells()) types.add(e.getAsJsonObject().get("type").getAsString());
        // The saved order must match the rows after the moves, so the schematic is last again.
        assertEquals(List.of("TELEPORT", "LAUNCH_MATCH", "RUN_COMMAND", "WAIT_ADMIN", "GOTO_STEP",
                "SHUFFLE_TEAMS", "WAIT_SECONDS", "RESTORE_SCHEMATIC"), types);
        JsonObject schem = cells().get(7).getAsJsonObject();
        assertEquals("arena", schem.get("schematicName").getAsString());
        assertEquals(100, schem.get("pasteX").getAsInt());
        assertEquals(-5, schem.get("pasteZ").getAsInt());
        assertEquals("team create Green", cells().get(2).getAsJsonObject().get("command").getAsString());
        assertEquals(6, cells().get(6).getAsJsonObject().get("waitSeconds").getAsInt());
        // Teleport and match cells keep only the chosen id, so the test checks that the key
        // exists, not its value.
        assertTrue(cells().get(0).getAsJsonObject().has("pointId") && cells().get(1).getAsJsonObject().has("matchId"));
    }

    // J49: «Старт» → CycleHud показывает цикл и шаг; «Стоп» и /mm cycle stop останавливают.
    @Test
    void startShowsHudAndStopButtonOrCommandStopsIt() throws Exception {
        Console c = new Console(world());
        c.run(lines(List.of("join Alice op"), cycle("Круг"), step(0, "Пауза")));
        // Starting prints both the HUD lines and the editor row with the cycle name, its step
        // count and a stop button.
        String started = c.run("click 160 345", "look");
        assertTrue(started.contains("hud ▶ Цикл: Круг") && started.contains("hud Шаг 1 / 1")
                && started.contains("▶ Круг  [1/1]") && started.contains("Стоп @"), started);
        // The same button now stops the cycle, so the HUD is gone.
        assertFalse(c.run("click 160 345", "look").contains("hud ▶ Цикл"));
        // A third click starts it again, leaving a running cycle for the command to stop.
        c.run("click 160 345");
        assertTrue(CycleManager.get().isRunning());
        String stopped = c.run("mm cycle stop", "look");
        c.stop();
        assertTrue(stopped.contains("Цикл остановлен.") && !stopped.contains("hud ▶ Цикл"), stopped);
    }

    // J50: ТП, перемешивание, команда, пауза, схемы (есть / нет файла), матч до конца, переход ×1, с конца — на начало.
    @Test
    void stepsRunInOrderGoToRepeatsAndLastWrapsToFirst() throws Exception {
        // A real file lets the first schematic cell paste.
        Files.write(schematics().resolve("arena.schem"), new byte[40]);
        // This file is needed only while the editor builds the list, so the second schematic cell
        // can pick it in row 2.
        Files.write(schematics().resolve("gone.schem"), new byte[1]);
        Console c = new Console(world());
        c.run(lines(List.of("join Alice op", "join Bob", "team create Red", "team create Blue",
                "mm team autonomous Red", "mm team autonomous Blue", "team add Alice Red", "team add Bob Red"),
                POINT_AND_MATCH, cycle("Круг"), step(0, "ТП", "click 450 120"), step(1, "Перемешать"),
                step(2, "Команда", "type team create Green"), step(3, "Пауза"),
                step(4, "Схема", "click 450 120", "click 470 164", "key BACKSPACE", "type 7"),
                step(5, "Схема", "click 450 132"), step(6, "Матч", "click 450 120"),
                step(7, "Перейти", "click 525 110", "click 525 110")));
        // Removing the file after the cycle is saved makes that cell hit the not-found case at run
        // time.
        Files.delete(schematics().resolve("gone.schem"));
        // Both players are moved away first, so being at the lobby afterwards proves the teleport
        // cell ran.
        String out = c.run("tp Alice 0 64 0", "tp Bob 5 64 5", "click 160 345", "pos Alice", "pos Bob", "look");
        // The point is at block 10 63 10 and players land on the block centre, 10.5 and 10.5, at y
        // 63. The run goes through the instant cells on start and halts at the pause, shown as
        // step 4 of 8.
        assertTrue(out.contains("Alice @ 10.5 63.0 10.5") && out.contains("Bob @ 10.5 63.0 10.5")
                && out.contains("Green§r создана") && out.contains("hud Шаг 4 / 8"), out);
        // Shuffling two Red players over two autonomous teams leaves one in each.
        assertEquals(1, members("Red"));
        assertEquals(1, members("Blue"));
        // After 4.5 seconds the pause still holds.
        assertTrue(c.run("wait 4.5", "look").contains("hud Шаг 4 / 8"));
        // Another half second ends the pause; the two schematic cells then run and the cycle
        // reaches the match, step 7.
        String log = logOf(c, "wait 0.5", "match status", "look");
        // Paste X 7 comes from the typed field; Y 64 and Z 0 are the values the cell kept.
        assertTrue(log.contains("would paste a 40-byte schematic into overworld at (7, 64, 0)")
                && log.contains("Schematic file 'gone' not found") && log.contains("Матч: §fРаунд")
                && log.contains("hud Шаг 7 / 8"), log);
        // Alice is moved away again so the teleport after the wrap to the first cell can be seen.
        out = c.run("wait 36", "look", "tp Alice 0 64 0", "wait 5", "match status", "match stop", "pos Alice", "look");
        c.stop();
        // Step 4 must be shown before the later match status, because the timed match ends and the
        // go-to cell sends the cycle back.
        assertTrue(out.indexOf("hud Шаг 4 / 8") < out.indexOf("Матч: §fРаунд")            // конец по таймеру → шаг 3
                && out.contains("Alice @ 10.5 63.0 10.5") && out.substring(out.lastIndexOf("hud Шаг")).startsWith("hud Шаг 4 / 8"), out);
        // Splitting on the phrase gives three pieces for two hits: the Green command runs again
        // once after the go-to and once after the wrap.
        assertEquals(3, out.split("уже существует", -1).length);                        // переход + круг
    }

    // Правило J50: круг из одних мгновенных шагов не уходит в бесконечную рекурсию, а идёт по тикам.
    @Test
    void cycleOfInstantStepsRunsTickByTick() throws Exception {
        Console c = new Console(world());
        // The first five controller lines only create the lobby point, so the cycle holds a single
        // teleport cell and nothing that waits.
        c.run(lines(List.of("join Alice op"), POINT_AND_MATCH.subList(0, 5), cycle("Телепорт"), step(0, "ТП", "click 450 120")));
        // At 20 ticks per second, 0.05 seconds is one tick, so the wrapped teleport must run on
        // the next tick.
        String out = c.run("click 160 345", "tp Alice 0 64 0", "wait 0.05", "pos Alice");
        c.stop();
        assertTrue(out.contains("Alice @ 10.5 63.0 10.5"), out);
    }

    // J51: без цикла отказ; на шаге ожидания опам — сообщение мода; /mm cycle confirm → дальше.
    @Test
    void confirmRefusedWithoutCycleAndMovesWaitingCycleOn() throws Exception {
        Console c = new Console(world());
        // No cycle is running yet, so confirm must refuse.
        String refused = c.run("join Alice op", "join Bob", "mm cycle confirm");
        assertTrue(refused.contains("Цикл не запущен."), refused);
        c.run(lines(cycle("Ждём"), step(0, "Ожид"), step(1, "Команда", "type team create Green")));
        String waiting = c.run("click 160 345", "look");
        // Only the op gets the waiting message; the editor row shows the waiting state.
        assertTrue(waiting.contains("[Alice] §6[Цикл] Ожидание подтверждения администратора")
                && !waiting.contains("[Bob]") && waiting.contains("ожидание адм."), waiting);
        // Confirming ends the wait, and the command cell runs right away.
        String confirmed = c.run("mm cycle confirm");
        c.stop();
        assertTrue(confirmed.contains("Подтверждено.") && confirmed.contains("Green§r создана")
                && confirmed.contains("[Alice] §6[Цикл]"), confirmed);
    }

    // J52: вход во время цикла → в меньшую автономную команду и на лобби-точку первого ТП.
    @Test
    void loginDuringCycleJoinsSmallestAutonomousTeamAndTeleports() throws Exception {
        Console c = new Console(world());
        c.run(lines(List.of("join Alice op", "join Bob", "team create Red", "team create Blue",
                "mm team autonomous Red", "mm team autonomous Blue", "team add Bob Red"),
                POINT_AND_MATCH.subList(0, 5), cycle("Лобби"), step(0, "ТП", "click 450 120"), step(1, "Ожид"),
                List.of("click 160 345")));
        // The cycle is parked on the wait cell after the teleport; Red already has Bob, so Blue is
        // the smaller autonomous team.
        String out = c.run("join Carol", "pos Carol", "team info Blue");
        c.stop();
        // The team info output ends with Carol's name, so she is listed in Blue.
        assertTrue(out.contains("[Carol] §eВы автоматически добавлены в команду §fBlue")
                && out.contains("Carol @ 10.5 63.0 10.5") && out.endsWith("Carol\n"), out);
    }

    // J53: редактор ячейки «Схема WE» показывает файлы из <сервер>/worldedit/schematics.
    @Test
    void editorListsSchematicFiles() throws Exception {
        // Written out of order, with a text file mixed in, to check the list filter and order.
        Files.write(schematics().resolve("b.schematic"), new byte[1]);
        Files.write(schematics().resolve("a.schem"), new byte[1]);
        Files.write(schematics().resolve("notes.txt"), new byte[1]);
        // Opens the cell editor on row 0 and switches it to the schematic type, then prints the
        // screen.
        String out = Console.session(world(), lines(List.of("join Alice op"), cycle("С"),
                List.of("click 240 345", "click 250 34", "click 390 345", TYPE.get("Схема"), "look")));
        // Names lose their extension, a is listed above b, rows are 12 pixels apart, and files
        // that are not schematics are left out.
        assertTrue(out.contains("  a @435,116") && out.contains("  b @435,128") && !out.contains("notes"), out);
    }

    // Правило J48: без прав и с пустым названием цикл не создаётся.
    @Test
    void editorRefusesNonOpAndEmptyName() throws Exception {
        Console c = new Console(world());
        // The non-op player opens the editor and tries to create a cycle; then an op clicks create
        // without typing a name.
        c.run("join Bob", "key Y", "click 50 328", "type Чужой", "click 30 345", "key ESC",
                "join Alice op", "client Alice", "key Y", "click 30 345");
        assertTrue(CycleManager.get().getCycles().isEmpty());
        c.stop();
        Path file = world().resolve("examplemod/cycles.json");
        // Either no file is written, or the file holds no cycle name.
        assertFalse(Files.exists(file) && Files.readString(file).contains("name"));
    }

    // Правило J50: матч цикла ждёт minPlayerCount игроков (поле есть только в cycles.json).
    @Test
    void launchWaitsForMinPlayers() throws Exception {
        // The first session only builds the match cell and saves on stop; the editor has no field
        // for the minimum player count.
        Console.session(world(), lines(List.of("join Alice op"), POINT_AND_MATCH, cycle("Мин"), step(0, "Матч", "click 450 120")));
        Path file = world().resolve("examplemod/cycles.json");
        // The replace needs the exact JSON text; if the saved spacing differs it changes nothing
        // and the waiting check fails.
        Files.writeString(file, Files.readString(file).replace("\"minPlayerCount\": 0", "\"minPlayerCount\": 2"));
        Console c = new Console(world());
        // Selects the loaded cycle and starts it; with one player of two needed, the match cell
        // waits and no match begins.
        String waiting = c.run("join Alice op", "key Y", "click 30 34", "click 160 345", "wait 1", "match status");
        assertTrue(waiting.contains("Ожидание игроков: 1/2") && waiting.contains("Нет активного матча."), waiting);
        // The second player's join is enough; one tick later the match runs.
        String started = c.run("join Bob", "wait 0.05", "match status");
        c.stop();
        assertTrue(started.contains("Матч: §fРаунд"), started);
    }
}
