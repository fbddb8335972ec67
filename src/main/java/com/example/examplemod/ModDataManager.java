/*
 * Saves the state of six singleton managers (teams, match points, match definitions, kit groups,
 * shops and match cycles) as pretty-printed JSON files in a folder inside the world save, and
 * rebuilds that state from the files. Each save walks one manager's object tree into nested JSON
 * objects and arrays, then writes one file. Each load parses one file, rebuilds the objects from
 * the innermost level outward and registers each finished top-level object with its manager. Item
 * stacks are stored as NBT text produced with the server's registry access, and an empty stack is
 * stored as an empty string. Both entry points resolve the folder through the same helper, which
 * also creates it.
 */
package com.example.examplemod;

import com.example.examplemod.cycle.CycleCell;
import com.example.examplemod.cycle.CycleCellType;
import com.example.examplemod.cycle.CycleManager;
import com.example.examplemod.cycle.MatchCycle;
import com.example.examplemod.kit.Kit;
import com.example.examplemod.kit.KitCell;
import com.example.examplemod.kit.KitGroup;
import com.example.examplemod.kit.KitGroupManager;
import com.example.examplemod.kit.KitObject;
import com.example.examplemod.matchmaking.MatchDefinition;
import com.example.examplemod.matchmaking.MatchDefinitionManager;
import com.example.examplemod.matchmaking.MatchPoint;
import com.example.examplemod.matchmaking.MatchTeamSlot;
import com.example.examplemod.matchmaking.PointManager;
import com.example.examplemod.matchmaking.PointType;
import com.example.examplemod.shop.Shop;
import com.example.examplemod.shop.ShopItem;
import com.example.examplemod.shop.ShopManager;
import com.example.examplemod.shop.ShopTab;
import com.example.examplemod.team.Team;
import com.example.examplemod.team.TeamJoinRequest;
import com.example.examplemod.team.TeamManager;
import com.example.examplemod.team.TeamRole;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Saves data to:    server/<world>/examplemod/
 *   teams.json      — all teams with roles and join requests
 *   points.json     — all match points (id, name, type, position)
 *   matches.json    — all match definitions
 *   kit_groups.json — all kit groups, kits, cells, objects, and items (as NBT strings)
 *   shops.json      — all shops, tabs, and items
 *   cycles.json     — all match cycles and their cells
 *
 * Call loadAll() to restore everything.
 */
public class ModDataManager {

    /**
     * Used only by write; pretty printing keeps the files readable and has no effect on how the
     * loaders parse them.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Passed to getWorldPath, which resolves it to a folder named after this value inside the
     * current world's save folder.
     */
    private static final LevelResource DATA_DIR = new LevelResource("examplemod");

    // =========================================================================
    //  SAVE ALL
    // =========================================================================

    public static void saveAll(MinecraftServer server) {
        // The helper also creates the folder and ignores any failure to do so, so a missing folder
        // only shows up as an IOException from the first write.
        Path dir = dir(server);
        // All six saves share one try block, so the first one that throws stops the rest. For
        // example, if saveKitGroups throws, shops.json and cycles.json are not written at all and
        // keep whatever they held before.
        try {
            saveTeams(dir);
            savePoints(dir);
            saveMatches(dir);
            saveKitGroups(dir, server);
            saveShops(dir, server);
            saveCycles(dir);
        } catch (Exception e) {
            // The error is logged and swallowed, so callers of saveAll cannot tell that a save
            // failed.
            ExampleMod.LOGGER.error("[ModDataManager] Failed to save data", e);
        }
    }

    // =========================================================================
    //  LOAD ALL
    // =========================================================================

    public static void loadAll(MinecraftServer server) {
        Path dir = dir(server);
        // Каждый файл загружается отдельно: ошибка в одном не пропускает остальные
        try { loadTeams(dir); } catch (Exception e) { ExampleMod.LOGGER.error("[ModDataManager] Failed to load data", e); }
        // Every load logs the same message, so only the logged stack trace shows which file
        // failed. An exception partway through a file also stops that file's remaining entries,
        // but entries already registered with the manager stay registered.
        try { loadPoints(dir); } catch (Exception e) { ExampleMod.LOGGER.error("[ModDataManager] Failed to load data", e); }
        try { loadMatches(dir); } catch (Exception e) { ExampleMod.LOGGER.error("[ModDataManager] Failed to load data", e); }
        try { loadKitGroups(dir, server); } catch (Exception e) { ExampleMod.LOGGER.error("[ModDataManager] Failed to load data", e); }
        try { loadShops(dir, server); } catch (Exception e) { ExampleMod.LOGGER.error("[ModDataManager] Failed to load data", e); }
        try { loadCycles(dir); } catch (Exception e) { ExampleMod.LOGGER.error("[ModDataManager] Failed to load data", e); }
    }

