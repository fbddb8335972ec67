/*
 * Keeps the list of match cycles and runs at most one of them at a time, stepping through its
 * cells in order. startCycle wraps a cycle in an ActiveCycle and runs the first cell. Instant
 * cells call advance, which runs the next cell in the same call chain. Waiting cells halt the
 * chain until adminConfirm, onMatchEnded or tick resumes it. chainSteps caps how many cells one
 * chain may run, and any overflow is resumed on the next tick. After most state changes the state
 * is sent to every online player as an S2CCycleStatePacket. While a cycle runs, onPlayerJoin puts
 * players with no team into autonomous teams.
 */
package com.example.examplemod.cycle;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.matchmaking.MatchDefinitionManager;
import com.example.examplemod.matchmaking.MatchManager;
import com.example.examplemod.matchmaking.MatchPoint;
import com.example.examplemod.matchmaking.PointManager;
import com.example.examplemod.network.s2c.S2CCycleStatePacket;
import com.example.examplemod.team.Team;
import com.example.examplemod.team.TeamManager;
import com.sk89q.worldedit.math.BlockVector3;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Singleton — хранит список циклов всей карты и управляет активным циклом.
 */
public class CycleManager {

    /**
     * The one shared instance; all callers reach the cycle list and the active cycle through
     * get().
     */
    private static final CycleManager INSTANCE = new CycleManager();
    public static CycleManager get() { return INSTANCE; }

    // ── данные ────────────────────────────────────────────────────────────
    private final List<MatchCycle> cycles = new ArrayList<>();

    // ── состояние активного цикла ─────────────────────────────────────────
    private ActiveCycle activeCycle = null;

    /**
     * Private so that no second manager with its own cycle list can exist.
     */
    private CycleManager() {}

    // ── CRUD циклов ───────────────────────────────────────────────────────

    public List<MatchCycle> getCycles() { return Collections.unmodifiableList(cycles); }

    /**
     * The id is random and the name is not checked, so two cycles may share a name.
     */
    public MatchCycle create(String name) {
        MatchCycle c = new MatchCycle(UUID.randomUUID(), name);
        cycles.add(c);
        return c;
    }

    /**
     * Returns null when no cycle has this id.
     */
    public MatchCycle find(UUID id) {
        return cycles.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * Does nothing for an unknown id. A running ActiveCycle holds its own reference, so deleting
     * its cycle here does not stop it.
     */
    public void delete(UUID id) { cycles.removeIf(c -> c.getId().equals(id)); }

    // ── регистрация готового цикла ────────────────────────────────────────

    public void register(MatchCycle cycle) { cycles.add(cycle); }

    // ── управление активным циклом ────────────────────────────────────────

    public boolean isRunning() { return activeCycle != null; }
    /**
     * Returns the live mutable object, or null when no cycle is running.
     */
    public ActiveCycle getActive() { return activeCycle; }

    /** Запускает цикл. Если уже запущен — сначала останавливает. */
    public void startCycle(MatchCycle cycle, MinecraftServer server) {
        // Stopping first also stops any match the old cycle had started.
        if (activeCycle != null) stopCycle(server);
        activeCycle = new ActiveCycle(cycle);
        // This may run several instant cells before the broadcast below.
        activeCycle.executeCurrentStep(server);
        broadcastState(server);
    }

    /** Немедленно останавливает цикл и матч. */
    public void stopCycle(MinecraftServer server) {
        // The broadcast below still runs when nothing was active, so clients always receive the
        // inactive state.
        if (activeCycle != null) {
            if (MatchManager.get().hasActiveMatch()) {
                MatchManager.get().stopMatch(server);
            }
            activeCycle = null;
        }
        broadcastState(server);
    }

    /** Вызывается, когда матч завершился. */
    public void onMatchEnded(MinecraftServer server) {
        // A match ending while the cycle is not waiting for one is ignored.
        if (activeCycle == null) return;
        if (activeCycle.waitingForMatch) {
            activeCycle.waitingForMatch = false;
            // Resetting the counter gives the chain that resumes here the full budget of steps.
            activeCycle.chainSteps = 0;
            activeCycle.advance(server);
        }
    }

    /** Вызывается каждый тик сервера. */
    public void tick(MinecraftServer server) {
        // Ticks only reach the active cycle; they do nothing when no cycle runs.
        if (activeCycle == null) return;
        activeCycle.tick(server);
    }

    /** Администратор подтвердил ожидаемое действие. */
    public void adminConfirm(MinecraftServer server) {
        if (activeCycle == null) return;
        // A confirm is ignored unless the current cell is WAIT_ADMIN.
        if (activeCycle.waitingForAdmin) {
            activeCycle.waitingForAdmin = false;
            activeCycle.chainSteps = 0;
            activeCycle.advance(server);
            broadcastState(server);
        }
    }

    /** Сбрасывает активный цикл и список циклов. */
    public void reset() {
        // Does not stop a running match or notify clients; it only clears memory.
        activeCycle = null;
        cycles.clear();
    }

    // ── широковещание состояния ───────────────────────────────────────────

    private void broadcastState(MinecraftServer server) {
        // One packet is built and sent to each online player.
        S2CCycleStatePacket pkt = buildStatePacket();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(p, pkt);
        }
    }

