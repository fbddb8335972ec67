// Stand-in for Minecraft's EntityArgument: one player or several, by name or by @a/@s.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final String NO_PLAYERS = "No player was found";
    private static final String TOO_MANY = "Only one player is allowed, but the provided selector allows more than one";

    private final boolean single;

    private EntityArgument(boolean single) { this.single = single; }

    public static EntityArgument player() { return new EntityArgument(true); }

    public static EntityArgument players() { return new EntityArgument(false); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException(NO_PLAYERS);
        if (found.size() > 1) throw new CommandSyntaxException(TOO_MANY);
        return found.get(0);
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException(NO_PLAYERS);
        return found;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            // Only the @a and @s selectors are read here, with no bracketed selector arguments,
            // while Minecraft also accepts @p, @r, @e and @n with arguments. A plain word is
            // looked up only as a player name here, while Minecraft also takes a UUID.
            if (kind != 'a' && kind != 's' || reader.canRead() && reader.peek() != ' ') {
                reader.setCursor(start);
                throw reader.error("Unknown selector type '" + reader.getRemaining().split(" ", 2)[0] + "'");
            }
            if (single && kind == 'a') {
                reader.setCursor(start);
                throw reader.error(TOO_MANY);
            }
            return new EntitySelector(null, kind);
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String playerName = reader.getString().substring(start, reader.getCursor());
        if (playerName.isEmpty()) throw reader.error("Invalid name or UUID");
        return new EntitySelector(playerName, ' ');
    }
}