    // =========================================================================
    //  TEAMS
    // =========================================================================

    private static void saveTeams(Path dir) throws IOException {
        // Each team becomes one object: scalar fields, a members map from player UUID to role
        // name, a parallel map from UUID to display name, and an array of pending join requests.
        JsonArray arr = new JsonArray();
        for (Team team : TeamManager.get().getAllTeams()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", team.getId().toString());
            obj.addProperty("name", team.getName());
            obj.addProperty("description", team.getDescription());
            obj.addProperty("autonomous", team.isAutonomous());

            JsonObject membersObj = new JsonObject();
            // Roles are stored by enum constant name and read back with TeamRole.valueOf, so
            // renaming a TeamRole constant makes existing files fail to load.
            team.getMembers().forEach((uuid, role) -> membersObj.addProperty(uuid.toString(), role.name()));
            obj.add("members", membersObj);

            JsonObject namesObj = new JsonObject();
            // Names are kept apart from roles; the loader uses "Unknown" for any member UUID that
            // has no entry here.
            team.getMemberNames().forEach((uuid, name) -> namesObj.addProperty(uuid.toString(), name));
            obj.add("memberNames", namesObj);

            // Each request is stored only as the player's UUID and name, which is all that
            // loadTeams passes back to the TeamJoinRequest constructor.
            JsonArray requests = new JsonArray();
            for (TeamJoinRequest req : team.getJoinRequests()) {
                JsonObject r = new JsonObject();
                r.addProperty("playerUUID", req.playerUUID().toString());
                r.addProperty("playerName", req.playerName());
                requests.add(r);
            }
            obj.add("joinRequests", requests);

            arr.add(obj);
        }
        write(dir.resolve("teams.json"), arr);
    }

    /**
     * The block position is flattened into three integer fields, x, y and z, which loadPoints
     * joins back into a BlockPos.
     */
    private static void savePoints(Path dir) throws IOException {
        JsonArray arr = new JsonArray();
        for (MatchPoint p : PointManager.get().getAllPoints()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", p.getId().toString());
            obj.addProperty("name", p.getName());
            obj.addProperty("type", p.getType().name());
            obj.addProperty("x", p.getPos().getX());
            obj.addProperty("y", p.getPos().getY());
            obj.addProperty("z", p.getPos().getZ());
            arr.add(obj);
        }
        write(dir.resolve("points.json"), arr);
    }

    /**
     * Each definition stores its settings, one object per team slot and a list of flag UUIDs;
     * every referenced id is written as a UUID string only.
     */
    private static void saveMatches(Path dir) throws IOException {
        JsonArray arr = new JsonArray();
        for (MatchDefinition def : MatchDefinitionManager.get().getAll()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", def.getId().toString());
            obj.addProperty("name", def.getName());
            obj.addProperty("description", def.getDescription());
            obj.addProperty("timerSeconds", def.getTimerSeconds());
            obj.addProperty("killScoreEnabled", def.isKillScoreEnabled());
            obj.addProperty("oneLifeMode", def.isOneLifeMode());

            JsonArray teams = new JsonArray();
            for (MatchTeamSlot slot : def.getTeams()) {
                JsonObject t = new JsonObject();
                t.addProperty("teamId", slot.getTeamId().toString());
                t.addProperty("teamName", slot.getTeamName());
                t.addProperty("scoreGoal", slot.getScoreGoal());
                // A missing kit group is written as an explicit JSON null, while a missing shop on
                // the next line is left out entirely. loadMatches handles both forms: it checks
                // has() plus isJsonNull() for kitGroupId and only has() for shopId.
                if (slot.getKitGroupId() != null)
                    t.addProperty("kitGroupId", slot.getKitGroupId().toString());
                else
                    t.add("kitGroupId", com.google.gson.JsonNull.INSTANCE);
                if (slot.getShopId() != null) t.addProperty("shopId", slot.getShopId().toString());

                JsonArray lobby = new JsonArray();
                // Lobby and spawn id arrays are always written, even when empty, and loadMatches
                // reads them without a null check, so the two must stay in step.
                slot.getLobbyPointIds().forEach(id -> lobby.add(id.toString()));
                t.add("lobbyPointIds", lobby);

                JsonArray spawn = new JsonArray();
                slot.getSpawnPointIds().forEach(id -> spawn.add(id.toString()));
                t.add("spawnPointIds", spawn);

                teams.add(t);
            }
            obj.add("teams", teams);
            // Flag ids belong to the definition rather than to any team slot.
            JsonArray flagIds = new JsonArray();
            def.getFlagIds().forEach(id -> flagIds.add(id.toString()));
            obj.add("flagIds", flagIds);

            arr.add(obj);
        }
        write(dir.resolve("matches.json"), arr);
    }