    /**
     * With no active cycle the packet carries false, an empty name and zeros. Otherwise
     * currentStep is the zero-based index, sent together with the total cell count and the
     * admin-wait flag.
     */
    public S2CCycleStatePacket buildStatePacket() {
        if (activeCycle == null) {
            return new S2CCycleStatePacket(false, "", 0, 0, false);
        }
        MatchCycle cycle = activeCycle.cycle;
        return new S2CCycleStatePacket(
                true,
                cycle.getName(),
                activeCycle.currentStep,
                cycle.getCells().size(),
                activeCycle.waitingForAdmin);
    }

    // ── вход игроков ─────────────────────────────────────────────────────

    /**
     * Вызывается при подключении игрока на сервер.
     *
     * Правила (только при запущенном цикле и наличии автономных команд):
     *  1. Если игрок уже в автономной команде — телепортируем его на точку лобби.
     *  2. Если игрок в обычной команде — ничего не делаем.
     *  3. Если игрок не в команде — добавляем его в наименее укомплектованную
     *     автономную команду и телепортируем на точку первой ячейки TELEPORT цикла.
     */
    public void onPlayerJoin(ServerPlayer player, MinecraftServer server) {
        // Joins change nothing unless a cycle is running.
        if (activeCycle == null) return;

        MatchCycle cycle = activeCycle.cycle;

        // Собираем автономные команды
        List<Team> autoTeams = new ArrayList<>();
        TeamManager tmgr = TeamManager.get();
        for (Team t : tmgr.getAllTeams()) {
            if (t.isAutonomous()) autoTeams.add(t);
        }
        // Without autonomous teams the player is left as is.
        if (autoTeams.isEmpty()) return;

        // Игрок уже в команде
        Team existing = tmgr.getPlayerTeam(player.getUUID());
        // A returning member of an autonomous team is only moved to the lobby.
        if (existing != null && existing.isAutonomous()) {
            // Уже в автономной команде — просто телепортируем
            teleportToLobbyPoint(player, server);
            return;
        }

        // Players in a non-autonomous team are never moved or teleported here.
        if (existing != null) {
            // В обычной команде — не трогаем
            return;
        }

        // Не в команде — добавляем в наименее заполненную автономную
        Team smallest = autoTeams.stream()
                .min(Comparator.comparingInt(Team::getMemberCount))
                .orElse(null);
        // Stream.min keeps the first of equal teams. With member counts 3, 1, 1 in getAllTeams
        // order, the second team is picked.
        if (smallest == null) return;

        // Both the team and the manager's lookup are updated, so getPlayerTeam finds the new
        // member.
        smallest.addMember(player.getUUID(), player.getName().getString());
        tmgr.registerPlayerTeam(player.getUUID(), smallest.getId());

        teleportToLobbyPoint(player, server);

        player.sendSystemMessage(Component.literal(
                "§eВы автоматически добавлены в команду §f" + smallest.getName()));
    }

