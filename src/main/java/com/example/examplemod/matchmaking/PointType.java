package com.example.examplemod.matchmaking;

/** Тип точки матча. Порядок важен: экраны используют ordinal (0 = лобби, 1 = спавн). */
public enum PointType {
    /** Точка сбора (лобби). */
    LOBBY,
    /** Точка спавна команды. */
    SPAWN;

    public String displayName() {
        return switch (this) {
            case LOBBY -> "Лобби";
            case SPAWN -> "Спавн";
        };
    }
}
