// Stand-in for the game that loads examplemod: an integrated server and one client in one process, driven by console lines.
package net.minecraft.client.main;

import com.atsuishio.superbwarfare.api.event.ShootEvent;
import com.example.examplemod.ExampleMod;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Drives an integrated server and one client in one process from console lines, where Minecraft's
 * Main launches the client from program arguments; the constructor loads the mod once per JVM and
 * starts the server, execute maps each line onto players, blocks, input, the open screen or a
 * server command, and stop logs every player out and saves the block entities.
 */
public class Main {
    private static ModContainer container;
    private static EntityRenderersEvent.RegisterRenderers renderers;

    private final Path world;
    private final PrintStream out;
    private final MinecraftServer server;
    private final Minecraft mc = Minecraft.getInstance();
    private final Map<String, ServerPlayer> offline = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Main game = new Main(Path.of(args.length > 0 ? args[0] : "run/world"), System.out);
        game.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads the mod (once per JVM) and starts the server on the world folder. */
    public Main(Path world, PrintStream out) throws Exception {
        this.world = world;
        this.out = out;
        loadMod();
        Path configDir = world.toAbsolutePath().getParent().resolve("config");
        for (var config : container.getConfigs().entrySet())
            ((ModConfigSpec) config.getValue()).load(configDir.resolve(config.getKey()));
        server = new MinecraftServer(world, out::println);
        PacketDistributor.server = server;
        mc.reset();
        mc.level = new ClientLevel(server.overworld());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        server.overworld().load(world.resolve("block_entities.snbt"));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** What FML does: the mod's constructor, its mod-bus events, and the @EventBusSubscriber classes on the game bus. */
    private static synchronized void loadMod() throws Exception {
        if (container != null) return;
        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer(ExampleMod.MODID);
        ModList.get().add("superbwarfare"); // Superb Warfare is installed beside the mod (its ShootEvent stand-in)
        new ExampleMod(modBus, container);
        // Only these five registries get a RegisterEvent, where the game posts one for every
        // registry.
        for (var key : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.SOUND_EVENT, Registries.CREATIVE_MODE_TAB))
            modBus.post(new RegisterEvent(key));
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        Path classes = Path.of(ExampleMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(classes.resolve("com/example/examplemod"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, Main.class.getClassLoader());
                // Each class carrying @EventBusSubscriber goes on the game bus whatever bus or
                // side its annotation names, which FML takes into account.
                if (type.isAnnotationPresent(EventBusSubscriber.class)) NeoForge.EVENT_BUS.register(type);
            }
        }
    }