    /**
     * Uses the point of the first TELEPORT cell that has a point id as the lobby.
     */
    private void teleportToLobbyPoint(ServerPlayer player, MinecraftServer server) {
        if (activeCycle == null) return;
        // Ищем первую ячейку TELEPORT в цикле — это лобби
        for (CycleCell cell : activeCycle.cycle.getCells()) {
            // Cells of other types and TELEPORT cells without a point are skipped.
            if (cell.getType() != CycleCellType.TELEPORT) continue;
            if (cell.getPointId() == null) continue;

            MatchPoint point = PointManager.get().getPoint(cell.getPointId());
            // If that first point no longer exists, the search stops; later TELEPORT cells are not
            // tried.
            if (point == null) break;

            ServerLevel level = server.getLevel(Level.OVERWORLD);
            if (level != null) {
                // Adding 0.5 to x and z puts the player at the centre of the block.
                double x = point.getPos().getX() + 0.5;
                double y = point.getPos().getY();
                double z = point.getPos().getZ() + 0.5;
                // The player keeps their current facing.
                player.teleportTo(level, x, y, z, player.getYRot(), player.getXRot());
            }
            break;
        }
    }

    // ── активный цикл ─────────────────────────────────────────────────────

    public class ActiveCycle {

        public final MatchCycle cycle;

        /**
         * Zero-based index of the cell being run or waited on.
         */
        public int currentStep = 0;
        /**
         * Set by WAIT_ADMIN and cleared only by adminConfirm; while it is set, tick does nothing.
         */
        public boolean waitingForAdmin = false;
        /**
         * Set by launchMatch and cleared only by onMatchEnded.
         */
        public boolean waitingForMatch = false;

        /** Per-cell GOTO counters (cellId → times used). */
        private final Map<UUID, Integer> gotoCounters = new HashMap<>();

        private int lobbyWaitTick = 0;
        /**
         * Set when LAUNCH_MATCH finds too few players online; tick then polls the player count.
         */
        private boolean pendingMatchStart = false;
        private UUID pendingMatchId = null;

        /** Ticks remaining for WAIT_SECONDS cell. */
        private int waitTicksRemaining = 0;

        /** Шаги, выполненные подряд без ожидания; круг из одних мгновенных шагов продолжается в следующем тике. */
        private int chainSteps = 0;
        /**
         * Set when the chain budget runs out; the next tick runs currentStep again.
         */
        private boolean stepDeferred = false;

        private ActiveCycle(MatchCycle cycle) { this.cycle = cycle; }

        // ── тик ──────────────────────────────────────────────────────────

        public void tick(MinecraftServer server) {
            // Each tick gives a fresh budget for chained steps.
            chainSteps = 0;
            // Both waits block all other tick work.
            if (waitingForAdmin || waitingForMatch) return;
            // A deferred step resumes here and ends this tick's work.
            if (stepDeferred) { stepDeferred = false; executeCurrentStep(server); return; }

            // Ждём паузу WAIT_SECONDS
            if (waitTicksRemaining > 0) {
                // Example: 3 seconds gives 60 ticks, so the cycle advances on the 60th tick after
                // the cell ran.
                waitTicksRemaining--;
                if (waitTicksRemaining == 0) advance(server);
                return;
            }

            // Проверяем лобби перед LAUNCH_MATCH
            if (pendingMatchStart) {
                // This poll sends no further message; only the first check in executeCurrentStep
                // announces the count.
                int online = server.getPlayerList().getPlayerCount();
                if (online >= cycle.getMinPlayerCount()) {
                    pendingMatchStart = false;
                    launchMatch(pendingMatchId, server);
                }
            }
        }