    // =========================================================================
    //  KIT GROUPS
    // =========================================================================

    private static void saveKitGroups(Path dir, MinecraftServer server) throws IOException {
        // The tree is four levels deep: group, kit, cell, then object, and each object holds a
        // list of item stacks.
        JsonArray arr = new JsonArray();
        for (KitGroup group : KitGroupManager.get().getGroups()) {
            JsonObject gObj = new JsonObject();
            gObj.addProperty("id", group.getId().toString());
            gObj.addProperty("name", group.getName());

            JsonArray kits = new JsonArray();
            for (Kit kit : group.getKits()) {
                JsonObject kObj = new JsonObject();
                kObj.addProperty("id", kit.getId().toString());
                kObj.addProperty("name", kit.getName());

                JsonArray cells = new JsonArray();
                for (KitCell cell : kit.getCells()) {
                    JsonObject cObj = new JsonObject();
                    cObj.addProperty("id", cell.getId().toString());
                    cObj.addProperty("name", cell.getName());

                    JsonArray objects = new JsonArray();
                    for (KitObject kitObj : cell.getObjects()) {
                        JsonObject oObj = new JsonObject();
                        oObj.addProperty("id", kitObj.getId().toString());
                        oObj.addProperty("name", kitObj.getName());
                        oObj.addProperty("description", kitObj.getDescription());

                        JsonArray items = new JsonArray();
                        for (ItemStack stack : kitObj.getItems()) {
                            // An empty stack still adds an entry, so the list length and slot
                            // order survive the round trip. For example, stacks [sword, empty,
                            // bow] become ["…", "", "…"] and load back as three stacks with the
                            // empty one in the middle.
                            if (stack.isEmpty()) {
                                items.add("");
                            } else {
                                // The stack is saved with the server's registry access and stored
                                // as the tag's string form, which the loader parses back with
                                // TagParser.parseTag and ItemStack.parseOptional.
                                Tag tag = stack.save(server.registryAccess());
                                items.add(tag.toString());
                            }
                        }
                        oObj.add("items", items);
                        objects.add(oObj);
                    }
                    cObj.add("objects", objects);
                    cells.add(cObj);
                }
                kObj.add("cells", cells);
                kits.add(kObj);
            }
            gObj.add("kits", kits);
            arr.add(gObj);
        }
        write(dir.resolve("kit_groups.json"), arr);
    }

    // =========================================================================
    //  LOAD HELPERS
    // =========================================================================

