/*
 * Registers the server's admin chat commands with Brigadier and turns each one into calls on the
 * team, match, cycle and kit managers. When NeoForge fires the command registration event, four
 * literal trees are built and registered: team administration, match scoring and control, kit
 * group editing and item handout, and an "mm" tree for cycle confirmation and team autonomy. Name
 * arguments are resolved by scanning the relevant manager's current collection case-insensitively
 * and taking the first match. Outcomes are reported through the source's success or failure
 * messages, and commands return 0 when a lookup or precondition fails and 1 or a count otherwise.
 * Team changes are pushed to clients as panel packets, and the suggestion providers feed current
 * names into tab completion, quoting any name Brigadier would not read as a bare word.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModDataManager;
import com.example.examplemod.cycle.CycleManager;
import com.example.examplemod.kit.Kit;
import com.example.examplemod.kit.KitCell;
import com.example.examplemod.kit.KitGroup;
import com.example.examplemod.kit.KitGroupManager;
import com.example.examplemod.kit.KitObject;
import com.example.examplemod.kit.KitUtils;
import com.example.examplemod.matchmaking.MatchManager;
import com.example.examplemod.network.PacketHandler;
import com.example.examplemod.network.s2c.S2CCloseTeamPanelPacket;
import com.example.examplemod.network.s2c.S2CTeamPanelPacket;
import com.example.examplemod.team.Team;
import com.example.examplemod.team.TeamManager;
import com.example.examplemod.team.TeamRole;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Менеджерские команды для управления командами и матчем.
 *
 * /team list                         – список всех команд
 * /team info <команда>               – участники команды
 * /team create <название> [описание] – создать команду
 * /team delete <команда>             – удалить команду
 * /team add <игрок> <команда>        – добавить игрока в команду
 * /team kick <игрок>                 – выгнать игрока
 * /team promote <игрок>              – назначить командиром
 * /team demote <игрок>               – разжаловать командира (стать участником)
 * /team leave                        – покинуть свою команду (только игрок)
 *
 * /match score add <команда> <n>    – добавить очки командам во время матча (ops)
 * /match stop                        – принудительно остановить матч (ops)
 * /match status                      – текущий счёт (ops)
 */
@EventBusSubscriber(modid = "examplemod")
public class TeamCommands {