        // ── выполнение текущей ячейки ────────────────────────────────────

        void executeCurrentStep(MinecraftServer server) {
            // Running past the last cell wraps to the first and clears the GOTO limits for the new
            // pass.
            if (currentStep >= cycle.getCells().size()) {
                // Конец цикла → перезапуск с начала
                currentStep = 0;
                gotoCounters.clear();
            }
            // An empty cycle stays active but does nothing.
            if (cycle.getCells().isEmpty()) return;
            // More executions in one chain than there are cells means a loop of instant cells.
            // Example: with 3 cells TELEPORT, RUN_COMMAND, GOTO 0, the jump back is the 4th run,
            // so step 0 is deferred to the next tick.
            if (++chainSteps > cycle.getCells().size()) { stepDeferred = true; return; }

            CycleCell cell = cycle.getCells().get(currentStep);
            switch (cell.getType()) {
                case TELEPORT -> {
                    teleportAll(cell.getPointId(), server);
                    advance(server);
                }
                case LAUNCH_MATCH -> {
                    int online = server.getPlayerList().getPlayerCount();
                    int minP   = cycle.getMinPlayerCount();
                    // A minimum of zero or less means the match starts at once.
                    if (minP > 0 && online < minP) {
                        // Ждём игроков
                        pendingMatchStart  = true;
                        pendingMatchId     = cell.getMatchId();
                        // тикер проверит каждый тик
                        broadcastState(server);
                        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                            p.sendSystemMessage(Component.literal(
                                    "§eОжидание игроков: " + online + "/" + minP));
                        }
                    } else {
                        launchMatch(cell.getMatchId(), server);
                    }
                }
                case RUN_COMMAND -> {
                    // An empty command is skipped, but the cycle still advances.
                    String cmd = cell.getCommand().trim();
                    if (!cmd.isEmpty()) {
                        server.getCommands().performPrefixedCommand(
                                server.createCommandSourceStack(), cmd);
                    }
                    advance(server);
                }
                case WAIT_ADMIN -> {
                    // The chain stops here until /mm cycle confirm calls adminConfirm. Only
                    // players with permission level 2 are told.
                    waitingForAdmin = true;
                    broadcastState(server);
                    for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                        if (p.hasPermissions(2)) {
                            p.sendSystemMessage(Component.literal(
                                    "§6[Цикл] Ожидание подтверждения администратора. §e/mm cycle confirm"));
                        }
                    }
                }
                case GOTO_STEP -> {
                    // A negative limit means jump every time. The count is kept per cell id and
                    // cleared on wrap. Example: a limit of 2 jumps on the first two passes and
                    // advances on the third.
                    int maxTimes = cell.getGotoMaxTimes();
                    int used = gotoCounters.getOrDefault(cell.getId(), 0);
                    if (maxTimes < 0 || used < maxTimes) {
                        gotoCounters.put(cell.getId(), used + 1);
                        // The target is clamped to a valid index. Example: with 5 cells, 7 becomes
                        // 4 and -1 becomes 0.
                        currentStep = Math.max(0, Math.min(cell.getGotoStepIndex(), cycle.getCells().size() - 1));
                        // Execute directly without advance()
                        executeCurrentStep(server);
                    } else {
                        // Лимит исчерпан — двигаемся дальше
                        advance(server);
                    }
                }
                case SHUFFLE_TEAMS -> {
                    shuffleAutonomousTeams(server);
                    advance(server);
                }
                case RESTORE_SCHEMATIC -> {
                    restoreSchematic(cell, server);
                    advance(server);
                }
                case WAIT_SECONDS -> {
                    // Cells are timed in ticks at 20 per second. Zero or negative seconds still
                    // wait a single tick.
                    int ticks = cell.getWaitSeconds() * 20;
                    waitTicksRemaining = Math.max(1, ticks);
                    broadcastState(server);
                }
            }
        }

        // ── переход к следующей ячейке ───────────────────────────────────

        void advance(MinecraftServer server) {
            // The wrap also clears the GOTO counters, so jump limits apply anew on each pass.
            currentStep++;
            if (currentStep >= cycle.getCells().size()) {
                currentStep = 0;
                gotoCounters.clear();
            }
            // Clients see each step before it runs.
            broadcastState(server);
            executeCurrentStep(server);
        }

        // ── матч запуск ──────────────────────────────────────────────────

        private void launchMatch(UUID matchId, MinecraftServer server) {
            // A cell with no match id, or an id with no definition, is skipped like an instant
            // cell.
            if (matchId == null) { advance(server); return; }
            var def = MatchDefinitionManager.get().get(matchId);
            if (def == null) { advance(server); return; }
            // The flag is set before startMatch, so any later onMatchEnded call advances the
            // cycle.
            waitingForMatch = true;
            broadcastState(server);
            MatchManager.get().startMatch(def, server);
        }

        // ── телепортация ─────────────────────────────────────────────────

        private void teleportAll(UUID pointId, MinecraftServer server) {
            // A missing point or level skips the teleport silently; the caller still advances.
            if (pointId == null) return;
            MatchPoint point = PointManager.get().getPoint(pointId);
            if (point == null) return;
            ServerLevel level = server.getLevel(Level.OVERWORLD);
            if (level == null) return;
            double x = point.getPos().getX() + 0.5;
            double y = point.getPos().getY();
            double z = point.getPos().getZ() + 0.5;
            // Every online player is sent to the same block centre and keeps their facing.
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                p.teleportTo(level, x, y, z, p.getYRot(), p.getXRot());
            }
        }

        // ── вставка схемы через WorldEdit ────────────────────────────────

        /**
         * Loads the schematic file by name from the WorldEdit schematics directory
         * and pastes it at the configured position using WorldEdit's API.
         *
         * WorldEdit must be present on the server (soft dependency).
         */
        private void restoreSchematic(CycleCell cell, MinecraftServer server) {
            // The name is the file name without extension.
            String name = cell.getSchematicName().trim();
            if (name.isEmpty()) {
                ExampleMod.LOGGER.warn("[Cycle] RESTORE_SCHEMATIC: schematic name is empty, skipping.");
                return;
            }

            ServerLevel level = server.getLevel(Level.OVERWORLD);
            if (level == null) return;

            // Soft dependency: bail out gracefully if WorldEdit is not installed
            try {
                // Probes for WorldEdit by class name; if the class is absent, the cell is skipped
                // with a warning.
                Class.forName("com.sk89q.worldedit.WorldEdit");
            } catch (ClassNotFoundException e) {
                ExampleMod.LOGGER.warn(
                        "[Cycle] WorldEdit not installed — skipping schematic '{}'.", name);
                return;
            }

            try {
                // Locate schematic file: WorldEdit saves them in the schematics folder
                Path schemsDir = server.getServerDirectory()
                        .resolve("worldedit").resolve("schematics");
                // Tries .schem first, then .schematic; the first file that exists wins.
                File file = null;
                for (String ext : new String[]{".schem", ".schematic"}) {
                    File candidate = schemsDir.resolve(name + ext).toFile();
                    if (candidate.exists()) { file = candidate; break; }
                }
                if (file == null) {
                    ExampleMod.LOGGER.warn(
                            "[Cycle] Schematic file '{}' not found in worldedit/schematics/", name);
                    return;
                }

                // Load the clipboard via WorldEdit API
                com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat format =
                        com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats.findByFile(file);
                // A file whose format WorldEdit does not recognise is skipped.
                if (format == null) {
                    ExampleMod.LOGGER.warn(
                            "[Cycle] Unknown schematic format for '{}'", name);
                    return;
                }

                com.sk89q.worldedit.extent.clipboard.Clipboard clipboard;
                // The reader and the file stream are both closed when the block ends.
                try (InputStream in = new FileInputStream(file);
                     com.sk89q.worldedit.extent.clipboard.io.ClipboardReader reader = format.getReader(in)) {
                    clipboard = reader.read();
                }

                // Paste onto the world
                com.sk89q.worldedit.world.World weWorld =
                        com.sk89q.worldedit.neoforge.NeoForgeAdapter.adapt(level);

                // The edit session is closed at the end of this block.
                try (com.sk89q.worldedit.EditSession editSession =
                             com.sk89q.worldedit.WorldEdit.getInstance()
                                     .newEditSessionBuilder()
                                     .world(weWorld)
                                     .build()) {

                    com.sk89q.worldedit.function.operation.Operation op =
                            new com.sk89q.worldedit.session.ClipboardHolder(clipboard)
                                    .createPaste(editSession)
                                    .to(BlockVector3.at(cell.getPasteX(), cell.getPasteY(), cell.getPasteZ()))
                                    .build();

                    // Runs the paste operation through to completion before the log line below.
                    com.sk89q.worldedit.function.operation.Operations.complete(op);
                }

                ExampleMod.LOGGER.info(
                        "[Cycle] Restored schematic '{}' at {} {} {}",
                        name, cell.getPasteX(), cell.getPasteY(), cell.getPasteZ());

            } catch (Exception e) {
                // Any failure is only logged; the caller still advances to the next cell.
                ExampleMod.LOGGER.error(
                        "[Cycle] Failed to restore schematic '{}'", name, e);
            }
        }

        // ── перемешивание автономных команд ──────────────────────────────

        /**
         * Collects all autonomous teams, gathers their members, shuffles them,
         * and redistributes evenly back to the same autonomous teams.
         */
        private void shuffleAutonomousTeams(MinecraftServer server) {
            // Pools the members of every autonomous team, shuffles the pool, then deals it
            // round-robin back into those teams.
            TeamManager tmgr = TeamManager.get();

            // Collect autonomous teams
            List<Team> autoTeams = new ArrayList<>();
            for (Team t : tmgr.getAllTeams()) {
                if (t.isAutonomous()) autoTeams.add(t);
            }
            if (autoTeams.isEmpty()) return;

            // Collect all members as a flat list (UUID)
            List<UUID> allMembers = new ArrayList<>();
            // Names stored on the teams are used for members who are offline.
            Map<UUID, String> storedNames = new HashMap<>();
            for (Team t : autoTeams) {
                allMembers.addAll(t.getMembers().keySet());
                storedNames.putAll(t.getMemberNames());
            }
            // With no members nothing is removed or reassigned.
            if (allMembers.isEmpty()) return;

            // Remove all members from their current autonomous teams
            for (Team t : autoTeams) {
                // The key set is copied first because removeMember changes the map being iterated.
                new ArrayList<>(t.getMembers().keySet()).forEach(t::removeMember);
            }

            // Shuffle
            Collections.shuffle(allMembers);

            // Redistribute across autonomous teams
            // Build a name cache from online players (offline members keep their stored names)
            Map<UUID, String> nameCache = new HashMap<>();
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                nameCache.put(p.getUUID(), p.getName().getString());
            }

            // Round-robin dealing makes team sizes differ by at most one. Example: 7 members over
            // 3 teams gives 3, 2, 2, whatever the sizes were before.
            for (int i = 0; i < allMembers.size(); i++) {
                UUID uuid = allMembers.get(i);
                Team target = autoTeams.get(i % autoTeams.size());
                // Online names come first, then stored names, then "Player".
                String name = nameCache.getOrDefault(uuid, storedNames.getOrDefault(uuid, "Player"));
                target.addMember(uuid, name);
                tmgr.registerPlayerTeam(uuid, target.getId());
            }

            // Notify online players of their new team
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                // Only online players get a message; offline members are moved without one.
                Team t = tmgr.getPlayerTeam(p.getUUID());
                if (t != null && t.isAutonomous()) {
                    p.sendSystemMessage(Component.literal(
                            "§eВы перемещены в команду §f" + t.getName()));
                }
            }
        }
    }
}
