package com.example.examplemod.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.Console;
import com.example.examplemod.client.ClientGlowState;
import com.example.examplemod.client.ClientPointHighlightState;
import com.example.examplemod.client.ClientTeamState;
import com.example.examplemod.glow.GlowColor;
import com.example.examplemod.network.s2c.S2CPointHighlightPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J55 HUD, J22 подсветка точек матча, J58 состояние при входе. */
class HudTest {
    @TempDir Path dir;

    /** Клиент начинает без команды (состояние клиента мода статично и переживает прежние тесты). */
    @BeforeEach
    void freshClient() { ClientTeamState.clear(); }

    /** Команды Red (Alice) и Blue (Bob), по точке лобби и спавна каждой, флаг 15 64 5 и матч M1 (таймер 65 с) с этим флагом. */
    static final String[] MATCH = {
        "join Alice op", "join Bob", "team create Red", "team create Blue", "team add Alice Red", "team add Bob Blue",
        // Точки: поле имени, имя, «Лобби» (250) или «Спавн» (330), «Подтвердить»
        "hold Alice examplemod:mm_controller",
        "use 10 63 0", "click 300 150", "type L1", "click 250 180", "click 320 220",
        "use 20 63 0", "click 300 150", "type S1", "click 330 180", "click 320 220",
        "use 10 63 10", "click 300 150", "type L2", "click 250 180", "click 320 220",
        "use 20 63 10", "click 300 150", "type S2", "click 330 180", "click 320 220",
        // Флаг: «Подтвердить» в FlagSetupScreen
        "hold Alice examplemod:flag_block", "place 15 64 5", "use 15 64 5", "click 300 270",
        // Список матчей → «Создать матч»; «...» параметры → вкладка «Флаги» → флаг ✔ → ✕
        "hold Alice examplemod:mm_controller", "use 0 63 0 sneak", "click 200 265",
        "click 340 235", "click 170 56", "click 200 97", "click 540 38",
        // «+ Добавить команду» → Red, снова → Blue
        "click 200 290", "click 200 165", "click 200 290", "click 200 172",
        // «Точки» Red: L1, вкладка «Спавн», S1, ✕; «Точки» Blue (открыт «Спавн»): S2, вкладка «Лобби», L2, ✕
        "click 280 75", "click 200 128", "click 260 110", "click 200 128", "click 315 97",
        "click 280 97", "click 200 128", "click 160 110", "click 200 145", "click 315 97",
        // Название M1, таймер 300 → 65, «Подтвердить»; ответ сервера снова открывает список матчей — закрыть
        "click 340 75", "type M1", "click 340 175", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 65",
        "click 340 290", "key ESC"};

    /** Рисует HUD, как look, и возвращает нарисованные строки с цветом. */
    private static List<GuiGraphics.Text> hud() {
        // Each call builds a new GuiGraphics, so the returned texts come from this one render
        // only.
        GuiGraphics g = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        return g.texts();
    }

    /** Рисует мир, как look, и считает обращения к позе. */
    private static int drawWorld() {
        int[] poses = {0};
        // This counts calls to last() as a proxy for drawn vertices. The count is only meaningful
        // next to a second draw under the same camera.
        PoseStack counting = new PoseStack() {
            @Override public Pose last() { poses[0]++; return super.last(); }
        };
        // The camera sits at 0 64 0, the same for every call, so two calls differ only by client
        // highlight state.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, counting, new Camera(new Vec3(0, 64, 0))));
        return poses[0];
    }

