// Stand-in for Minecraft's TagParser: reads the SNBT that CompoundTag writes.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) { this.text = text; }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readCompound();
        parser.skipSpace();
        if (parser.pos != text.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipSpace();
        if (peek() == '}') { pos++; return tag; }
        do {
            skipSpace();
            String key = peek() == '"' || peek() == '\'' ? readQuoted() : readBare();
            expect(':');
            tag.values.put(key, readValue());
            skipSpace();
        } while (accept(','));
        expect('}');
        return tag;
    }

    /**
     * Reads only quoted strings, int arrays, plain ints and bare words, and bare words stay
     * strings. Minecraft's parser also reads nested compounds, lists, other number types with
     * suffixes, and true or false.
     */
    private Object readValue() throws CommandSyntaxException {
        skipSpace();
        char c = peek();
        if (c == '"' || c == '\'') return readQuoted();
        if (text.startsWith("[I;", pos)) {
            pos += 3;
            java.util.List<Integer> ints = new java.util.ArrayList<>();
            skipSpace();
            if (peek() != ']') do { skipSpace(); ints.add(readInt(readBare())); skipSpace(); } while (accept(','));
            expect(']');
            return ints.stream().mapToInt(Integer::intValue).toArray();
        }
        String word = readBare();
        return word.matches("-?\\d+") ? readInt(word) : word;
    }

    private int readInt(String word) throws CommandSyntaxException {
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw error("Invalid integer '" + word + "'");
        }
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) sb.append(text.charAt(pos++));
            else if (c == quote) return sb.toString();
            else sb.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String readBare() throws CommandSyntaxException {
        int start = pos;
        while (pos < text.length() && String.valueOf(text.charAt(pos)).matches("[A-Za-z0-9._+-]")) pos++;
        if (start == pos) throw error("Expected value");
        return text.substring(start, pos);
    }

    private void skipSpace() { while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++; }

    private char peek() { return pos < text.length() ? text.charAt(pos) : '\0'; }

    private boolean accept(char c) {
        skipSpace();
        if (peek() != c) return false;
        pos++;
        return true;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!accept(c)) throw error("Expected '" + c + "'");
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + text);
    }
}
