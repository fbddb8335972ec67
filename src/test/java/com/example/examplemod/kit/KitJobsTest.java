/*
 * Tests kit groups from end to end: the editor opened with the "=" key, the /kit list and /kit
 * info output, /kit give into a player's inventory, and the create, rename and delete subcommands.
 * Each test builds a world in a temporary directory through Console and drives it with scripted
 * commands, keys and clicks. The checks look at the console output text, at the inventories
 * printed by "inv", or at the raw kit_groups.json on disk. The tests that create their own Console
 * stop it in finally, so the server is shut down even when an assertion fails.
 */
package com.example.examplemod.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.Console;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Киты: редактор (J42), /kit list|info (J43), /kit give (J44), /kit create|rename|delete (J45). */
class KitJobsTest {
    @TempDir Path dir;

    /** Группа «Штурм», класс «Медик», слоты «Оружие» (объект «Меч» — меч в слоте 0) и пустой «Пусто». */
    private static final String[] SETUP = {
            "join Alice op", "join Bob",
            "kit create group \"Штурм\"", "kit create kit \"Штурм\" \"Медик\"",
            "kit create cell \"Штурм\" \"Медик\" \"Оружие\"", "kit create cell \"Штурм\" \"Медик\" \"Пусто\"",
            "hold Alice minecraft:diamond_sword", "key =", "click 200 80 double", "click 150 130 double",
            "click 150 110", "click 450 85", "type Меч", "click 450 125", "key ESC"};

    /**
     * The kit store is read straight from disk, so the assertions see what the editor actually
     * saved and not only the in-memory manager state.
     */
    private String json(Path world) throws Exception {
        return Files.readString(world.resolve("examplemod/kit_groups.json"));
    }

    @Test
    void j42EditorSavesEachStepAndRefreshesScreens() throws Exception {
        Path world = dir.resolve("world");
        Console c = new Console(world);
        try {
            // The create field is clicked and ENTER is pressed with nothing typed, so an empty
            // name must be refused before any group is made.
            c.run("join Alice op", "key =", "click 171 292", "key ENTER");
            assertTrue(KitGroupManager.get().getGroups().isEmpty(), "пустое имя не отправляется");
            assertTrue(c.run("click 171 292", "type Штурм", "key ENTER", "look").contains("§eШтурм @"));
            assertTrue(json(world).contains("\"Штурм\""));
            c.run("click 200 80 double", "click 150 70");
            // "Штурм" is five characters long, so five BACKSPACE presses empty the field before
            // the new name is typed.
            for (int i = 0; i < 5; i++) c.run("key BACKSPACE");
            assertTrue(c.run("type Альфа", "click 300 70", "look").contains("field [Альфа]"));
            // A rename must replace the stored name rather than add a second entry, so the old
            // name must be gone from the file.
            assertTrue(json(world).contains("\"Альфа\"") && !json(world).contains("Штурм"));
            String look = c.run("click 150 95", "type Медик", "click 260 95",
                    "click 150 95", "type Снайпер", "click 260 95", "look");
            assertTrue(look.contains("Медик @") && look.contains("Снайпер @") && json(world).contains("\"Снайпер\""));
            // Снайпер must vanish from the screen after the delete click, and the next check
            // requires it to be gone from the file as well.
            assertFalse(c.run("click 150 155", "click 380 95", "look").contains("Снайпер"));
            assertFalse(json(world).contains("Снайпер"));
            assertTrue(c.run("click 150 130 double", "click 150 85", "type Оружие", "click 210 85", "look")
                    .contains("Оружие @"));
            assertTrue(json(world).contains("\"Оружие\""));
            // The sword is saved first as Меч. Three BACKSPACE presses then clear "Меч" from the
            // field, "Стрелы" is typed, and 16 arrows are held before the second confirm, so the
            // new object takes the arrow stack.
            c.run("click 150 110", "hold Alice minecraft:diamond_sword", "click 450 85", "type Меч", "click 450 125",
                    "click 450 85", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type Стрелы",
                    "hold Alice minecraft:arrow 16", "click 450 125");
            // Each item is stored as text inside the JSON, so its inner quotes appear escaped as
            // \" in the file. The count field is the held stack size: 1 for the sword and 16 for
            // the arrows.
            assertTrue(json(world).contains("{id:\\\"minecraft:diamond_sword\\\",count:1}"));
            assertTrue(json(world).contains("{id:\\\"minecraft:arrow\\\",count:16}"));
            // After the Меч object is deleted, only Стрелы may remain on screen and in the file.
            look = c.run("click 300 110", "click 300 85", "look");
            assertTrue(look.contains("Стрелы @") && !look.contains("Меч @"));
            assertFalse(json(world).contains("\"Меч\""));
            // «← Назад»: экран группы показывает новое число слотов
            assertTrue(c.run("click 500 310", "look").contains("§7Слотов: 1"));

            // Bob joined without op. Switching the client to him and trying the same create steps
            // must leave exactly one group.
            c.run("key ESC", "key ESC", "join Bob", "client Bob", "key =", "click 171 292", "type Чужая", "key ENTER");
            assertEquals(1, KitGroupManager.get().getGroups().size(), "не-оп группу не создаёт");
        } finally {
            c.stop();
        }
    }