    private static void loadTeams(Path dir) throws IOException {
        // A missing file is not an error; the method returns without registering anything.
        Path file = dir.resolve("teams.json");
        if (!Files.exists(file)) return;
        // The top-level value must be an array; any other shape makes getAsJsonArray throw, and
        // loadAll catches the exception.
        JsonArray arr = JsonParser.parseString(read(file)).getAsJsonArray();
        TeamManager mgr = TeamManager.get();

        for (JsonElement el : arr) {
            JsonObject obj = el.getAsJsonObject();
            UUID id = uuid(obj, "id");
            // The name and description keys are required; if one is missing, get returns null and
            // the getAsString call throws.
            String name = obj.get("name").getAsString();
            String desc = obj.get("description").getAsString();
            JsonObject membersJson = obj.getAsJsonObject("members");
            JsonObject namesJson = obj.getAsJsonObject("memberNames");

            // Determine creator (first CREATOR role found)
            UUID creatorUUID = null;
            // Gson keeps the keys of a JsonObject in file order, so the first CREATOR entry in the
            // file wins. For example, with members {A: MEMBER, B: CREATOR, C: CREATOR}, B is
            // passed to the constructor, and C is later only registered by the second loop and
            // never added as a member.
            String creatorName = null;
            for (var e : membersJson.entrySet()) {
                if ("CREATOR".equals(e.getValue().getAsString())) {
                    creatorUUID = UUID.fromString(e.getKey());
                    // A creator without a name entry gets the placeholder "Unknown".
                    creatorName = namesJson.has(e.getKey()) ? namesJson.get(e.getKey()).getAsString() : "Unknown";
                    break;
                }
            }

            // If no member has the CREATOR role, the three-argument constructor is used and the
            // team starts with no creator.
            Team team = creatorUUID != null
                    ? new Team(id, name, desc, creatorUUID, creatorName)
                    : new Team(id, name, desc);

            // The autonomous key is optional; when it is absent, the team keeps whatever value its
            // constructor set.
            if (obj.has("autonomous")) team.setAutonomous(obj.get("autonomous").getAsBoolean());

            // Add all members
            for (var e : membersJson.entrySet()) {
                // An unknown role string makes TeamRole.valueOf throw IllegalArgumentException,
                // which stops this team and every later team in the file.
                UUID memberUUID = UUID.fromString(e.getKey());
                TeamRole role = TeamRole.valueOf(e.getValue().getAsString());
                if (role == TeamRole.CREATOR) {
                    // Creator is not added as a member again, only registered
                    mgr.registerPlayerTeam(memberUUID, id);
                    continue;
                }
                String memberName = namesJson.has(e.getKey()) ? namesJson.get(e.getKey()).getAsString() : "Unknown";
                team.addMember(memberUUID, memberName);
                // Only COMMANDER gets an extra call after addMember; any role other than CREATOR
                // and COMMANDER ends up as whatever role addMember gives.
                if (role == TeamRole.COMMANDER) team.promoteToCommander(memberUUID);
                // Register player team immediately
                mgr.registerPlayerTeam(memberUUID, id);
            }

            // JsonObject.getAsJsonArray returns null for a missing key, so a team without a
            // joinRequests key loads with no requests.
            JsonArray requests = obj.getAsJsonArray("joinRequests");
            if (requests != null) {
                for (JsonElement r : requests) {
                    JsonObject rObj = r.getAsJsonObject();
                    team.addRequest(new TeamJoinRequest(
                            UUID.fromString(rObj.get("playerUUID").getAsString()),
                            rObj.get("playerName").getAsString()
                    ));
                }
            }

            // The team is registered only once it is fully built, after its members have already
            // been mapped to its id in the manager.
            mgr.register(team);
        }
    }

    private static void loadPoints(Path dir) throws IOException {
        Path file = dir.resolve("points.json");
        if (!Files.exists(file)) return;
        JsonArray arr = JsonParser.parseString(read(file)).getAsJsonArray();
        PointManager pm = PointManager.get();

        for (JsonElement el : arr) {
            JsonObject obj = el.getAsJsonObject();
            UUID id = uuid(obj, "id");
            String name = obj.get("name").getAsString();
            // The type must match a PointType constant exactly; otherwise valueOf throws and the
            // rest of the file is skipped.
            PointType type = PointType.valueOf(obj.get("type").getAsString());
            // All three coordinates are required; they come back as block coordinates exactly as
            // saved.
            int x = obj.get("x").getAsInt(), y = obj.get("y").getAsInt(), z = obj.get("z").getAsInt();
            pm.register(new MatchPoint(id, name, type, new BlockPos(x, y, z)));
        }
    }

