/*
 * Declares the mod's common configuration: team limits, glow outlines, flag capture and scoring,
 * resources, matches, HUD timer colours, and a few general keys. Every field is built in order
 * from one shared builder, and SPEC is built last from it. Other code reads the current values
 * through the public static fields, which NeoForge fills from the loaded config file.
 */
package com.example.examplemod;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

// Common config for teams, glow, flags, matches and HUD.
public class Config
{
    /**
     * Shared builder that every value below defines itself on. Each dotted key, such as
     * "team.maxSize", nests the value under a section of that name in the file.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // ── Team settings ─────────────────────────────────────────────────────────
    public static final ModConfigSpec.BooleanValue TEAM_ADMIN_ONLY_CREATE = BUILDER
            .comment("If true, only server operators (admins) can create teams")
            .define("team.adminOnlyCreate", false);

    /**
     * Default false, so any player may promote unless an operator turns this on.
     */
    public static final ModConfigSpec.BooleanValue TEAM_ADMIN_ONLY_PROMOTE = BUILDER
            .comment("If true, only server operators (admins) can promote players to Commander")
            .define("team.adminOnlyPromote", false);

    /**
     * Range is 0 to 256 with default 16. A 0 is allowed only because it is documented as meaning
     * no limit.
     */
    public static final ModConfigSpec.IntValue TEAM_MAX_SIZE = BUILDER
            .comment("Maximum number of members allowed in a single team (0 = unlimited)")
            .defineInRange("team.maxSize", 16, 0, 256);

    // ── Glow / activity settings ──────────────────────────────────────────────
    public static final ModConfigSpec.BooleanValue GLOW_GREEN_ENABLED = BUILDER
            .comment("Show green glow on team members (normal state)")
            .define("glow.greenEnabled", true);

    /**
     * Works independently of the green and red switches; each colour can be disabled on its own.
     */
    public static final ModConfigSpec.BooleanValue GLOW_ORANGE_ENABLED = BUILDER
            .comment("Show orange glow when a team member fires a weapon (bow or gun)")
            .define("glow.orangeEnabled", true);

    public static final ModConfigSpec.BooleanValue GLOW_RED_ENABLED = BUILDER
            .comment("Show red glow when a team member has low HP (below 3 hearts)")
            .define("glow.redEnabled", true);

    /**
     * Range 1 to 256 blocks with default 50.
     */
    public static final ModConfigSpec.IntValue GLOW_MAX_DISTANCE = BUILDER
            .comment("Maximum distance (in blocks) at which the glow outline is visible")
            .defineInRange("glow.maxDistance", 50, 1, 256);

    /**
     * Default 2000 ms is 2 seconds of orange glow after the last shot. The range is 0.1 to 10
     * seconds.
     */
    public static final ModConfigSpec.IntValue GLOW_SHOOT_DURATION_MS = BUILDER
            .comment("How long (milliseconds) the orange glow stays active after the last shot")
            .defineInRange("glow.shootDurationMs", 2000, 100, 10000);

    /**
     * Player health is counted in half-hearts, so 20 is a full ten-heart bar and the maximum 40
     * covers boosted health.
     */
    public static final ModConfigSpec.IntValue GLOW_LOW_HP_THRESHOLD = BUILDER
            .comment("HP threshold (half-hearts) below which red glow activates. Default 6 = 3 full hearts")
            .defineInRange("glow.lowHpThreshold", 6, 1, 40);

    // ── Flag / resource point settings ───────────────────────────────────────
    public static final ModConfigSpec.IntValue FLAG_SCORE_AMOUNT = BUILDER
            .comment("Points awarded to the owning team per FLAG_SCORE_INTERVAL ticks for CAPTURE_HOLD flags")
            .defineInRange("flag.scoreAmount", 5, 1, 1000);

