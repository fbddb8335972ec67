package com.example.examplemod.team;

import java.util.UUID;

/** Заявка игрока на вступление в команду */
public record TeamJoinRequest(UUID playerUUID, String playerName) {}
