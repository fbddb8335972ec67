package com.example.examplemod.cycle;

public enum CycleCellType {
    /** Телепортировать всех игроков на заданную точку. */
    TELEPORT,
    /** Запустить матч по выбранному определению. */
    LAUNCH_MATCH,
    /** Выполнить произвольную команду сервера. */
    RUN_COMMAND,
    /** Ждать команды /mm cycle confirm от администратора. */
    WAIT_ADMIN,
    /** Перейти к другой ячейке цикла (с ограничением числа переходов). */
    GOTO_STEP,
    /** Перемешать игроков всех автономных команд. */
    SHUFFLE_TEAMS,
    /** Вставить выбранную схему через WorldEdit. */
    RESTORE_SCHEMATIC,
    /** Ждать N секунд перед переходом к следующей ячейке. */
    WAIT_SECONDS
}