    /**
     * Paired with FLAG_SCORE_AMOUNT: the defaults give 5 points every 100 ticks, which is 5 points
     * per 5 seconds, or 60 points per minute at 20 ticks per second.
     */
    public static final ModConfigSpec.IntValue FLAG_SCORE_INTERVAL = BUILDER
            .comment("Ticks between score awards for CAPTURE_HOLD flags (20 ticks = 1 second)")
            .defineInRange("flag.scoreInterval", 100, 20, 72000);

    /**
     * Default 100 ticks is 5 seconds for a single player at 100% speed. The speed bonus below
     * shortens this.
     */
    public static final ModConfigSpec.IntValue FLAG_CAPTURE_TICKS = BUILDER
            .comment("Ticks required to fully capture a flag (20 ticks = 1 second)")
            .defineInRange("flag.captureTicks", 100, 20, 72000);

    /**
     * Continuing the documented pattern with default 10, a 5th effective player adds 7 more,
     * giving 134%.
     */
    public static final ModConfigSpec.IntValue FLAG_CAPTURE_SPEED_BONUS = BUILDER
            .comment("Base capture speed bonus (%) for the 2nd effective player on a flag.\n"
                    + "Each additional player beyond the 2nd gives 1% less (diminishing returns).\n"
                    + "Example with default 10: 1 player=100%, 2=110%, 3=119%, 4=127%, ...\n"
                    + "Net advantage is used: if 3 attackers vs 2 defenders the effective count is 1 (100%).")
            .defineInRange("flag.captureSpeedBonusPercent", 10, 1, 50);

    /**
     * Only covers the empty case. An equal contest freezes progress whatever this switch says.
     */
    public static final ModConfigSpec.BooleanValue FLAG_DECAY_WHEN_EMPTY = BUILDER
            .comment("If true, capture progress decays when the zone is empty (no players inside).\n"
                    + "When the zone is CONTESTED (equal players from both teams) progress always freezes.")
            .define("flag.decayWhenEmpty", true);

    /**
     * With defaults (100 capture ticks, rate 1), a full bar drains in 100 ticks. At the maximum
     * rate of 20 it drains in 5 ticks.
     */
    public static final ModConfigSpec.IntValue FLAG_DECAY_RATE = BUILDER
            .comment("Ticks of capture progress lost per server tick when the zone is empty and decayWhenEmpty=true.\n"
                    + "Default 1 means decay is as fast as capture (same speed in reverse).")
            .defineInRange("flag.decayRate", 1, 1, 20);

    public static final ModConfigSpec.IntValue FLAG_RESOURCE_BONUS = BUILDER
            .comment("Default resource bonus awarded on first capture of a RESOURCE_POINT flag")
            .defineInRange("flag.resourceBonus", 50, 0, 10000);

    /**
     * Defaults give 5 resources every 200 ticks, so a held point yields 30 resources per minute.
     */
    public static final ModConfigSpec.IntValue FLAG_RESOURCE_PASSIVE_RATE = BUILDER
            .comment("Default resources awarded per passive interval while a RESOURCE_POINT flag is held")
            .defineInRange("flag.resourcePassiveRate", 5, 0, 1000);

    public static final ModConfigSpec.IntValue FLAG_RESOURCE_PASSIVE_INTERVAL = BUILDER
            .comment("Ticks between passive resource awards for RESOURCE_POINT flags (default 200 = 10 seconds)")
            .defineInRange("flag.resourcePassiveInterval", 200, 20, 72000);

    public static final ModConfigSpec.IntValue COMEBACK_RESOURCE_BONUS = BUILDER
            .comment("Extra resources awarded per interval to a team that owns zero non-spawn flags (comeback mechanic).\n"
                    + "Set to 0 to disable.")
            .defineInRange("comeback.resourceBonus", 10, 0, 10000);