    @Test
    void j43ListAndInfoShowTheTreeAndRefuseUnknownGroup() throws Exception {
        // The first "kit list" runs before any group exists, so it must produce the empty-list
        // message; Console.session returns the whole script's output as one string.
        String out = Console.session(dir.resolve("world"), "join Alice op", "join Bob", "kit list",
                "kit create group \"Штурм\"", "kit create kit \"Штурм\" \"Медик\"",
                "kit create cell \"Штурм\" \"Медик\" \"Оружие\"", "kit list", "kit info \"Штурм\"", "kit info \"Нет\"", "as Bob kit list");
        assertTrue(out.contains("[Server] Нет групп китов."));
        assertTrue(out.contains("§eШтурм §7(1 классов)"));
        assertTrue(out.contains("§bГруппа: §eШтурм") && out.contains("§fКласс: §aМедик §7(1 слотов)")
                && out.contains("§7Слот: Оружие §8(0 объектов)"));
        assertTrue(out.contains("[Server] Группа не найдена: Нет"));
        // Bob's lines are prefixed "[Bob]", so the missing group line shows that a non-op gets no
        // listing.
        assertFalse(out.contains("[Bob] §eШтурм"), "не-оп не видит /kit list");
    }

    @Test
    void j43InfoCountsAnObjectsItemsNotItsSlots() throws Exception {
        Console c = new Console(dir.resolve("world"));
        try {
            c.run(SETUP);
            // Лук is saved after Alice, holding 16 arrows, has been given the Меч kit. Info must
            // then report 2 items for Лук while Меч stays at 1, so the count goes by item entries
            // and not by stack sizes or slots.
            String out = c.run("hold Alice minecraft:arrow 16", "kit give Alice \"Штурм\" \"Медик\" \"Оружие\"",
                    "key =", "click 200 80 double", "click 150 130 double", "click 150 110", "click 450 85",
                    "type Лук", "click 450 125", "key ESC", "kit info \"Штурм\"");
            assertTrue(out.contains("- Меч §8[1 предм.]") && out.contains("- Лук §8[2 предм.]"), out);
        } finally {
            c.stop();
        }
    }

    @Test
    void j44GiveFillsSlotsFallsBackAndReportsEmptyOrUnknown() throws Exception {
        Console c = new Console(dir.resolve("world"));
        try {
            c.run(SETUP);
            c.run("hold Bob minecraft:stick 5");
            // Bob already has 5 sticks in slot 0, so the first sword goes to slot 1. The later
            // give with lower-case "меч" puts a second sword in slot 2, which shows that object
            // names match without regard to case.
            String out = c.run("kit give Bob \"Штурм\" \"Медик\" \"Оружие\"", "inv Bob",
                    "kit give Bob \"Штурм\" \"Медик\" \"Пусто\"", "kit give Bob \"Штурм\" \"Медик\" \"Оружие\" \"Лук\"",
                    "kit give Bob \"Штурм\" \"Медик\" \"Нет\"", "kit give Bob \"Штурм\" \"Медик\" \"Оружие\" \"меч\"");
            assertTrue(out.contains("§aВыдан кит §eМеч"));
            assertTrue(out.contains("inv Bob 0: 5 minecraft:stick") && out.contains("inv Bob 1: 1 minecraft:diamond_sword"));
            // Each failing give has its own message: an empty slot, an unknown object name, and an
            // unknown slot in the path.
            assertTrue(out.contains("[Server] Слот пустой."));
            assertTrue(out.contains("[Server] Объект не найден: Лук"));
            assertTrue(out.contains("[Server] Группа/класс/слот не найдены."));
            assertTrue(c.run("inv Bob").contains("inv Bob 2: 1 minecraft:diamond_sword"), "имя объекта без учёта регистра");
        } finally {
            c.stop();
        }
    }

