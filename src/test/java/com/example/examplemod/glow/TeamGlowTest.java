/*
 * Checks the team glow colours each team member gets from their state, as seen in the client
 * cache. The constructor builds a world with both players in one team; each test then hurts,
 * shoots or removes players and waits half a second, which is ten ticks, one send period, before
 * reading the colour.
 */
package com.example.examplemod.glow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.Config;
import com.example.examplemod.Console;
import com.example.examplemod.client.ClientGlowState;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J54: свечение участников команды по состоянию, каждые 10 тиков. */
class TeamGlowTest {
    private final Console c;
    private final UUID bob;

    /**
     * JUnit makes a new instance for each test, so every test gets its own world and game from
     * here.
     */
    TeamGlowTest(@TempDir Path dir) throws Exception {
        c = new Console(dir.resolve("world"));
        c.run("join Alice op", "join Bob", "team create Red", "team add Alice Red", "team add Bob Red");
        bob = c.game.server().getPlayerList().getPlayerByName("Bob").getUUID();
    }

    @Test
    void greenThenOrangeAfterShotThenRedAtLowHealth() throws Exception {
        // Half a second at 20 ticks per second is ten ticks, enough for one send.
        c.run("wait 0.5");
        assertEquals(GlowColor.GREEN, ClientGlowState.getColor(bob));
        c.run("shoot Bob", "wait 0.5");
        assertEquals(GlowColor.ORANGE, ClientGlowState.getColor(bob));
        // Damage of 16 takes the player to low health.
        c.run("hurt Bob 16", "wait 0.5");
        assertEquals(GlowColor.RED, ClientGlowState.getColor(bob));
        // Вышедший участник больше не рассылается; Алиса в команде одна
        c.run("quit Bob", "wait 0.5");
        // Once Bob leaves, Alice is the only member still sent.
        assertEquals(GlowColor.NONE, ClientGlowState.getColor(bob));
        assertEquals(1, ClientGlowState.getAll().size());
        c.stop();
    }

    @Test
    void superbWarfareGunShotTurnsTheShooterOrange() throws Exception {
        c.run("gun Bob", "wait 0.5");
        assertEquals(GlowColor.ORANGE, ClientGlowState.getColor(bob));
        c.stop();
    }

    @Test
    void disabledGreenShowsNothingAndTeamlessGetNothing() throws Exception {
        try {
            // The setting is shared, so it is restored in finally even when an assertion fails.
            Config.GLOW_GREEN_ENABLED.set(false);
            c.run("wait 0.5");
            assertEquals(GlowColor.NONE, ClientGlowState.getColor(bob));
            // Игрок без команды свечение не получает
            c.run("team kick Alice");
            // Old entries are cleared so any colour seen now must come from a new send.
            ClientGlowState.clear();
            c.run("shoot Bob", "wait 0.5");
            assertTrue(ClientGlowState.getAll().isEmpty());
        } finally {
            Config.GLOW_GREEN_ENABLED.set(true);
            c.stop();
        }
    }
}