    private static void loadMatches(Path dir) throws IOException {
        Path file = dir.resolve("matches.json");
        if (!Files.exists(file)) return;
        JsonArray arr = JsonParser.parseString(read(file)).getAsJsonArray();
        MatchDefinitionManager mdm = MatchDefinitionManager.get();

        for (JsonElement el : arr) {
            JsonObject obj = el.getAsJsonObject();
            UUID id = uuid(obj, "id");
            // The id, name and description are required. The three settings on the next lines are
            // required too, since each one calls get() without a has() check.
            MatchDefinition def = new MatchDefinition(id, obj.get("name").getAsString(), obj.get("description").getAsString());
            def.setTimerSeconds(obj.get("timerSeconds").getAsInt());
            def.setKillScoreEnabled(obj.get("killScoreEnabled").getAsBoolean());
            def.setOneLifeMode(obj.get("oneLifeMode").getAsBoolean());
            JsonArray flagIds = obj.getAsJsonArray("flagIds");
            // Each flag id is parsed on its own, and a malformed one is dropped without stopping
            // the others. This differs from teamId below, where a malformed value aborts the whole
            // file.
            if (flagIds != null) for (JsonElement fe : flagIds) {
                try {
                    def.addFlagId(UUID.fromString(fe.getAsString()));
                } catch (Exception ignored) {}
            }

            JsonArray teams = obj.getAsJsonArray("teams");
            if (teams != null) for (JsonElement te : teams) {
                JsonObject t = te.getAsJsonObject();
                // teamId and teamName are required, and a malformed teamId throws out of the
                // method.
                MatchTeamSlot slot = new MatchTeamSlot(
                    UUID.fromString(t.get("teamId").getAsString()),
                    t.get("teamName").getAsString()
                );
                slot.setScoreGoal(t.get("scoreGoal").getAsInt());
                // A kitGroupId that is either missing or JSON null leaves the slot without a kit
                // group.
                if (t.has("kitGroupId") && !t.get("kitGroupId").isJsonNull())
                    slot.setKitGroupId(UUID.fromString(t.get("kitGroupId").getAsString()));
                // shopId is read only when present; saveMatches leaves it out instead of writing
                // null.
                if (t.has("shopId")) slot.setShopId(UUID.fromString(t.get("shopId").getAsString()));
                // Both point arrays must be present; a missing one makes getAsJsonArray return
                // null and the forEach call throw.
                t.getAsJsonArray("lobbyPointIds").forEach(e -> slot.addLobbyPoint(UUID.fromString(e.getAsString())));
                t.getAsJsonArray("spawnPointIds").forEach(e -> slot.addSpawnPoint(UUID.fromString(e.getAsString())));
                def.addTeam(slot);
            }

            // The finished definition, with its flags and team slots, is handed to the manager in
            // a single call.
            mdm.save(def);
        }
    }

    /**
     * Unlike some other loaders, this one does not null-check the kits, cells, objects and items
     * arrays, so each must be present in the file.
     */
    private static void loadKitGroups(Path dir, MinecraftServer server) throws IOException {
        Path file = dir.resolve("kit_groups.json");
        if (!Files.exists(file)) return;
        JsonArray arr = JsonParser.parseString(read(file)).getAsJsonArray();
        KitGroupManager kgm = KitGroupManager.get();

        for (JsonElement el : arr) {
            JsonObject gObj = el.getAsJsonObject();
            KitGroup group = new KitGroup(uuid(gObj, "id"), gObj.get("name").getAsString());

            JsonArray kits = gObj.getAsJsonArray("kits");
            for (JsonElement ke : kits) {
                JsonObject kObj = ke.getAsJsonObject();
                Kit kit = new Kit(uuid(kObj, "id"), kObj.get("name").getAsString());

                JsonArray cells = kObj.getAsJsonArray("cells");
                for (JsonElement ce : cells) {
                    JsonObject cObj = ce.getAsJsonObject();
                    KitCell cell = new KitCell(uuid(cObj, "id"), cObj.get("name").getAsString());

                    JsonArray objects = cObj.getAsJsonArray("objects");
                    for (JsonElement oe : objects) {
                        JsonObject oObj = oe.getAsJsonObject();
                        List<ItemStack> items = new ArrayList<>();
                        JsonArray jItems = oObj.getAsJsonArray("items");
                        for (JsonElement ie : jItems) {
                            String snbt = ie.getAsString();
                            // An empty string is the marker for an empty slot and becomes
                            // ItemStack.EMPTY.
                            if (snbt.isEmpty()) {
                                items.add(ItemStack.EMPTY);
                            } else {
                                try {
                                    // A stack that fails to parse is logged and replaced with
                                    // ItemStack.EMPTY rather than dropped, so the item count and
                                    // slot positions stay as saved.
                                    CompoundTag tag = TagParser.parseTag(snbt);
                                    items.add(ItemStack.parseOptional(server.registryAccess(), tag));
                                } catch (Exception ex) {
                                    ExampleMod.LOGGER.warn("[ModDataManager] Failed to parse item: {}", snbt, ex);
                                    items.add(ItemStack.EMPTY);
                                }
                            }
                        }
                        // The object is built after its items are parsed and appended to the list
                        // that getObjects returns, which keeps the saved order.
                        cell.getObjects().add(new KitObject(
                            uuid(oObj, "id"),
                            oObj.get("name").getAsString(),
                            oObj.get("description").getAsString(),
                            items
                        ));
                    }
                    // Cells and kits are attached the same way, by appending to the lists the
                    // parent returns, so each parent is complete before it is registered with the
                    // manager.
                    kit.getCells().add(cell);
                }
                group.getKits().add(kit);
            }
            kgm.register(group);
        }
    }

