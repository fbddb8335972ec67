/*
 * Registers this mod's content with NeoForge at load time and wires its listeners. Deferred
 * registers are declared for blocks, items, block entity types and creative tabs, then filled with
 * the controller item, the flag block, its item and block entity type, and a tab that lists both
 * items. The constructor, run once by the loader, attaches setup, packet and client listeners to
 * the mod bus. It turns on the Superb Warfare integration only when that mod is loaded, binds each
 * register to the bus, subscribes itself to the game bus and registers the common config.
 */
package com.example.examplemod;

import com.example.examplemod.client.ClientEventHandler;
import com.example.examplemod.flag.FlagBlock;
import com.example.examplemod.flag.FlagBlockEntity;
import com.example.examplemod.integration.SuperbWarfareIntegration;
import com.example.examplemod.item.MMControllerItem;
import com.example.examplemod.network.PacketHandler;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

// The value here should match an entry in the META-INF/neoforge.mods.toml file
@Mod(ExampleMod.MODID)
public class ExampleMod {
    public static final String MODID = "examplemod";
    public static final Logger LOGGER = LogUtils.getLogger();

    // ── Block / Item registries ────────────────────────────────────────────────
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items  ITEMS  = DeferredRegister.createItems(MODID);
    /**
     * Generic registers built from a registry key, for registries that have no typed helper such
     * as createBlocks or createItems.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    // ── MM controller item ─────────────────────────────────────────────────────
    public static final DeferredItem<Item> MM_CONTROLLER = ITEMS.register("mm_controller",
            MMControllerItem::new);

    // ── Flag block ─────────────────────────────────────────────────────────────
    public static final DeferredBlock<FlagBlock> FLAG_BLOCK =
            BLOCKS.register("flag_block", FlagBlock::new);

    /**
     * The supplier runs only when the item registry is filled, which happens after blocks, so
     * FLAG_BLOCK.get() is already bound by then.
     */
    public static final DeferredItem<BlockItem> FLAG_BLOCK_ITEM =
            ITEMS.register("flag_block",
                    () -> new BlockItem(FLAG_BLOCK.get(), new Item.Properties()));

    /**
     * The type is valid only on FLAG_BLOCK, and build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<FlagBlockEntity>> FLAG_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("flag_block_entity",
                    () -> BlockEntityType.Builder.of(FlagBlockEntity::new, FLAG_BLOCK.get())
                            .build(null));

    // ── Creative tab ───────────────────────────────────────────────────────────
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab>
            MM_TAB = CREATIVE_MODE_TABS.register("mm_tab",
            () -> CreativeModeTab.builder()
                    .title(Component.literal("MM"))
                    .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                    .icon(() -> MM_CONTROLLER.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // Entries appear in the tab in the order they are accepted here.
                        output.accept(MM_CONTROLLER.get());
                        output.accept(FLAG_BLOCK_ITEM.get());
                    }).build());

    /**
     * The loader calls this constructor with the mod-specific event bus and container.
     */
    public ExampleMod(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        // addListener works out which event each method reference handles from that method's
        // single parameter type.
        modEventBus.addListener(PacketHandler::register);

        // Register key-mapping handler
        modEventBus.addListener(ClientEventHandler::onRegisterKeyMappings);
        modEventBus.addListener(ClientEventHandler::onRegisterRenderers);

        // Register gun/projectile integration if Superb Warfare is present
        if (ModList.get().isLoaded("superbwarfare")) {
            LOGGER.info("[MatchMaking] Superb Warfare detected – gun shoot integration enabled.");
            // This is reached only when "superbwarfare" is in the mod list, so its classes are
            // touched only when that mod is present.
            SuperbWarfareIntegration.register();
        } else {
            LOGGER.info("[MatchMaking] Superb Warfare not found – only bow/crossbow tracking active.");
        }

        // Each register must be attached to the mod bus before registration events fire, which
        // happens after construction; without this, holders such as MM_CONTROLLER never bind and
        // their get() calls fail.
        ModSounds.register(modEventBus);
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);

        // Scans this instance for @SubscribeEvent methods, which here means onServerStarting, and
        // places them on the game bus rather than the mod bus.
        NeoForge.EVENT_BUS.register(this);

        // Uses Config.SPEC as the COMMON config, which loads on both client and server.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("[MatchMaking] Common setup complete.");
    }

    /**
     * Runs on the game bus as the server starts, and only logs.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("[MatchMaking] Server starting.");
    }
}
