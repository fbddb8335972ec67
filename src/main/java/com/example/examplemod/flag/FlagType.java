package com.example.examplemod.flag;

/** Тип всех меток на карте. */
public enum FlagType {
    /** CTF-режим: удержание. */
    CAPTURE_HOLD,
    /** CTF-режим: захват на победу. */
    CAPTURE_WIN,
    /** Спавн-точка. */
    SPAWN_POINT,
    /** Ресурсная точка. */
    RESOURCE_POINT;

    public String displayName() {
        return switch (this) {
            case CAPTURE_HOLD   -> "Захват-Удержание";
            case CAPTURE_WIN    -> "Захват-Победа";
            case SPAWN_POINT    -> "Спавн-Точка";
            case RESOURCE_POINT -> "Ресурсная-Точка";
        };
    }
}
