// Stand-in for Minecraft's Component: plain text (with its § codes) only.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static Component empty() { return literal(""); }
}