    // =========================================================================
    //  MATCH CYCLES
    // =========================================================================

    private static void saveCycles(Path dir) throws IOException {
        // For each cell, pointId and matchId are written only when set, while the remaining cell
        // fields are always written whatever the cell type.
        JsonArray arr = new JsonArray();
        for (MatchCycle cycle : CycleManager.get().getCycles()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", cycle.getId().toString());
            obj.addProperty("name", cycle.getName());
            // loadCycles treats minPlayerCount as optional, so this field may be missing from
            // files that do not yet contain it.
            obj.addProperty("minPlayerCount", cycle.getMinPlayerCount());

            JsonArray cells = new JsonArray();
            for (CycleCell cell : cycle.getCells()) {
                JsonObject c = new JsonObject();
                c.addProperty("id", cell.getId().toString());
                // The type is stored by enum constant name; the loader maps a missing or
                // unrecognised name to TELEPORT.
                c.addProperty("type", cell.getType().name());
                if (cell.getPointId() != null) c.addProperty("pointId", cell.getPointId().toString());
                if (cell.getMatchId() != null) c.addProperty("matchId", cell.getMatchId().toString());
                c.addProperty("command", cell.getCommand());
                c.addProperty("gotoStepIndex", cell.getGotoStepIndex());
                c.addProperty("gotoMaxTimes", cell.getGotoMaxTimes());
                c.addProperty("schematicName", cell.getSchematicName());
                c.addProperty("pasteX", cell.getPasteX());
                c.addProperty("pasteY", cell.getPasteY());
                c.addProperty("pasteZ", cell.getPasteZ());
                c.addProperty("waitSeconds", cell.getWaitSeconds());
                cells.add(c);
            }
            obj.add("cells", cells);
            arr.add(obj);
        }
        write(dir.resolve("cycles.json"), arr);
    }