    private static int color(String text) {
        // The failure message renders the HUD again, so it lists every text drawn at that moment.
        return hud().stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " in " + hud())).color();
    }

    @Test
    void hudsShowWhatTheServerSent() throws Exception {
        Console c = new Console(dir.resolve("world"));
        c.run(MATCH);
        // The checks below read client-side team and glow state, which is filled in from what the
        // server sends. The half second gives it time to arrive.
        c.run("wait 0.5");
        // Вне матча: головы команды (онлайн-участники и их свечение)
        UUID alice = c.game.server().getPlayerList().getPlayerByName("Alice").getUUID();
        assertTrue(ClientTeamState.getMembers().stream().anyMatch(m -> m.uuid().equals(alice) && m.online()));
        assertEquals(GlowColor.GREEN, ClientGlowState.getColor(alice));

        c.run("use 0 63 0 sneak", "click 200 96 double"); // двойной клик по M1 — запуск
        // Right after launch the HUD shows the 30-second lobby countdown. The waits below are
        // measured from this point.
        assertTrue(c.run("look").contains("hud 30 @"));
        c.run("wait 31");
        String look = c.run("look");
        assertTrue(look.contains("hud 0 / 100 @") && look.contains("hud Флаг @308,46") && look.contains("hud Флаг @608,8"), look);
        // After the 31-second lobby wait, the 65-second timer has about one second gone, so it
        // shows 1:04 in white.
        assertEquals(0xFFFFFFFF, color("1:04"));
        c.run("wait 10");
        // Ten seconds later it reads 0:54 and the color has changed, so a color threshold lies
        // between those two readings.
        assertEquals(0xFFFFAA00, color("0:54"));
        c.run("wait 30");
        // At 0:24 the color changes again, so a second threshold lies between 0:54 and 0:24.
        assertEquals(0xFFDD2222, color("0:24"));
        assertTrue(c.run("match score add Red 5", "wait 1", "look").contains("hud 5 / 100 @"));
        // 5 + 100 = 105 reaches the goal of 100. One 0.05 s wait, a single tick, is enough for the
        // result to reach the HUD.
        c.run("match score add Red 100", "wait 0.05");
        look = c.run("look");
        assertTrue(look.contains("hud ПОБЕДА!") && look.contains("hud Команда §eRed"), look);
        c.stop();
    }

    @Test
    void editedMatchPointsAreHighlightedAndDrawn() throws Exception {
        Console c = new Console(dir.resolve("world"));
        c.run(MATCH);
        // Новый матч — подсветки нет
        c.run("use 0 63 0 sneak", "click 200 265"); // «Создать матч»
        assertTrue(ClientPointHighlightState.isEmpty());
        // Редактирование M1 — две точки лобби (цвет лобби) и две точки спавна (цвета команд)
        c.run("key ESC", "use 0 63 0 sneak", "click 200 96", "click 350 265"); // M1, «Редактировать»
        List<S2CPointHighlightPacket.Entry> entries = ClientPointHighlightState.getEntries();
        assertEquals(4, entries.size());
        // The two lobby points L1 and L2 share LOBBY_COLOR. The two spawn points take their team
        // colors instead.
        assertEquals(2, entries.stream().filter(e -> e.color() == S2CPointHighlightPacket.LOBBY_COLOR).count());
        // 20 63 10 is S2, Blue's spawn, so it must carry a team color rather than the lobby color.
        assertTrue(entries.stream().anyMatch(e -> e.pos().equals(new BlockPos(20, 63, 10)) && e.color() != S2CPointHighlightPacket.LOBBY_COLOR));
        assertFalse(c.run("look").lines().anyMatch(l -> l.startsWith("! ")));
        // Отрисовка мира доходит до точек: по позе на каждую вершину (сверх того, что рисуется без подсветки)
        int withPoints = drawWorld();
        // Clearing between the two draws makes the second count a baseline without points. The
        // difference, at least two poses per entry, is what the highlights add.
        ClientPointHighlightState.clear();
        assertTrue(withPoints - drawWorld() >= entries.size() * 2, "poses " + withPoints);
        c.stop();
    }

    @Test
    void rejoiningPlayerGetsTeamPanelAndCycleState() throws Exception {
        Console c = new Console(dir.resolve("world"));
        // Цикл C1: «Ожид.Адм.», затем «Пауза»; Bob в Red, Alice без команды
        c.run("join Alice op", "join Bob", "team create Red", "team add Bob Red", "key Y",
                "click 50 325", "type C1", "click 20 345", "click 20 32", "click 240 345", "click 240 345",
                "click 250 32", "click 385 345", "click 560 62", "click 440 345",
                "click 250 46", "click 385 345", "click 570 90", "click 440 345", "click 150 345", "key ESC");
        // After the clicks the cycle shows step 1 of 2 and is paused waiting for an admin. This is
        // the state that must reach a player who rejoins.
        assertTrue(c.run("look").contains("Шаг 1 / 2  §6⏸ ожидание адм."));
        // Both players leave before the cycle is confirmed, so Bob only learns of step 2 and his
        // team through what is sent at login.
        c.run("quit Alice", "quit Bob", "mm cycle confirm", "join Bob");
        assertTrue(ClientTeamState.isInTeam());
        String look = c.run("look");
        assertTrue(look.contains("hud ▶ Цикл: C1 @") && look.contains("hud Шаг 2 / 2 @"), look);
        assertTrue(c.run("key G", "look").contains("screen TeamPanelScreen"));
        c.stop();
    }
}
