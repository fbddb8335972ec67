package com.example.examplemod.flag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.Console;
import com.example.examplemod.client.ClientFlagState;
import com.example.examplemod.client.gui.FlagSetupScreen;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Флаги: установка, отрисовка, настройка через GUI, защита, рассылка состояний (J38–J41). */
class FlagJobsTest {
    /**
     * The temporary folder is used as the world folder itself, so a second console on it reloads
     * the same flags.
     */
    @TempDir Path world;

    /**
     * Every test places, uses and breaks the flag at this block.
     */
    static final BlockPos POS = new BlockPos(3, 64, 3);

    /** Alice (op) ставит флаг; возвращает консоль с запущенной игрой. */
    private Console placed(String... more) throws Exception {
        // The op places the flag with the flag block item; the extra lines then run in the same
        // game.
        Console c = new Console(world);
        c.run("join Alice op", "join Bob", "hold Alice examplemod:flag_block", "place 3 64 3");
        c.run(more);
        return c;
    }

    /**
     * Reads the block state straight from the running server's overworld.
     */
    private static ServerLevel level(Console c) { return c.game.server().overworld(); }

    /**
     * The cast gives null when no block entity is there, which the creative-break check relies on.
     */
    private static FlagBlockEntity flagAt(Console c) { return (FlagBlockEntity) level(c).getBlockEntity(POS); }

    @Test
    void j38PlacedFlagIsRegisteredAndDrawnByItsRenderer() throws Exception {
        Console c = placed();
        try {
            // With a single flag the first entry is the one just placed.
            FlagManager.FlagInfo info = FlagManager.get().getAllFlags().iterator().next();
            assertEquals(1, FlagManager.get().getAllFlags().size());
            assertEquals(flagAt(c).getFlagId(), info.id());
            // Defaults for a new flag: name, radius 8, hold-to-capture type, capture time 100
            // ticks, bonus 50, passive rate 5.
            assertEquals(List.of("Флаг", 8, FlagType.CAPTURE_HOLD, POS, 100, 50, 5),
                    List.of(info.name(), info.radius(), info.type(), info.pos(),
                            info.captureTimeTicks(), info.resourceBonus(), info.resourcePassiveRate()));

            // Луч рисуется только с MM Controller в руке.
            var drawn = Minecraft.getInstance().renderBuffers().bufferSource().requested;
            // Only render types requested after this index belong to the looks below.
            int before = drawn.size();
            c.run("look");
            // Without the controller in hand, no beacon beam type is requested.
            assertTrue(drawn.subList(before, drawn.size()).stream().noneMatch(t -> t.toString().startsWith("beacon_beam")));
            c.run("hold Alice examplemod:mm_controller", "look");
            assertTrue(drawn.subList(before, drawn.size()).stream().anyMatch(t -> t.toString().startsWith("beacon_beam")));
        } finally {
            c.stop();
        }
    }

    @Test
    void j39ConfiguredFlagIsStoredAndKeptAcrossRestart() throws Exception {
        Console c = placed("use 3 64 3");
        assertInstanceOf(FlagSetupScreen.class, Minecraft.getInstance().screen);
        // Typing 500 in the radius field is expected to come back as 64 below; the other typed
        // values are stored as typed.
        c.run("click 200 100", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type Мельница",
                "click 200 130", "key BACKSPACE", "type 500",
                "click 330 130", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 300",
                "click 330 178",
                "click 200 212", "key BACKSPACE", "key BACKSPACE", "type 120",
                "click 330 212", "key BACKSPACE", "type 7",
                "click 300 268");
        // The screen closes after a successful save.
        assertNull(Minecraft.getInstance().screen);
        c.stop();

        // A fresh console on the same folder must read the settings back from disk.
        c = new Console(world);
        try {
            for (FlagBlockEntity f : List.of(flagAt(c))) {
                assertEquals(List.of("Мельница", 64, FlagType.RESOURCE_POINT, 300, 120, 7),
                        List.of(f.getName(), f.getRadius(), f.getFlagType(), f.getCaptureTimeTicks(),
                                f.getResourceBonus(), f.getResourcePassiveRate()));
                // The manager's entry must carry the new name too, not just the block entity.
                assertEquals("Мельница", FlagManager.get().getFlag(f.getFlagId()).name());
            }
        } finally {
            c.stop();
        }
    }

    @Test
    void setupNeedsOpAndAName() throws Exception {
        Console c = placed("client Bob");
        try {
            // The non-op gets the message, and the setup screen stays closed.
            assertTrue(c.run("use 3 64 3").contains("[Bob] §cНет прав."));
            assertNull(Minecraft.getInstance().screen);

            // The op deletes all four letters of the default name and sets radius 20, then presses
            // Enter.
            c.run("client Alice", "use 3 64 3", "click 200 100",
                    "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE",
                    "click 200 130", "key BACKSPACE", "type 20", "key ENTER");
            // With an empty name the screen stays open, and neither name nor radius changes.
            assertInstanceOf(FlagSetupScreen.class, Minecraft.getInstance().screen);
            assertEquals(List.of("Флаг", 8), List.of(flagAt(c).getName(), flagAt(c).getRadius()));
        } finally {
            c.stop();
        }
    }

    @Test
    void j40FlagSurvivesBreakingAndExplosionsButNotCreative() throws Exception {
        // A non-op in survival mode tries to break the flag, then an explosion goes off at the
        // block below it.
        Console c = placed("client Bob", "break 3 64 3", "explode 3 63 3 3");
        try {
            assertInstanceOf(FlagBlock.class, level(c).getBlockState(POS).getBlock());
            // The flag block has not moved down into the spot under it.
            assertFalse(level(c).getBlockState(POS.below()).getBlock() instanceof FlagBlock);
            assertEquals(1, FlagManager.get().getAllFlags().size());

            // Creative mode is set directly on the server player.
            c.game.server().getPlayerList().getPlayerByName("Bob").setCreative(true);
            c.run("break 3 64 3");
            // Breaking in creative mode removes both the block entity and the manager entry.
            assertNull(level(c).getBlockEntity(POS));
            assertTrue(FlagManager.get().getAllFlags().isEmpty());
        } finally {
            c.stop();
        }
    }

    @Test
    void j41FlagStatesReachEveryPlayerWithoutAMatch() throws Exception {
        Console c = placed();
        try {
            for (String name : List.of("Alice", "Bob")) {
                // Each client's local list is cleared so only states sent during this wait count.
                ClientFlagState.clear();
                c.run("client " + name, "wait 10");
                // Each player, op or not, must receive the flag position even with no match
                // running.
                assertEquals(List.of(POS), ClientFlagState.getFlags().stream().map(f -> f.pos()).toList(), name);
            }
        } finally {
            c.stop();
        }
    }
}
