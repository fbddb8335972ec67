// Stand-in for Brigadier's CommandDispatcher: the command tree, and typed lines parsed and run against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final CommandNode<S> root = new CommandNode<>("", s -> true, null) {
        @Override
        public Object parse(StringReader reader) { return null; }
    };

    /** Adds a root literal to the tree (merged with one of the same name). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses the line (no leading slash) against the tree and runs the command it ends on.
     * Nodes whose requirement the source fails are absent; literals are tried before arguments,
     * backtracking when a branch fails. Returns the command's result.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Failure failure = new Failure();
        Found<S> found = parseChildren(root, reader, source, new LinkedHashMap<>(), failure);
        if (found == null) throw failure.error;
        return found.command.run(new CommandContext<>(source, found.arguments));
    }

    private record Found<S>(Command<S> command, Map<String, Object> arguments) {}

    /** The error reached furthest into the line; an argument's own error wins over "unknown" at the same place. */
    private static final class Failure {
        int position = -1;
        boolean specific;
        CommandSyntaxException error;

        void note(int position, boolean specific, CommandSyntaxException error) {
            if (position > this.position || (position == this.position && specific && !this.specific)) {
                this.position = position;
                this.specific = specific;
                this.error = error;
            }
        }
    }

    private Found<S> parseChildren(CommandNode<S> node, StringReader reader, S source,
                                   Map<String, Object> arguments, Failure failure) {
        int start = reader.getCursor();
        // Every usable child is tried, including an argument after a matching literal's branch has
        // failed; Brigadier tries only the literal when one matches the next word.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> next = arguments;
            try {
                Object value = child.parse(reader);
                if (value == null) continue;
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                if (!(child instanceof LiteralCommandNode)) {
                    next = new LinkedHashMap<>(arguments);
                    next.put(child.getName(), value);
                }
            } catch (CommandSyntaxException e) {
                failure.note(reader.getCursor(), true, e);
                continue;
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) return new Found<>(child.getCommand(), next);
                failure.note(reader.getCursor(), false, reader.error(UNKNOWN));
                continue;
            }
            if (reader.getRemainingLength() < 2) {   // only a trailing space
                reader.skip();
                failure.note(reader.getCursor(), false, reader.error(UNKNOWN));
                continue;
            }
            reader.skip();
            Found<S> found = parseChildren(child, reader, source, next, failure);
            if (found != null) return found;
        }
        reader.setCursor(start);
        failure.note(start, false, reader.error(UNKNOWN));
        return null;
    }
}
