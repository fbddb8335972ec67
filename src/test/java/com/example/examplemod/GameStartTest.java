/*
 * Checks that team data outlives a restart: one session creates a team and stops, the team name is
 * then in examplemod/teams.json under the world folder, and a fresh session on that same folder
 * still lists it.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Старт игры: данные мода сохраняются при остановке и читаются при новом старте. */
class GameStartTest {
    @TempDir Path dir;

    @Test
    void teamSurvivesRestart() throws Exception {
        Path world = dir.resolve("world");
        Console.session(world, "join Alice op", "team create Red");
        assertTrue(Files.readString(world.resolve("examplemod/teams.json")).contains("\"Red\""));
        assertTrue(Console.session(world, "team list").contains("Red"));
    }
}