    /** Console lines until "stop" or the end of input, then the server stops. */
    public void run(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("stop")) break;
            try {
                execute(line);
            } catch (Exception e) {
                out.println("! " + e);
            }
        }
        stop();
    }

    public void stop() throws IOException {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) quit(p);
        server.overworld().save(world.resolve("block_entities.snbt"));
        mc.reset();
        PacketDistributor.server = null;
    }

    public MinecraftServer server() { return server; }

    public void execute(String line) throws Exception {
        String[] a = line.split(" ");
        switch (a[0]) {
            case "join" -> join(a[1], a.length > 2 && a[2].equals("op"));
            case "quit" -> quit(player(a[1]));
            case "client" -> play(player(a[1]));
            case "as" -> player(a[1]).server.getCommands().performPrefixedCommand(player(a[1]).createCommandSourceStack(), rest(line, 2));
            case "tp" -> player(a[1]).teleportTo(server.overworld(), d(a[2]), d(a[3]), d(a[4]), 0, 0);
            case "hold" -> player(a[1]).getInventory().setItem(player(a[1]).getInventory().selected,
                    new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[2])), a.length > 3 ? Integer.parseInt(a[3]) : 1));
            case "inv" -> { // the player's non-empty slots: 0-35 main, 36-39 armour, 40 offhand
                for (int i = 0; i < 41; i++)
                    if (!player(a[1]).getInventory().getItem(i).isEmpty()) out.println("inv " + a[1] + " " + i + ": " + player(a[1]).getInventory().getItem(i));
            }
            case "place" -> place(pos(a, 1));
            case "use" -> use(pos(a, 1), a.length > 4 && a[4].equals("sneak"));
            case "break" -> breakBlock(pos(a, 1));
            case "explode" -> explode(pos(a, 1), Integer.parseInt(a[4]));
            case "hurt" -> hurt(player(a[1]), Float.parseFloat(a[2]), a.length > 3 ? player(a[3]) : null);
            case "respawn" -> respawn(player(a[1]));
            case "shoot" -> NeoForge.EVENT_BUS.post(new ArrowLooseEvent(player(a[1]), 20));
            case "gun" -> NeoForge.EVENT_BUS.post(new ShootEvent.Post(player(a[1])));
            case "key" -> key(a[1]);
            case "click" -> click(d(a[1]), d(a[2]), a.length > 3 && a[3].equals("double"));
            case "scroll" -> screen().mouseScrolled(d(a[1]), d(a[2]), 0, d(a[3]));
            case "type" -> rest(line, 1).chars().forEach(c -> screen().charTyped((char) c, 0));
            case "look" -> look();
            case "pos" -> out.println(a[1] + " @ " + player(a[1]).getX() + " " + player(a[1]).getY() + " " + player(a[1]).getZ());
            case "wait" -> {
                for (int t = (int) (d(a[1]) * 20); t > 0; t--) {
                    server.tickServer();
                    if (mc.screen != null) mc.screen.tick();
                }
            }
            default -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
        }
        PacketDistributor.flush();
    }

    // ── players ────────────────────────────────────────────────────────────────

    private void join(String name, boolean op) {
        ServerPlayer p = offline.remove(name);
        if (p == null) {
            p = new ServerPlayer(server, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name, op ? 2 : 0);
            // A new player starts at 0.5, 64, 0.5 rather than at the world spawn, and a returning
            // player reuses the kept object and its last position.
            p.teleportTo(server.overworld(), 0.5, 64, 0.5, 0, 0);
        }
        server.getPlayerList().getPlayers().add(p);
        if (mc.player == null) play(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private void quit(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.getPlayerList().getPlayers().remove(p);
        offline.put(p.getName().getString(), p);
        if (mc.player != null && mc.player.getUUID().equals(p.getUUID())) {
            mc.setScreen(null);
            mc.player = null;
        }
    }

    private void play(ServerPlayer p) {
        mc.setScreen(null);
        mc.player = new LocalPlayer(mc.level, p);
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private ServerPlayer clientPlayer() {
        if (mc.player == null) throw new IllegalStateException("no client player");
        return server.getPlayerList().getPlayer(mc.player.getUUID());
    }

    private void hurt(ServerPlayer victim, float amount, ServerPlayer attacker) {
        DamageSource source = new DamageSource(attacker, attacker);
        if (cancelled(new LivingIncomingDamageEvent(victim, source)) || !victim.isAlive()) return;
        // The amount is taken as given, without the armour and effect reductions the game applies.
        victim.setHealth(victim.getHealth() - amount);
        if (victim.isAlive() || cancelled(new LivingDeathEvent(victim, source))) return;
        // On death the inventory is cleared rather than dropped as items into the world.
        if (!cancelled(new LivingDropsEvent(victim))) victim.getInventory().clearContent();
    }

    private void respawn(ServerPlayer p) {
        p.setHealth(p.getMaxHealth());
        // The same player object is healed and moved to a fixed spot, where the game builds a new
        // player at a bed or the world spawn.
        p.teleportTo(server.overworld(), 0.5, 64, 0.5, 0, 0);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
    }

    private static boolean cancelled(Event event) {
        return NeoForge.EVENT_BUS.post(event) instanceof ICancellableEvent c && c.isCanceled();
    }

    // ── blocks ────────────────────────────────────────────────────────────────

    private void place(BlockPos pos) {
        ServerPlayer p = clientPlayer();
        if (!(p.getMainHandItem().getItem() instanceof BlockItem item)) throw new IllegalStateException("not holding a block");
        // The block's default state is set with no placement event and no item used up, unlike a
        // player placing a block in the game.
        server.overworld().setBlockAndUpdate(pos, item.getBlock().defaultBlockState());
    }

    private void use(BlockPos pos, boolean sneak) {
        ServerPlayer p = clientPlayer();
        ServerLevel level = server.overworld();
        ItemStack held = p.getMainHandItem();
        if (!sneak || held.isEmpty()) {
            BlockState state = level.getBlockState(pos);
            InteractionResult r = state.getBlock().use(state, level, pos, p, new BlockHitResult(pos));
            if (r == InteractionResult.SUCCESS || r == InteractionResult.CONSUME) return;
        }
        if (!held.isEmpty()) held.getItem().useOn(new UseOnContext(level, p, pos, sneak));
    }

    private void breakBlock(BlockPos pos) {
        ServerLevel level = server.overworld();
        // The block is removed with nothing dropped, where a player's break in the game drops the
        // block's items.
        if (!cancelled(new BlockEvent.BreakEvent(pos, level.getBlockState(pos), clientPlayer()))) level.removeBlock(pos);
    }

    private void explode(BlockPos c, int r) {
        ServerLevel level = server.overworld();
        List<BlockPos> hit = new ArrayList<>();
        for (int x = -r; x <= r; x++)
            for (int y = -r; y <= r; y++)
                for (int z = -r; z <= r; z++) {
                    BlockPos pos = new BlockPos(c.getX() + x, c.getY() + y, c.getZ() + z);
                    // Every non-air block inside the sphere of radius r is hit, without the game's
                    // ray casting and blast resistance.
                    if (x * x + y * y + z * z <= r * r && !level.getBlockState(pos).getBlock().equals(net.minecraft.world.level.block.Blocks.AIR))
                        hit.add(pos);
                }
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, hit));
        hit.forEach(level::removeBlock);
    }

    // ── client ────────────────────────────────────────────────────────────────

    private Screen screen() {
        if (mc.screen == null) throw new IllegalStateException("no screen open");
        return mc.screen;
    }

    private void key(String name) {
        int code = switch (name) {
            case "ENTER" -> 257;
            case "ESC" -> 256;
            case "BACKSPACE" -> 259;
            case "TAB" -> 258;
            case "UP" -> 265;
            case "DOWN" -> 264;
            default -> Character.toUpperCase(name.charAt(0));
        };
        if (mc.screen != null) {
            mc.screen.keyPressed(code, 0, 0);
        } else {
            KeyMapping.click(code);
            NeoForge.EVENT_BUS.post(new InputEvent.Key(code));
        }
    }

    private void click(double x, double y, boolean twice) {
        for (int i = twice ? 2 : 1; i > 0 && mc.screen != null; i--) {
            Screen s = mc.screen;
            s.render(new GuiGraphics(), (int) x, (int) y, 0); // the frame drawn before the click, as the game draws every frame
            s.mouseClicked(x, y, 0);
            s.mouseReleased(x, y, 0);
            PacketDistributor.flush();
        }
    }

    /** Renders the world, the HUD and the open screen, and prints what was drawn. */
    private void look() {
        PoseStack pose = new PoseStack();
        Vec3 eye = mc.player == null ? new Vec3(0, 64, 0) : new Vec3(mc.player.getX(), mc.player.getY() + 1.62, mc.player.getZ());
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, new Camera(eye)));
        for (BlockEntity be : List.copyOf(server.overworld().blockEntities().values())) {
            BlockEntityRenderer<BlockEntity> r = renderers.create(be.getType());
            if (r != null) r.render(be, 0, pose, mc.renderBuffers().bufferSource(), 0xF000F0, 0);
        }
        GuiGraphics hud = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud));
        hud.texts().forEach(t -> out.println("hud " + t));
        if (mc.screen == null) return;
        GuiGraphics g = new GuiGraphics();
        mc.screen.render(g, 0, 0, 0);
        out.println("screen " + mc.screen.getClass().getSimpleName());
        g.texts().forEach(t -> out.println("  " + t));
        for (AbstractWidget w : mc.screen.widgets()) {
            if (!w.visible) continue;
            String text = w instanceof EditBox e ? "[" + e.getValue() + "]" : w.getMessage().getString();
            out.println("  " + (w instanceof Button ? "button " : "field ") + text + " @" + w.getX() + "," + w.getY()
                    + " " + w.getWidth() + "x" + w.getHeight() + (w.active ? "" : " (inactive)"));
        }
    }

    private static String rest(String line, int words) { return line.split(" ", words + 1).length > words ? line.split(" ", words + 1)[words] : ""; }

    private static double d(String s) { return Double.parseDouble(s); }

    private static BlockPos pos(String[] a, int i) { return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2])); }
}
