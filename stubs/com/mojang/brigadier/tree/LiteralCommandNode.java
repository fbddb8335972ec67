// Stand-in for Brigadier's LiteralCommandNode: a fixed word of a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Predicate<S> requirement, Command<S> command) {
        super(literal, requirement, command);
    }

    /** Matches the literal (case-sensitive) when a space or the end of the line follows it. */
    @Override
    public Object parse(StringReader reader) {
        int start = reader.getCursor();
        int end = start + getName().length();
        String s = reader.getString();
        if (s.startsWith(getName(), start) && (end == s.length() || s.charAt(end) == ' ')) {
            reader.setCursor(end);
            return getName();
        }
        return null;
    }
}