    /**
     * Default 200 ticks is 10 seconds. At the default 10-resource bonus, a team with no non-spawn
     * flags gains 60 extra resources per minute.
     */
    public static final ModConfigSpec.IntValue COMEBACK_RESOURCE_INTERVAL = BUILDER
            .comment("Ticks between comeback resource awards (default 200 = 10 seconds)")
            .defineInRange("comeback.resourceInterval", 200, 20, 72000);

    // ── Match settings ────────────────────────────────────────────────────────

    public static final ModConfigSpec.IntValue KILL_SCORE_AMOUNT = BUILDER
            .comment("Points awarded for killing a player on the enemy team during a match")
            .defineInRange("match.killScoreAmount", 5, 1, 1000);

    /**
     * Range is 5 to 300 seconds, default 30.
     */
    public static final ModConfigSpec.IntValue LOBBY_WAIT_SECONDS = BUILDER
            .comment("How long (seconds) players wait in lobby before the match starts")
            .defineInRange("match.lobbyWaitSeconds", 30, 5, 300);

    /**
     * Default false blocks damage between teammates during a match.
     */
    public static final ModConfigSpec.BooleanValue MATCH_FRIENDLY_FIRE = BUILDER
            .comment("If true, players on the same team can damage each other during a match")
            .define("match.friendlyFire", false);

    /**
     * Range 2 to 60 seconds, default 8.
     */
    public static final ModConfigSpec.IntValue MATCH_RESULT_DISPLAY_SECONDS = BUILDER
            .comment("How long (seconds) the victory/defeat/draw overlay is displayed after a match ends")
            .defineInRange("match.resultDisplaySeconds", 8, 2, 60);

    // ── HUD settings ──────────────────────────────────────────────────────────

    public static final ModConfigSpec.IntValue HUD_TIMER_WARN_ORANGE_SECONDS = BUILDER
            .comment("Timer turns orange when remaining time drops below this value (seconds)")
            .defineInRange("hud.timerWarnOrangeSeconds", 60, 5, 600);

    /**
     * This range and the orange one are separate, so nothing here forces the red threshold below
     * the orange one. The defaults are 60 and 30.
     */
    public static final ModConfigSpec.IntValue HUD_TIMER_WARN_RED_SECONDS = BUILDER
            .comment("Timer turns red when remaining time drops below this value (seconds)")
            .defineInRange("hud.timerWarnRedSeconds", 30, 5, 600);

    /**
     * The general keys from here on have no section prefix and sit at the top level of the file.
     */
    public static final ModConfigSpec.BooleanValue LOG_DIRT_BLOCK = BUILDER
            .comment("Whether to log the dirt block on common setup")
            .define("logDirtBlock", false);

    /**
     * Accepts any non-negative int up to Integer.MAX_VALUE.
     */
    public static final ModConfigSpec.IntValue MAGIC_NUMBER = BUILDER
            .comment("A magic number")
            .defineInRange("magicNumber", 42, 0, Integer.MAX_VALUE);

    /**
     * Free text with no validator, so any string is stored as given.
     */
    public static final ModConfigSpec.ConfigValue<String> MAGIC_NUMBER_INTRODUCTION = BUILDER
            .comment("What you want the introduction message to be for the magic number")
            .define("magicNumberIntroduction", "The magic number is... ");

    // a list of strings that are treated as resource locations for items
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ITEM_STRINGS = BUILDER
            .comment("A list of items to log on common setup.")
            .defineListAllowEmpty("items", List.of("minecraft:iron_ingot"), () -> "", Config::validateItemName);

    /**
     * Built after every field because static initializers run top to bottom. Package-private, so
     * registration code in this package can hand it to the mod container.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
    
    /**
     * Validator for each entry of ITEM_STRINGS. It returns false for anything that is not a
     * String.
     */
    private static boolean validateItemName(final Object obj)
    {
        // A name without a namespace is parsed under "minecraft", so "iron_ingot" is checked as
        // "minecraft:iron_ingot".
        return obj instanceof String itemName && BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(itemName));
    }
}