    /**
     * Runs when NeoForge builds the server's command dispatcher; the class-level subscriber
     * annotation lets this static method receive the event without manual registration. It
     * registers four separate root literals, /team, /match, /kit and /mm, so each tree has its own
     * permission rules and none depends on another being present.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The builder methods run only from here, after class initialization has finished, which
        // is why they can use the suggestion provider fields declared further down the class.
        event.getDispatcher().register(buildRoot());
        event.getDispatcher().register(buildMatchRoot());
        event.getDispatcher().register(buildKitRoot());
        event.getDispatcher().register(buildMmRoot());
    }

    // ── Root: /team ───────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> buildRoot() {
        // Builds the /team tree. The permission level 2 check sits on each subcommand literal
        // rather than on the root, so leave stays open to every player while list, info, create,
        // delete, add, kick, promote and demote need operator rights. A bare /team with no
        // subcommand has no executes handler and is rejected by Brigadier as incomplete.
        return Commands.literal("team")

                // /team list
                .then(Commands.literal("list")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // The returned value is the number of teams, so on a server with no
                            // teams the command still prints a message but reports a result of 0.
                            Collection<Team> teams = TeamManager.get().getAllTeams();
                            if (teams.isEmpty()) {
                                ctx.getSource().sendSuccess(() -> Component.literal("Нет команд."), false);
                            } else {
                                // One chat line per team with its name and member count, sent with
                                // false so the listing goes only to the caller and is not echoed
                                // to other operators.
                                teams.forEach(t -> ctx.getSource().sendSuccess(
                                        () -> Component.literal("§e" + t.getName() + "§r – " + t.getMemberCount() + " уч."),
                                        false));
                            }
                            return teams.size();
                        })
                )

                // /team info <название>
                .then(Commands.literal("info")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("teamName", StringArgumentType.string())
                                .suggests(SUGGEST_TEAMS)
                                .executes(ctx -> {
                                    // StringArgumentType.string() accepts one bare word or a
                                    // quoted phrase, so a team name containing spaces, punctuation
                                    // or non-ASCII letters must be typed in quotes, which is the
                                    // form the suggestions produce.
                                    String name = StringArgumentType.getString(ctx, "teamName");
                                    // Lookup is case-insensitive and takes the first match, so
                                    // typing "red" finds a team named "Red".
                                    Team team = findTeamByName(name);
                                    if (team == null) {
                                        ctx.getSource().sendFailure(Component.literal("Команда не найдена: " + name));
                                        return 0;
                                    }
                                    // The header is sent before the member lines so the caller
                                    // sees the team name first; a team with no members prints only
                                    // this header and still returns 1.
                                    ctx.getSource().sendSuccess(
                                            () -> Component.literal("§e=== " + team.getName() + " ==="), false);
                                    // Iterates the member map of UUID to role and sends one line
                                    // per member, made of the role's display prefix followed by
                                    // the member's name.
                                    team.getMembers().forEach((uuid, role) -> {
                                        // When the team has no stored name for a member, the
                                        // UUID's text form is shown instead, so every member still
                                        // gets a readable line.
                                        String mName = team.getMemberNames().getOrDefault(uuid, uuid.toString());
                                        ctx.getSource().sendSuccess(
                                                () -> Component.literal(role.getPrefix() + mName), false);
                                    });
                                    return 1;
                                })
                        )
                )

                // /team create <название> [описание]
                .then(Commands.literal("create")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("name", StringArgumentType.string())
                                .executes(ctx -> createTeam(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name"), ""))
                                .then(Commands.argument("description", StringArgumentType.greedyString())
                                        .executes(ctx -> createTeam(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name"),
                                                StringArgumentType.getString(ctx, "description"))))
                        )
                )

                // /team delete <название>
                .then(Commands.literal("delete")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("teamName", StringArgumentType.string())
                                .suggests(SUGGEST_TEAMS)
                                .executes(ctx -> {
                                    // The same case-insensitive first-match lookup as info, so the
                                    // suggestion list and the lookup agree on which team a typed
                                    // name means.
                                    String name = StringArgumentType.getString(ctx, "teamName");
                                    Team team = findTeamByName(name);
                                    if (team == null) {
                                        ctx.getSource().sendFailure(Component.literal("Команда не найдена: " + name));
                                        return 0;
                                    }
                                    // The server is needed to map member UUIDs to online player
                                    // objects before the team is removed.
                                    MinecraftServer server = ctx.getSource().getServer();
                                    // Закрываем панель у всех участников
                                    team.getMembers().keySet().forEach(uuid -> {
                                        // getPlayer returns null for members who are not online;
                                        // those members get neither the close packet nor the chat
                                        // message and are simply skipped.
                                        ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                                        if (p != null) {
                                            // Tells the member's client to close its team panel,
                                            // because the team that panel shows is about to stop
                                            // existing.
                                            PacketDistributor.sendToPlayer(p,
                                                    new S2CCloseTeamPanelPacket());
                                            // The message names the team with the value read from
                                            // the team object, before deletion, so it carries the
                                            // team's stored spelling rather than what the operator
                                            // typed.
                                            p.sendSystemMessage(Component.literal(
                                                    "§cВаша команда §e" + team.getName() + "§c была удалена администратором."));
                                        }
                                    });
                                    team.getMembers().keySet().forEach(uuid -> TeamManager.get().getPlayerTeam(uuid));
                                    // Deletion comes after the notification loop because that loop
                                    // reads the member set from the team; all removal work is
                                    // handed to the manager through the helper.
                                    deleteTeamFully(team);
                                    // Passing true also reports the deletion to other operators,
                                    // while the text uses the name as typed by the caller.
                                    ctx.getSource().sendSuccess(
                                            () -> Component.literal("Команда §e" + name + "§r удалена."), true);
                                    return 1;
                                })
                        )
                )

                // /team add <игрок> <команда>
                .then(Commands.literal("add")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("teamName", StringArgumentType.string())
                                        .suggests(SUGGEST_TEAMS)
                                        .executes(ctx -> {
                                            // EntityArgument.player() resolves to exactly one
                                            // online player; a selector that matches none or
                                            // several is rejected by the argument parser before
                                            // this body runs.
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            String name = StringArgumentType.getString(ctx, "teamName");
                                            TeamManager mgr = TeamManager.get();
                                            // A player is allowed in only one team at a time. This
                                            // check runs before the team lookup, so an already
                                            // assigned player is refused even when the team name
                                            // is also wrong.
                                            if (mgr.isInTeam(target.getUUID())) {
                                                ctx.getSource().sendFailure(
                                                        Component.literal(target.getName().getString() + " уже в команде."));
                                                return 0;
                                            }
                                            Team team = findTeamByName(name);
                                            if (team == null) {
                                                ctx.getSource().sendFailure(Component.literal("Команда не найдена: " + name));
                                                return 0;
                                            }
                                            // Membership, the manager's player-to-team index, the
                                            // new member's panel and the other members' panels are
                                            // all updated by the helper in one call.
                                            addPlayerToTeam(team, target, ctx.getSource().getServer());
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "§a" + target.getName().getString() + " добавлен в команду §e" + team.getName()), true);
                                            return 1;
                                        })
                                )
                        )
                )

                // /team kick <игрок>
                .then(Commands.literal("kick")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    TeamManager mgr = TeamManager.get();
                                    // The team is found from the player rather than from an
                                    // argument, so kick needs only the player.
                                    Team team = mgr.getPlayerTeam(target.getUUID());
                                    if (team == null) {
                                        ctx.getSource().sendFailure(
                                                Component.literal(target.getName().getString() + " не в команде."));
                                        return 0;
                                    }
                                    // The team name is read before the player leaves so that both
                                    // the kicked player's message and the operator's confirmation
                                    // can still use it afterwards.
                                    String teamName = team.getName();
                                    // After this call the code asks the manager whether the team
                                    // id still resolves, and only then refreshes the remaining
                                    // members; when the id no longer maps to a team, no member
                                    // notification is sent.
                                    mgr.leaveTeam(target);
                                    // The kicked player's panel is closed whether or not the team
                                    // still exists, since the player is no longer a member either
                                    // way.
                                    PacketDistributor.sendToPlayer(target,
                                            new S2CCloseTeamPanelPacket());
                                    target.sendSystemMessage(Component.literal(
                                            "§cВы были исключены из команды §e" + teamName + "§c администратором."));
                                    if (mgr.getTeam(team.getId()) != null) {
                                        // Refreshes every remaining member's panel so the removed
                                        // player disappears from their view.
                                        PacketHandler.notifyAllTeamMembers(team, ctx.getSource().getServer());
                                    }
                                    ctx.getSource().sendSuccess(
                                            () -> Component.literal("§a" + target.getName().getString()
                                                    + " исключён из команды §e" + teamName), true);
                                    return 1;
                                })
                        )
                )

                // /team promote <игрок>
                .then(Commands.literal("promote")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    // Only the single targeted player is affected; the team again
                                    // comes from the player, so promote needs no team name.
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    TeamManager mgr = TeamManager.get();
                                    Team team = mgr.getPlayerTeam(target.getUUID());
                                    if (team == null) {
                                        ctx.getSource().sendFailure(
                                                Component.literal(target.getName().getString() + " не в команде."));
                                        return 0;
                                    }
                                    // Only a plain MEMBER can be promoted. Any other role, whether
                                    // already commander or higher, is refused with one shared
                                    // message, so promote never changes the role of a leader.
                                    if (team.getRole(target.getUUID()) != TeamRole.MEMBER) {
                                        ctx.getSource().sendFailure(
                                                Component.literal("Игрок уже является командиром или создателем."));
                                        return 0;
                                    }
                                    // The role change is applied first and then every member's
                                    // panel is refreshed, so all clients, including the promoted
                                    // player's, show the new role.
                                    team.promoteToCommander(target.getUUID());
                                    PacketHandler.notifyAllTeamMembers(team, ctx.getSource().getServer());
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "§a" + target.getName().getString() + " назначен командиром в §e" + team.getName()), true);
                                    return 1;
                                })
                        )
                )

                // /team demote <игрок>
                .then(Commands.literal("demote")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    // Same player-based team lookup as kick and promote; a player
                                    // outside any team is refused before any role check.
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    TeamManager mgr = TeamManager.get();
                                    Team team = mgr.getPlayerTeam(target.getUUID());
                                    if (team == null) {
                                        ctx.getSource().sendFailure(
                                                Component.literal(target.getName().getString() + " не в команде."));
                                        return 0;
                                    }
                                    // Only the COMMANDER role can be demoted; a plain member or
                                    // any other role is refused, so demote never touches a role
                                    // other than commander.
                                    if (team.getRole(target.getUUID()) != TeamRole.COMMANDER) {
                                        ctx.getSource().sendFailure(Component.literal("Игрок не является командиром."));
                                        return 0;
                                    }
                                    // The player drops back to member inside the same team, and
                                    // the following refresh pushes that to every member's panel.
                                    team.demoteToMember(target.getUUID());
                                    PacketHandler.notifyAllTeamMembers(team, ctx.getSource().getServer());
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "§a" + target.getName().getString() + " разжалован до участника в §e" + team.getName()), true);
                                    return 1;
                                })
                        )
                )

                // /team leave  (только игрок)
                .then(Commands.literal("leave")
                        .executes(ctx -> {
                            // Leave has no permission requirement, so the source's entity must be
                            // checked: the console, a command block or a non-player entity gets a
                            // failure instead of acting on nobody.
                            if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
                                ctx.getSource().sendFailure(Component.literal("Только игрок может использовать эту команду."));
                                return 0;
                            }
                            TeamManager mgr = TeamManager.get();
                            // The caller's own team is looked up from their UUID; players cannot
                            // name a team to leave.
                            Team team = mgr.getPlayerTeam(player.getUUID());
                            if (team == null) {
                                ctx.getSource().sendFailure(Component.literal("Вы не состоите в команде."));
                                return 0;
                            }
                            // The name is captured before leaving so the confirmation can use it
                            // even after the membership is gone.
                            String teamName = team.getName();
                            mgr.leaveTeam(player);
                            // The leaving player's panel is closed first, then the remaining
                            // members are refreshed only if the team id still resolves after the
                            // leave.
                            PacketDistributor.sendToPlayer(player, new S2CCloseTeamPanelPacket());
                            if (mgr.getTeam(team.getId()) != null) {
                                PacketHandler.notifyAllTeamMembers(team, ctx.getSource().getServer());
                            }
                            // Sent with false because this is a player's own action and is not
                            // reported to operators.
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("Вы покинули команду §e" + teamName), false);
                            return 1;
                        })
                );
    }

    // ── Root: /match ──────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> buildMatchRoot() {
        // Builds the /match tree with score, stop and status, each gated by permission level 2 on
        // its own literal. A bare /match has no handler and is rejected as incomplete.
        return Commands.literal("match")

                // /match score add <название_команды> <очки>
                .then(Commands.literal("score")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("add")
                                .then(Commands.argument("teamName", StringArgumentType.string())
                                        .suggests(SUGGEST_MATCH_TEAMS)
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    // The active-match check runs before any argument is
                                                    // read, so with no match running the team name is
                                                    // never looked up at all.
                                                    if (!MatchManager.get().hasActiveMatch()) {
                                                        ctx.getSource().sendFailure(
                                                                Component.literal("Нет активного матча."));
                                                        return 0;
                                                    }
                                                    String tName = StringArgumentType.getString(ctx, "teamName");
                                                    // IntegerArgumentType.integer(1) rejects zero and
                                                    // negative numbers at parse time, so this command
                                                    // can only raise a score, never lower it.
                                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                                    // The lookup scans every team case-insensitively,
                                                    // while the suggestions list only teams that appear
                                                    // in the active match's score table.
                                                    Team team = TeamManager.get().getAllTeams().stream()
                                                            .filter(t -> t.getName().equalsIgnoreCase(tName))
                                                            .findFirst().orElse(null);
                                                    if (team == null) {
                                                        ctx.getSource().sendFailure(
                                                                Component.literal("Команда не найдена."));
                                                        return 0;
                                                    }
                                                    // Points are credited by team id, not by name, so a
                                                    // team keeps its score even if it is renamed
                                                    // mid-match; for example /match score add Red 5
                                                    // credits 5 to Red's id.
                                                    MatchManager.get().getActiveMatch().addScore(team.getId(), amount);
                                                    // The message repeats the name exactly as typed, so
                                                    // "red" appears even when the team is stored as
                                                    // "Red".
                                                    String msg = "§a+" + amount + " очков команде §e" + tName;
                                                    ctx.getSource().sendSuccess(() -> Component.literal(msg), true);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                )

                // /match stop
                .then(Commands.literal("stop")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // Stopping with no active match is refused, so the cycle manager below
                            // is told about a match ending only when one was actually running.
                            if (!MatchManager.get().hasActiveMatch()) {
                                ctx.getSource().sendFailure(Component.literal("Нет активного матча."));
                                return 0;
                            }
                            // The match is stopped first and the cycle manager is informed
                            // afterwards, both with the same server, so the cycle reacts to a
                            // match that has already ended.
                            MatchManager.get().stopMatch(ctx.getSource().getServer());
                            CycleManager.get().onMatchEnded(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal("§cМатч остановлен."), true);
                            return 1;
                        })
                )

                // /match status
                .then(Commands.literal("status")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // Null means no match is running; that case is reported as a normal
                            // message, not a failure, but still returns 0.
                            var active = MatchManager.get().getActiveMatch();
                            if (active == null) {
                                ctx.getSource().sendSuccess(() -> Component.literal("Нет активного матча."), false);
                                return 0;
                            }
                            // One header line with the match definition's name, its current phase
                            // and the remaining time; for 90 seconds left the last part reads
                            // "Осталось: 90с".
                            String header = "§eМатч: §f" + active.getDefinition().getName()
                                    + " §7| Фаза: " + active.getPhase()
                                    + " §7| Осталось: " + active.getRemainingSeconds() + "с";
                            ctx.getSource().sendSuccess(() -> Component.literal(header), false);
                            // One line per score entry, keyed by team id; the manager is asked for
                            // each id so the current team name is shown.
                            for (var e : active.getScores().entrySet()) {
                                Team t = TeamManager.get().getTeam(e.getKey());
                                // When the id no longer resolves to a team, the key's own string
                                // form is printed instead, so scores of removed teams still
                                // appear.
                                String scoreLine = "  §e" + (t != null ? t.getName() : e.getKey().toString()) + "§r: " + e.getValue();
                                ctx.getSource().sendSuccess(() -> Component.literal(scoreLine), false);
                            }
                            return 1;
                        })
                );
    }

    // ── Root: /kit ────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> buildKitRoot() {
        // Builds the /kit tree over a four-level hierarchy: groups contain kits, kits contain
        // cells, cells contain objects, and each object holds a list of item stacks. Every
        // subcommand needs permission level 2, and each level is found by name within its parent,
        // so kits are addressed as group then kit, and cells as group, kit, then cell.
        return Commands.literal("kit")

                // /kit list
                .then(Commands.literal("list")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // Returns 0 when there are no groups and otherwise the number of
                            // groups listed.
                            var groups = KitGroupManager.get().getGroups();
                            if (groups.isEmpty()) {
                                ctx.getSource().sendSuccess(() -> Component.literal("Нет групп китов."), false);
                                return 0;
                            }
                            for (var g : groups) {
                                // A fresh local per iteration is needed because sendSuccess takes
                                // a supplier, and the lambda can only capture an effectively final
                                // value.
                                String line = "§e" + g.getName() + " §7(" + g.getKits().size() + " классов)";
                                ctx.getSource().sendSuccess(() -> Component.literal(line), false);
                            }
                            return groups.size();
                        })
                )

                // /kit info <группа>
                .then(Commands.literal("info")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("group", StringArgumentType.string())
                                .suggests(SUGGEST_KIT_GROUPS)
                                .executes(ctx -> {
                                    String gName = StringArgumentType.getString(ctx, "group");
                                    // Case-insensitive first match among all groups; an unknown
                                    // name is reported with the text as typed.
                                    KitGroup g = findGroupByName(gName);
                                    if (g == null) {
                                        ctx.getSource().sendFailure(Component.literal("Группа не найдена: " + gName));
                                        return 0;
                                    }
                                    ctx.getSource().sendSuccess(() ->
                                            Component.literal("§bГруппа: §e" + g.getName()), false);
                                    // Prints the group as a tree, indenting two more spaces per
                                    // level: kit with its cell count, each cell with its object
                                    // count, each object with its item count.
                                    for (Kit kit : g.getKits()) {
                                        String kLine = "  §fКласс: §a" + kit.getName() + " §7(" + kit.getCells().size() + " слотов)";
                                        ctx.getSource().sendSuccess(() -> Component.literal(kLine), false);
                                        for (KitCell cell : kit.getCells()) {
                                            String cLine = "    §7Слот: " + cell.getName() + " §8(" + cell.getObjects().size() + " объектов)";
                                            ctx.getSource().sendSuccess(() -> Component.literal(cLine), false);
                                            for (KitObject obj : cell.getObjects()) {
                                                // Only non-empty stacks are counted: an object
                                                // holding four stacks of which one is empty prints
                                                // "[3 предм.]".
                                                String oLine = "      §8- " + obj.getName() + " §8[" + obj.getItems().stream().filter(s -> !s.isEmpty()).count() + " предм.]";
                                                ctx.getSource().sendSuccess(() -> Component.literal(oLine), false);
                                            }
                                        }
                                    }
                                    return 1;
                                })
                        )
                )

                // /kit give <player> <group> <kit> <cell> <object>
                // /kit give <player> <group> <kit> <cell>  (первый объект в слоте)
                .then(Commands.literal("give")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.players())
                                .then(Commands.argument("group", StringArgumentType.string())
                                        .suggests(SUGGEST_KIT_GROUPS)
                                        .then(Commands.argument("kit", StringArgumentType.string())
                                                .suggests(SUGGEST_KIT_KITS)
                                                .then(Commands.argument("cell", StringArgumentType.string())
                                                        .suggests(SUGGEST_KIT_CELLS)
                                                        .executes(ctx -> {
                                                            // EntityArgument.players() accepts a selector that
                                                            // can match several players, so the kit is handed to
                                                            // each of them.
                                                            var targets = EntityArgument.getPlayers(ctx, "player");
                                                            String gName = StringArgumentType.getString(ctx, "group");
                                                            String kName = StringArgumentType.getString(ctx, "kit");
                                                            String cName = StringArgumentType.getString(ctx, "cell");
                                                            // The lookup chain stops at the first missing level:
                                                            // a null group skips the kit search and a null kit
                                                            // skips the cell search, so one failure message
                                                            // covers a missing group, kit or cell.
                                                            KitGroup g = findGroupByName(gName);
                                                            Kit kit = g != null ? findKitByName(g, kName) : null;
                                                            KitCell cell = kit != null ? findCellByName(kit, cName) : null;
                                                            if (cell == null) {
                                                                ctx.getSource().sendFailure(Component.literal("Группа/класс/слот не найдены."));
                                                                return 0;
                                                            }
                                                            // Without an object argument the first object in the
                                                            // cell is given, so an empty cell must be refused
                                                            // here or get(0) would throw
                                                            // IndexOutOfBoundsException.
                                                            if (cell.getObjects().isEmpty()) {
                                                                ctx.getSource().sendFailure(Component.literal("Слот пустой."));
                                                                return 0;
                                                            }
                                                            // The first object is whichever comes first in the
                                                            // cell's list, so its order decides the default
                                                            // handout.
                                                            KitObject obj = cell.getObjects().get(0);
                                                            // Every target gets the same item list, handed over
                                                            // by KitUtils through the wrapper below.
                                                            for (ServerPlayer p : targets) giveItems(p, obj.getItems());
                                                            String msg = "§aВыдан кит §e" + obj.getName() + " §aигроку(ам).";
                                                            ctx.getSource().sendSuccess(() -> Component.literal(msg), true);
                                                            // The result is the number of players served; for
                                                            // example @a with three players online returns 3.
                                                            return targets.size();
                                                        })
                                                        .then(Commands.argument("object", StringArgumentType.string())
                                                                .suggests(SUGGEST_KIT_OBJECTS)
                                                                .executes(ctx -> {
                                                                    // This branch repeats the group, kit and cell
                                                                    // resolution of the shorter form and then picks the
                                                                    // object by name instead of by position.
                                                                    var targets = EntityArgument.getPlayers(ctx, "player");
                                                                    String gName = StringArgumentType.getString(ctx, "group");
                                                                    String kName = StringArgumentType.getString(ctx, "kit");
                                                                    String cName = StringArgumentType.getString(ctx, "cell");
                                                                    String oName = StringArgumentType.getString(ctx, "object");
                                                                    KitGroup g = findGroupByName(gName);
                                                                    Kit kit = g != null ? findKitByName(g, kName) : null;
                                                                    KitCell cell = kit != null ? findCellByName(kit, cName) : null;
                                                                    if (cell == null) {
                                                                        ctx.getSource().sendFailure(Component.literal("Группа/класс/слот не найдены."));
                                                                        return 0;
                                                                    }
                                                                    // Objects are matched case-insensitively and the
                                                                    // first match wins, so if two objects in a cell
                                                                    // share a name only the earlier one can be chosen.
                                                                    KitObject obj = cell.getObjects().stream()
                                                                            .filter(o -> o.getName().equalsIgnoreCase(oName))
                                                                            .findFirst().orElse(null);
                                                                    if (obj == null) {
                                                                        ctx.getSource().sendFailure(Component.literal("Объект не найден: " + oName));
                                                                        return 0;
                                                                    }
                                                                    for (ServerPlayer p : targets) giveItems(p, obj.getItems());
                                                                    // The confirmation uses the object name as typed,
                                                                    // not the stored spelling.
                                                                    String msg = "§aВыдан кит §e" + oName + " §aигроку(ам).";
                                                                    ctx.getSource().sendSuccess(() -> Component.literal(msg), true);
                                                                    return targets.size();
                                                                })
                                                        )
                                                )
                                        )
                                )
                        )
                )

                // /kit create group <название>
                // /kit create kit <группа> <название>
                // /kit create cell <группа> <класс> <название>
                .then(Commands.literal("create")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("group")
                                .then(Commands.argument("name", StringArgumentType.string())
                                        .executes(ctx -> {
                                            // The group is created directly from the typed name;
                                            // this branch does no lookup of existing groups before
                                            // calling the manager.
                                            String name = StringArgumentType.getString(ctx, "name");
                                            KitGroupManager.get().createGroup(name);
                                            ctx.getSource().sendSuccess(() ->
                                                    Component.literal("§aГруппа §e" + name + "§a создана."), true);
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.literal("kit")
                                .then(Commands.argument("group", StringArgumentType.string())
                                        .suggests(SUGGEST_KIT_GROUPS)
                                        .then(Commands.argument("name", StringArgumentType.string())
                                                .executes(ctx -> {
                                                    String gName = StringArgumentType.getString(ctx, "group");
                                                    String name  = StringArgumentType.getString(ctx, "name");
                                                    // The group name is resolved to its id before the
                                                    // manager call, because createKit takes the group's
                                                    // id rather than its name.
                                                    KitGroup g = findGroupByName(gName);
                                                    if (g == null) {
                                                        ctx.getSource().sendFailure(Component.literal("Группа не найдена: " + gName));
                                                        return 0;
                                                    }
                                                    // The new kit is created through the manager under
                                                    // the group's id, and the confirmation names the
                                                    // group as the caller typed it.
                                                    KitGroupManager.get().createKit(g.getId(), name);
                                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                                            "§aКласс §e" + name + "§a создан в группе §e" + gName), true);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.literal("cell")
                                .then(Commands.argument("group", StringArgumentType.string())
                                        .suggests(SUGGEST_KIT_GROUPS)
                                        .then(Commands.argument("kit", StringArgumentType.string())
                                                .suggests(SUGGEST_KIT_KITS)
                                                .then(Commands.argument("name", StringArgumentType.string())
                                                        .executes(ctx -> {
                                                            String gName = StringArgumentType.getString(ctx, "group");
                                                            String kName = StringArgumentType.getString(ctx, "kit");
                                                            String name  = StringArgumentType.getString(ctx, "name");
                                                            // Group and kit are resolved in order, and a missing
                                                            // group short-circuits the kit search, so one
                                                            // message covers either level.
                                                            KitGroup g = findGroupByName(gName);
                                                            Kit kit = g != null ? findKitByName(g, kName) : null;
                                                            if (kit == null) {
                                                                ctx.getSource().sendFailure(Component.literal("Группа/класс не найдены."));
                                                                return 0;
                                                            }
                                                            // Both parent ids are passed so the manager can
                                                            // locate the kit inside the right group before
                                                            // adding the cell.
                                                            KitGroupManager.get().createCell(g.getId(), kit.getId(), name);
                                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                                    "§aСлот §e" + name + "§a создан."), true);
                                                            return 1;
                                                        })
                                                )
                                        )
                                )
                        )
                )

                // /kit delete group <название>
                // /kit delete kit <группа> <кит>
                // /kit delete cell <группа> <класс> <слот>
                .then(Commands.literal("delete")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("group")
                                .then(Commands.argument("name", StringArgumentType.string())
                                        .suggests(SUGGEST_KIT_GROUPS)
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "name");
                                            // Resolves the typed group name to an id; deletion
                                            // goes through the manager by id.
                                            KitGroup g = findGroupByName(name);
                                            if (g == null) {
                                                ctx.getSource().sendFailure(Component.literal("Группа не найдена: " + name));
                                                return 0;
                                            }
                                            KitGroupManager.get().deleteGroup(g.getId());
                                            ctx.getSource().sendSuccess(() ->
                                                    Component.literal("§cГруппа §e" + name + "§c удалена."), true);
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.literal("kit")
                                .then(Commands.argument("group", StringArgumentType.string())
                                        .suggests(SUGGEST_KIT_GROUPS)
                                        .then(Commands.argument("kit", StringArgumentType.string())
                                                .suggests(SUGGEST_KIT_KITS)
                                                .executes(ctx -> {
                                                    String gName = StringArgumentType.getString(ctx, "group");
                                                    String kName = StringArgumentType.getString(ctx, "kit");
                                                    KitGroup g = findGroupByName(gName);
                                                    Kit kit = g != null ? findKitByName(g, kName) : null;
                                                    if (kit == null) {
                                                        ctx.getSource().sendFailure(Component.literal("Группа/класс не найдены."));
                                                        return 0;
                                                    }
                                                    // Removal is by ids, group first then kit, so the
                                                    // manager addresses the kit within its own group.
                                                    KitGroupManager.get().deleteKit(g.getId(), kit.getId());
                                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                                            "§cКласс §e" + kName + "§c удалён."), true);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.literal("cell")
                                .then(Commands.argument("group", StringArgumentType.string())
                                        .suggests(SUGGEST_KIT_GROUPS)
                                        .then(Commands.argument("kit", StringArgumentType.string())
                                                .suggests(SUGGEST_KIT_KITS)
                                                .then(Commands.argument("cell", StringArgumentType.string())
                                                        .suggests(SUGGEST_KIT_CELLS)
                                                        .executes(ctx -> {
                                                            String gName = StringArgumentType.getString(ctx, "group");
                                                            String kName = StringArgumentType.getString(ctx, "kit");
                                                            String cName = StringArgumentType.getString(ctx, "cell");
                                                            KitGroup g = findGroupByName(gName);
                                                            Kit kit = g != null ? findKitByName(g, kName) : null;
                                                            // All three levels must resolve before anything is
                                                            // deleted; a miss at any level leaves the data
                                                            // unchanged.
                                                            KitCell cell = kit != null ? findCellByName(kit, cName) : null;
                                                            if (cell == null) {
                                                                ctx.getSource().sendFailure(Component.literal("Группа/класс/слот не найдены."));
                                                                return 0;
                                                            }
                                                            // All three ids are passed so the manager can walk
                                                            // from group to kit to cell.
                                                            KitGroupManager.get().deleteCell(g.getId(), kit.getId(), cell.getId());
                                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                                    "§cСлот §e" + cName + "§c удалён."), true);
                                                            return 1;
                                                        })
                                                )
                                        )
                                )
                        )
                )

                // /kit rename group <название> <новое_название>
                // /kit rename kit <группа> <кит> <новое_название>
                // /kit rename cell <группа> <класс> <слот> <новое_название>
                .then(Commands.literal("rename")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("group")
                                .then(Commands.argument("group", StringArgumentType.string())
                                        .suggests(SUGGEST_KIT_GROUPS)
                                        .then(Commands.argument("newName", StringArgumentType.string())
                                                .executes(ctx -> {
                                                    String gName  = StringArgumentType.getString(ctx, "group");
                                                    String newName = StringArgumentType.getString(ctx, "newName");
                                                    // The group is found under its current name; after
                                                    // this command succeeds, lookups and suggestions see
                                                    // only the new name.
                                                    KitGroup g = findGroupByName(gName);
                                                    if (g == null) {
                                                        ctx.getSource().sendFailure(Component.literal("Группа не найдена: " + gName));
                                                        return 0;
                                                    }
                                                    // The rename is applied directly to the group object
                                                    // held by the manager, not through a manager method,
                                                    // and no name comparison is made against other
                                                    // groups.
                                                    g.setName(newName);
                                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                                            "§aГруппа переименована в §e" + newName), true);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.literal("kit")
                                .then(Commands.argument("group", StringArgumentType.string())
                                        .suggests(SUGGEST_KIT_GROUPS)
                                        .then(Commands.argument("kit", StringArgumentType.string())
                                                .suggests(SUGGEST_KIT_KITS)
                                                .then(Commands.argument("newName", StringArgumentType.string())
                                                        .executes(ctx -> {
                                                            String gName  = StringArgumentType.getString(ctx, "group");
                                                            String kName  = StringArgumentType.getString(ctx, "kit");
                                                            String newName = StringArgumentType.getString(ctx, "newName");
                                                            KitGroup g = findGroupByName(gName);
                                                            // The kit is searched only inside the named group,
                                                            // so kits with the same name in different groups are
                                                            // kept apart.
                                                            Kit kit = g != null ? findKitByName(g, kName) : null;
                                                            if (kit == null) {
                                                                ctx.getSource().sendFailure(Component.literal("Группа/класс не найдены."));
                                                                return 0;
                                                            }
                                                            // The kit object is renamed in place, so later
                                                            // lookups in this group match only the new name.
                                                            kit.setName(newName);
                                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                                    "§aКласс переименован в §e" + newName), true);
                                                            return 1;
                                                        })
                                                )
                                        )
                                )
                        )
                        .then(Commands.literal("cell")
                                .then(Commands.argument("group", StringArgumentType.string())
                                        .suggests(SUGGEST_KIT_GROUPS)
                                        .then(Commands.argument("kit", StringArgumentType.string())
                                                .suggests(SUGGEST_KIT_KITS)
                                                .then(Commands.argument("cell", StringArgumentType.string())
                                                        .suggests(SUGGEST_KIT_CELLS)
                                                        .then(Commands.argument("newName", StringArgumentType.string())
                                                                .executes(ctx -> {
                                                                    String gName   = StringArgumentType.getString(ctx, "group");
                                                                    String kName   = StringArgumentType.getString(ctx, "kit");
                                                                    String cName   = StringArgumentType.getString(ctx, "cell");
                                                                    String newName = StringArgumentType.getString(ctx, "newName");
                                                                    KitGroup g = findGroupByName(gName);
                                                                    Kit kit = g != null ? findKitByName(g, kName) : null;
                                                                    // The same three-level resolution as give and
                                                                    // delete; a miss at any level is reported with one
                                                                    // shared message.
                                                                    KitCell cell = kit != null ? findCellByName(kit, cName) : null;
                                                                    if (cell == null) {
                                                                        ctx.getSource().sendFailure(Component.literal("Группа/класс/слот не найдены."));
                                                                        return 0;
                                                                    }
                                                                    // The cell object is renamed in place; objects
                                                                    // inside the cell are not touched.
                                                                    cell.setName(newName);
                                                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                                                            "§aСлот переименован в §e" + newName), true);
                                                                    return 1;
                                                                })
                                                        )
                                                )
                                        )
                                )
                        )
                );
    }

    // ── Suggestion providers ──────────────────────────────────────────────────

    private static void suggestName(SuggestionsBuilder builder, String name) {
        // Decides whether a name can be suggested bare or needs quotes: a name is left bare only
        // if every character is an ASCII letter or digit. For example Alpha2 is suggested as is,
        // while "Red Team", "red_team" and any Cyrillic name are quoted, because a space, any
        // punctuation or a character above 127 triggers quoting.
        boolean needsQuotes = name.chars().anyMatch(c -> !Character.isLetterOrDigit(c) || c > 127);
        if (needsQuotes) {
            // Backslashes are doubled before quotes are escaped; doing it in the other order would
            // double the backslashes just added for the quotes. For example a"b becomes "a\"b".
            builder.suggest("\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        } else {
            builder.suggest(name);
        }
    }

    /**
     * Suggests every team's name, used by the info, delete and add subcommands and by /mm team
     * autonomous.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_TEAMS = (ctx, builder) -> {
        TeamManager.get().getAllTeams().forEach(t -> suggestName(builder, t.getName()));
        return builder.buildFuture();
    };

    /**
     * With an active match, only teams that have an entry in the match's score table are
     * suggested, skipping ids that no longer resolve to a team; with no match, every team is
     * suggested.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_MATCH_TEAMS = (ctx, builder) -> {
        var active = MatchManager.get().getActiveMatch();
        if (active != null) {
            active.getScores().keySet().forEach(id -> {
                Team t = TeamManager.get().getTeam(id);
                if (t != null) suggestName(builder, t.getName());
            });
        } else {
            TeamManager.get().getAllTeams().forEach(t -> suggestName(builder, t.getName()));
        }
        return builder.buildFuture();
    };

    /**
     * Suggests every kit group's name; it reads nothing from the context, so it works at any
     * argument position.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_KIT_GROUPS = (ctx, builder) -> {
        KitGroupManager.get().getGroups().forEach(g -> suggestName(builder, g.getName()));
        return builder.buildFuture();
    };

    /**
     * Reads the already-typed "group" argument to list that group's kits.
     * StringArgumentType.getString throws IllegalArgumentException when the context has no such
     * argument, and the catch turns that, or any other failure, into an empty suggestion list.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_KIT_KITS = (ctx, builder) -> {
        try {
            String gName = StringArgumentType.getString(ctx, "group");
            KitGroup g = findGroupByName(gName);
            if (g != null) g.getKits().forEach(k -> suggestName(builder, k.getName()));
        } catch (Exception ignored) {}
        return builder.buildFuture();
    };

    /**
     * Needs both the "group" and "kit" arguments from the context; if either is absent or does not
     * resolve, no cells are suggested.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_KIT_CELLS = (ctx, builder) -> {
        try {
            String gName = StringArgumentType.getString(ctx, "group");
            String kName = StringArgumentType.getString(ctx, "kit");
            KitGroup g = findGroupByName(gName);
            Kit kit = g != null ? findKitByName(g, kName) : null;
            if (kit != null) kit.getCells().forEach(c -> suggestName(builder, c.getName()));
        } catch (Exception ignored) {}
        return builder.buildFuture();
    };

    /**
     * Needs "group", "kit" and "cell" from the context and suggests the object names of that cell;
     * any missing level yields no suggestions.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_KIT_OBJECTS = (ctx, builder) -> {
        try {
            String gName = StringArgumentType.getString(ctx, "group");
            String kName = StringArgumentType.getString(ctx, "kit");
            String cName = StringArgumentType.getString(ctx, "cell");
            KitGroup g = findGroupByName(gName);
            Kit kit = g != null ? findKitByName(g, kName) : null;
            KitCell cell = kit != null ? findCellByName(kit, cName) : null;
            if (cell != null) cell.getObjects().forEach(o -> suggestName(builder, o.getName()));
        } catch (Exception ignored) {}
        return builder.buildFuture();
    };

    // ── Kit helpers ───────────────────────────────────────────────────────────

    private static KitGroup findGroupByName(String name) {
        // Case-insensitive scan of all groups in the manager's iteration order; returns the first
        // match, or null when none matches.
        return KitGroupManager.get().getGroups().stream()
                .filter(g -> g.getName().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    /**
     * Searches only the given group's kits, case-insensitively, returning the first match or null;
     * the caller must pass a non-null group.
     */
    private static Kit findKitByName(KitGroup group, String name) {
        return group.getKits().stream()
                .filter(k -> k.getName().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    /**
     * Searches only the given kit's cells, case-insensitively, returning the first match or null;
     * the caller must pass a non-null kit.
     */
    private static KitCell findCellByName(Kit kit, String name) {
        return kit.getCells().stream()
                .filter(c -> c.getName().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    /**
     * Thin wrapper so every kit handout in this class goes through KitUtils in one place.
     */
    private static void giveItems(ServerPlayer player, List<ItemStack> items) {
        KitUtils.giveItems(player, items);
    }

    // ── Team helpers ──────────────────────────────────────────────────────────

    private static Team findTeamByName(String name) {
        // Case-insensitive scan of all teams, returning the first match or null; used by info,
        // delete, add, create and the autonomy toggle.
        return TeamManager.get().getAllTeams().stream()
                .filter(t -> t.getName().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    /**
     * Shared by both create forms: without a description it is called with an empty string, and
     * with one the description is the rest of the line because it is a greedy string. Names are
     * compared case-insensitively, so with a team "Red" already present, creating "red" is refused
     * and returns 0.
     */
    private static int createTeam(CommandSourceStack src, String name, String description) {
        if (findTeamByName(name) != null) {
            src.sendFailure(Component.literal("Команда с именем §e" + name + "§r уже существует."));
            return 0;
        }
        // The team is created through the admin path of the manager with no founding member, so it
        // starts empty until players are added.
        TeamManager.get().createTeamAdmin(name, description);
        src.sendSuccess(() -> Component.literal(
                "Команда §e" + name + "§r создана."), true);
        return 1;
    }

    /**
     * Adds a player to an existing team and updates every view of that change; the caller has
     * already checked that the player is in no team.
     */
    private static void addPlayerToTeam(Team team, ServerPlayer player, MinecraftServer server) {
        // The member is stored with the player's current name, which is what info later prints for
        // that UUID.
        team.addMember(player.getUUID(), player.getName().getString());
        // The manager's player-to-team index is updated separately from the team's own member map;
        // both must be done or later lookups by player would not find the new team.
        TeamManager.get().registerPlayerTeam(player.getUUID(), team.getId());
        // The panel data is built after the member was added, so the packet opens a panel that
        // already lists the new player.
        PacketDistributor.sendToPlayer(player,
                S2CTeamPanelPacket.from(TeamManager.get().buildPanelData(team, server)));
        // Refreshes the panels of all members so existing members see the newcomer.
        PacketHandler.notifyAllTeamMembers(team, server);
        player.sendSystemMessage(Component.literal(
                "§aВас добавили в команду §e" + team.getName()));
    }

    /**
     * Deletion of the team record is delegated to the manager by id; notifying members is done by
     * the caller before this runs.
     */
    private static void deleteTeamFully(Team team) {
        TeamManager.get().deleteTeam(team.getId());
    }

    // ── Root: /mm ─────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> buildMmRoot() {
        // Builds the /mm tree. Unlike the other roots, the permission level 2 check sits on the
        // root literal, so every cycle and team subcommand under it requires operator rights.
        return Commands.literal("mm")
                .requires(src -> src.hasPermission(2))

                .then(Commands.literal("cycle")
                        .then(Commands.literal("confirm")
                                .executes(ctx -> {
                                    // Confirmation is refused when no cycle is running, so the
                                    // manager is asked to confirm only during an active cycle.
                                    if (!CycleManager.get().isRunning()) {
                                        ctx.getSource().sendFailure(Component.literal("Цикл не запущен."));
                                        return 0;
                                    }
                                    // The confirmation is passed to the cycle manager with the
                                    // server; what it advances to is decided there.
                                    CycleManager.get().adminConfirm(ctx.getSource().getServer());
                                    ctx.getSource().sendSuccess(() -> Component.literal("§aПодтверждено."), true);
                                    return 1;
                                })
                        )
                        .then(Commands.literal("stop")
                                .executes(ctx -> {
                                    // Stop is sent to the cycle manager without checking whether a
                                    // cycle is running, and the command always reports success and
                                    // returns 1.
                                    CycleManager.get().stopCycle(ctx.getSource().getServer());
                                    ctx.getSource().sendSuccess(() -> Component.literal("§eЦикл остановлен."), true);
                                    return 1;
                                })
                        )
                )

                .then(Commands.literal("team")
                        .then(Commands.literal("autonomous")
                                .then(Commands.argument("teamName", StringArgumentType.string())
                                        .suggests(SUGGEST_TEAMS)
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "teamName");
                                            // Case-insensitive first-match lookup, the same one
                                            // used by the /team commands.
                                            Team team = findTeamByName(name);
                                            if (team == null) {
                                                ctx.getSource().sendFailure(
                                                        Component.literal("Команда не найдена: " + name));
                                                return 0;
                                            }
                                            // Flips the flag rather than setting it, so running
                                            // the command twice returns the team to its original
                                            // state.
                                            team.setAutonomous(!team.isAutonomous());
                                            // All mod data is saved right after the toggle, so the
                                            // new flag is written out before the confirmation is
                                            // sent.
                                            ModDataManager.saveAll(ctx.getSource().getServer());
                                            // The status is read after the toggle, so it reports
                                            // the new state: a team that was not autonomous now
                                            // prints "автономный".
                                            String status = team.isAutonomous() ? "§aавтономный" : "§cобычный";
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "Команда §e" + name + "§r теперь " + status), true);
                                            return 1;
                                        })
                                )
                        )
                );
    }
}
