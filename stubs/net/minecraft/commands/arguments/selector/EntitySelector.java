// Stand-in for Minecraft's EntitySelector: a player name, or @a (all players) or @s (the source itself).
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String playerName;
    private final char selector;

    /** @param playerName a name, or null for a selector; @param selector 'a' or 's' (ignored with a name) */
    public EntitySelector(String playerName, char selector) {
        this.playerName = playerName;
        this.selector = selector;
    }

    /** The online players it stands for, looked up when the command runs. */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> found = new ArrayList<>();
        if (playerName != null) {
            ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(playerName);
            if (p != null) found.add(p);
        } else if (selector == 'a') {
            found.addAll(source.getServer().getPlayerList().getPlayers());
        } else if (source.getEntity() instanceof ServerPlayer self) {
            found.add(self);
        }
        return found;
    }
}