    private static void loadCycles(Path dir) throws IOException {
        Path file = dir.resolve("cycles.json");
        if (!Files.exists(file)) return;
        // Unlike the other loaders, this one treats every cell field except id as optional, so a
        // partial cell still loads.
        JsonArray arr = JsonParser.parseString(read(file)).getAsJsonArray();
        CycleManager mgr = CycleManager.get();

        for (JsonElement el : arr) {
            JsonObject obj = el.getAsJsonObject();
            MatchCycle cycle = new MatchCycle(
                uuid(obj, "id"), obj.get("name").getAsString());
            // A missing minPlayerCount leaves the value set by the MatchCycle constructor.
            if (obj.has("minPlayerCount")) cycle.setMinPlayerCount(obj.get("minPlayerCount").getAsInt());

            JsonArray cells = obj.getAsJsonArray("cells");
            if (cells != null) for (JsonElement ce : cells) {
                JsonObject c = ce.getAsJsonObject();
                CycleCellType type;
                // A missing or unknown type does not fail. A missing key makes get return null and
                // the call throw, and an unknown name makes valueOf throw; both cases fall back to
                // TELEPORT. For example, "type": "FOO" loads as a TELEPORT cell.
                try { type = CycleCellType.valueOf(c.get("type").getAsString()); }
                catch (Exception e) { type = CycleCellType.TELEPORT; }
                CycleCell cell = new CycleCell(uuid(c, "id"), type);
                // A malformed pointId or matchId is ignored and the field stays unset; the cell
                // itself still loads.
                if (c.has("pointId"))    try { cell.setPointId(UUID.fromString(c.get("pointId").getAsString())); } catch (Exception ignored) {}
                if (c.has("matchId"))    try { cell.setMatchId(UUID.fromString(c.get("matchId").getAsString())); } catch (Exception ignored) {}
                // Each remaining field is applied only when its key exists, so absent keys keep
                // the CycleCell defaults.
                if (c.has("command"))        cell.setCommand(c.get("command").getAsString());
                if (c.has("gotoStepIndex"))  cell.setGotoStepIndex(c.get("gotoStepIndex").getAsInt());
                if (c.has("gotoMaxTimes"))   cell.setGotoMaxTimes(c.get("gotoMaxTimes").getAsInt());
                if (c.has("schematicName"))  cell.setSchematicName(c.get("schematicName").getAsString());
                if (c.has("pasteX")) cell.setPasteX(c.get("pasteX").getAsInt());
                if (c.has("pasteY")) cell.setPasteY(c.get("pasteY").getAsInt());
                if (c.has("pasteZ")) cell.setPasteZ(c.get("pasteZ").getAsInt());
                if (c.has("waitSeconds")) cell.setWaitSeconds(c.get("waitSeconds").getAsInt());
                cycle.getCells().add(cell);
            }
            mgr.register(cycle);
        }
    }

    // =========================================================================
    //  SHOPS
    // =========================================================================

    private static void saveShops(Path dir, MinecraftServer server) throws IOException {
        // The tree is shop, then tab, then item. Each item stores its scalar fields, its stack as
        // NBT text (an empty string for an empty stack), a list of allowed kit UUIDs and an
        // optional flag UUID.
        JsonArray arr = new JsonArray();
        for (Shop shop : ShopManager.get().getShops()) {
            JsonObject sObj = new JsonObject();
            sObj.addProperty("id", shop.getId().toString());
            sObj.addProperty("name", shop.getName());
            JsonArray tabs = new JsonArray();
            for (ShopTab tab : shop.getTabs()) {
                JsonObject tObj = new JsonObject();
                tObj.addProperty("id", tab.getId().toString());
                tObj.addProperty("name", tab.getName());
                JsonArray items = new JsonArray();
                for (ShopItem item : tab.getItems()) {
                    JsonObject iObj = new JsonObject();
                    iObj.addProperty("id", item.getId().toString());
                    iObj.addProperty("name", item.getName());
                    iObj.addProperty("price", item.getPrice());
                    iObj.addProperty("description", item.getDescription());
                    iObj.addProperty("quantity", item.getQuantity());
                    if (item.getItem().isEmpty()) {
                        iObj.addProperty("item", "");
                    } else {
                        Tag tag = item.getItem().save(server.registryAccess());
                        iObj.addProperty("item", tag.toString());
                    }
                    JsonArray kitIds = new JsonArray();
                    // An item with no allowed kits still gets an empty array, which the loader
                    // reads back as an empty list.
                    item.getAllowedKitIds().forEach(id -> kitIds.add(id.toString()));
                    iObj.add("allowedKitIds", kitIds);
                    // requiredFlagId is left out when null, and loadShops then leaves it null.
                    if (item.getRequiredFlagId() != null)
                        iObj.addProperty("requiredFlagId", item.getRequiredFlagId().toString());
                    items.add(iObj);
                }
                tObj.add("items", items);
                tabs.add(tObj);
            }
            sObj.add("tabs", tabs);
            arr.add(sObj);
        }
        write(dir.resolve("shops.json"), arr);
    }

