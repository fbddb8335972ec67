// Stand-in for Brigadier's StringReader: a cursor over a typed command line, read by the argument types.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public int getRemainingLength() { return string.length() - cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    /** Letters and digits of the Latin alphabet, and _ - . + (as in the game: other text must be quoted). */
    public static boolean isAllowedInUnquotedString(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    /** A text between " or ' quotes; inside, a backslash escapes the quote or a backslash. */
    public String readQuotedString() throws CommandSyntaxException {
        int start = cursor;
        char quote = read();
        StringBuilder sb = new StringBuilder();
        while (canRead()) {
            char c = read();
            if (c == '\\') {
                if (!canRead()) break;
                char e = read();
                if (e != quote && e != '\\') {
                    cursor--;
                    throw error("Invalid escape sequence '\\" + e + "' in quoted string");
                }
                sb.append(e);
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        cursor = start;
        throw error("Unclosed quoted string");
    }

    /** A quoted string, or else an unquoted word (possibly empty). */
    public String readString() throws CommandSyntaxException {
        if (canRead() && (peek() == '"' || peek() == '\'')) return readQuotedString();
        return readUnquotedString();
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-' || peek() == '.')) cursor++;
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw error("Expected integer");
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid integer '" + number + "'");
        }
    }

    /** An error at the cursor, with the text before it, as the game shows it. */
    public CommandSyntaxException error(String message) {
        int from = Math.max(0, cursor - 10);
        return new CommandSyntaxException(message + " at position " + cursor + ": "
                + (from > 0 ? "..." : "") + string.substring(from, cursor) + "<--[HERE]");
    }
}