    @Test
    void j44GiveKeepsWornArmourAndDropsWhatDoesNotFit() throws Exception {
        Console c = new Console(dir.resolve("world"));
        try {
            c.run(SETUP);
            var players = c.game.server().getPlayerList();
            // Index 3 of the armor list is the head slot, so Alice wears an iron helmet when the
            // Шлем object is saved.
            players.getPlayerByName("Alice").getInventory().armor.set(3, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:iron_helmet"))));
            c.run("key =", "click 200 80 double", "click 150 130 double", "click 150 110", "click 450 85",
                    "type Шлем", "click 450 125", "key ESC", "hold Bob minecraft:stick 5");
            players.getPlayerByName("Bob").getInventory().armor.set(3, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:golden_helmet"))));
            String out = c.run("kit give Bob \"Штурм\" \"Медик\" \"Оружие\" \"Шлем\"", "inv Bob");
            // Slot 39 is the head slot in the player inventory numbering. Bob keeps wearing his
            // golden helmet there, and the iron helmet from the kit must appear somewhere else in
            // his inventory.
            assertTrue(out.contains("inv Bob 39: 1 minecraft:golden_helmet") && out.contains("1 minecraft:iron_helmet"), out);
            // After 33 more gives of Меч, the next give must report a dropped sword while the
            // sticks in slot 0 stay where they were.
            for (int i = 0; i < 33; i++) c.run("kit give Bob \"Штурм\" \"Медик\" \"Оружие\" \"Меч\"");
            out = c.run("kit give Bob \"Штурм\" \"Медик\" \"Оружие\" \"Меч\"", "inv Bob");
            assertTrue(out.contains("drop Bob: 1 minecraft:diamond_sword") && out.contains("inv Bob 0: 5 minecraft:stick"), out);
        } finally {
            c.stop();
        }
    }

    @Test
    void j45CreateRenameDeleteAreReflectedByInfo() throws Exception {
        Console c = new Console(dir.resolve("world"));
        try {
            // Class A is nested in group G, and slot C in class A.
            c.run("kit create group G", "kit create kit G A", "kit create cell G A C");
            assertTrue(c.run("kit info G").contains("§7Слот: C"));
            // Each rename names the path by its current names, so it must use what the previous
            // rename produced: H after the group rename, then B after the class rename.
            c.run("kit rename group G H", "kit rename kit H A B", "kit rename cell H B C D");
            String info = c.run("kit info H");
            assertTrue(info.contains("§eH") && info.contains("§aB §7(1 слотов)") && info.contains("Слот: D"));
            assertTrue(c.run("kit delete cell H B D", "kit info H").contains("§aB §7(0 слотов)"));
            assertFalse(c.run("kit delete kit H B", "kit info H").contains("Класс:"));
            assertTrue(c.run("kit delete group H", "kit info H").contains("Группа не найдена: H"));
            // After the deletions each of these three commands refers to something that no longer
            // exists: group H, class A in G, and slot C. Each must produce its own not-found
            // message.
            String refused = c.run("kit create kit H X", "kit rename kit G A B", "kit delete cell G A C");
            assertTrue(refused.contains("Группа не найдена: H") && refused.contains("Группа/класс не найдены.")
                    && refused.contains("Группа/класс/слот не найдены."));
        } finally {
            c.stop();
        }
    }
}