    private static void loadShops(Path dir, MinecraftServer server) throws IOException {
        Path file = dir.resolve("shops.json");
        if (!Files.exists(file)) return;
        JsonArray arr = JsonParser.parseString(read(file)).getAsJsonArray();
        ShopManager mgr = ShopManager.get();
        for (JsonElement el : arr) {
            JsonObject sObj = el.getAsJsonObject();
            // The shop and each tab are created with fresh empty lists and filled through their
            // getters, the same pattern loadKitGroups uses.
            Shop shop = new Shop(uuid(sObj, "id"), sObj.get("name").getAsString(), new ArrayList<>());
            // The tabs and items arrays are required here; a missing one makes getAsJsonArray
            // return null and the for-each loop throw.
            for (JsonElement te : sObj.getAsJsonArray("tabs")) {
                JsonObject tObj = te.getAsJsonObject();
                ShopTab tab = new ShopTab(uuid(tObj, "id"), tObj.get("name").getAsString(), new ArrayList<>());
                for (JsonElement ie : tObj.getAsJsonArray("items")) {
                    JsonObject iObj = ie.getAsJsonObject();
                    // The item key is required even for an empty stack, because saveShops always
                    // writes it, as an empty string when there is no stack.
                    String snbt = iObj.get("item").getAsString();
                    ItemStack stack;
                    if (snbt.isEmpty()) {
                        stack = ItemStack.EMPTY;
                    } else {
                        try {
                            CompoundTag tag = TagParser.parseTag(snbt);
                            // If parsing fails, the shop item is still created with an empty
                            // stack, so its price, name and other fields are kept.
                            stack = ItemStack.parseOptional(server.registryAccess(), tag);
                        } catch (Exception ex) {
                            ExampleMod.LOGGER.warn("[ModDataManager] Failed to parse shop item: {}", snbt, ex);
                            stack = ItemStack.EMPTY;
                        }
                    }
                    List<UUID> allowedKitIds = new ArrayList<>();
                    // allowedKitIds is optional, and malformed entries are skipped one by one. For
                    // example, ["<valid uuid>", "bad"] yields a list with one UUID.
                    JsonArray kitIds = iObj.getAsJsonArray("allowedKitIds");
                    if (kitIds != null) {
                        for (JsonElement ke : kitIds) {
                            try { allowedKitIds.add(UUID.fromString(ke.getAsString())); } catch (Exception ignored) {}
                        }
                    }
                    UUID requiredFlagId = null;
                    // A missing or malformed requiredFlagId leaves the value null; only a
                    // well-formed UUID is kept.
                    if (iObj.has("requiredFlagId")) {
                        try { requiredFlagId = UUID.fromString(iObj.get("requiredFlagId").getAsString()); } catch (Exception ignored) {}
                    }
                    // The id, name, price, description and quantity are required; a missing key
                    // throws and stops this shop and the rest of the file.
                    ShopItem shopItem = new ShopItem(
                        uuid(iObj, "id"),
                        iObj.get("name").getAsString(),
                        iObj.get("price").getAsInt(),
                        iObj.get("description").getAsString(),
                        stack,
                        iObj.get("quantity").getAsInt(),
                        allowedKitIds,
                        requiredFlagId
                    );
                    tab.getItems().add(shopItem);
                }
                shop.getTabs().add(tab);
            }
            mgr.register(shop);
        }
    }

    // =========================================================================
    //  UTIL
    // =========================================================================

    private static Path dir(MinecraftServer server) {
        // getWorldPath places the folder inside the current world's save folder, so each world
        // keeps its own set of files.
        Path dir = server.getWorldPath(DATA_DIR);
        // A failure to create the folder is ignored here; the later write or read then fails with
        // its own IOException.
        try { Files.createDirectories(dir); } catch (IOException ignored) {}
        return dir;
    }

    private static void write(Path file, JsonElement json) throws IOException {
        // Files.newOutputStream with no options creates the file or truncates an existing one, and
        // try-with-resources flushes and closes the writer even if serialisation throws.
        try (Writer w = new OutputStreamWriter(Files.newOutputStream(file), StandardCharsets.UTF_8)) {
            GSON.toJson(json, w);
        }
    }

    private static String read(Path file) throws IOException {
        // The whole file is read into memory and decoded as UTF-8, matching the encoding used by
        // write.
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static UUID uuid(JsonObject obj, String key) {
        // This throws NullPointerException if the key is missing and IllegalArgumentException if
        // the value is not a valid UUID. No loader catches these for id fields, so a bad id stops
        // the rest of that file.
        return UUID.fromString(obj.get(key).getAsString());
    }
}
