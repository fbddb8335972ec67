package com.example.examplemod;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

/** Запускает игру на папке мира, подаёт строки консоли и возвращает всё напечатанное. */
public final class Console {
    /**
     * Output from every run call accumulates here and is never cleared; run returns only the new
     * part.
     */
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public final Main game;

    public Console(Path world) throws Exception {
        game = new Main(world, new PrintStream(buffer, true, StandardCharsets.UTF_8));
    }

    /** Выполняет строки и возвращает то, что они напечатали. */
    public String run(String... lines) throws Exception {
        // Byte offset where this call's output starts; earlier output stays in the buffer but is
        // not returned.
        int from = buffer.size();
        for (String line : lines) game.execute(line);
        byte[] all = buffer.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    public void stop() throws Exception { game.stop(); }

    /** Полная сессия: строки, затем stop. */
    public static String session(Path world, String... lines) throws Exception {
        Console c = new Console(world);
        // Output is captured before stop, so anything printed while stopping is not part of the
        // result.
        String out = c.run(lines);
        c.stop();
        return out;
    }
}
