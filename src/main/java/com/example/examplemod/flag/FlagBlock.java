/*
 * Defines a thin marker post that players walk through and cannot mine. Its data lives in the
 * FlagBlockEntity created for each placed block, and the block itself holds no state. When a
 * player with permission level 2 right-clicks it on the server, the block reads that entity's
 * settings and the whole team list from TeamManager. It sends them to that player alone in one
 * S2COpenFlagGui packet, while the client side only reports success.
 */
package com.example.examplemod.flag;

import com.example.examplemod.network.s2c.S2COpenFlagGui;
import com.example.examplemod.team.TeamManager;
import com.mojang.serialization.MapCodec;

import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * FlagBlock — блок метки (флаг, спавн, ресурсы).
 *
 * ПКМ → S2COpenFlagGui (нужен уровень прав 2).
 */
public class FlagBlock extends BaseEntityBlock {

    /**
     * simpleCodec passes the block properties in, but the lambda ignores them and calls the
     * no-argument constructor, so every decoded instance gets the fixed properties set there.
     */
    public static final MapCodec<FlagBlock> CODEC = simpleCodec(p -> new FlagBlock());

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    public FlagBlock() {
        // Hardness -1 makes the block unbreakable by mining, and the very large blast resistance
        // keeps explosions from destroying it; noCollission lets entities pass through.
        super(BlockBehaviour.Properties.of()
                .noCollission()
                .noOcclusion()
                .strength(-1F, 3_600_000F)
                .lightLevel(s -> 0));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Box coordinates are in sixteenths of a block, giving a full-height 2x2 post centred in
        // the block that is used for the outline and for aiming at it.
        return Block.box(7, 0, 7, 9, 16, 9);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Together with noCollission this keeps the post from blocking movement, while getShape
        // still lets players target it.
        return Shapes.empty();
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // ENTITYBLOCK_ANIMATED stops the block's own model from being drawn, so its look in the
        // world depends on rendering tied to the block entity.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FlagBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client returns SUCCESS without checking permissions so the hand swings; the server
        // branch below decides what actually happens.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        // Players below permission level 2 get a red refusal message and FAIL, and no packet is
        // sent.
        if (!sp.hasPermissions(2)) {
            sp.sendSystemMessage(Component.literal("§cНет прав."));
            return InteractionResult.FAIL;
        }
        BlockEntity be = level.getBlockEntity(pos);
        // A missing block entity or one of another type yields PASS instead of a GUI.
        if (!(be instanceof FlagBlockEntity flag)) return InteractionResult.PASS;

        // The spawn team may be null, so it is wrapped in Optional before it goes into the packet.
        S2COpenFlagGui.FlagParams params = new S2COpenFlagGui.FlagParams(
                flag.getCaptureTimeTicks(),
                Optional.ofNullable(flag.getSpawnTeamId()),
                flag.getResourceBonus(),
                flag.getResourcePassiveRate()
        );

        var teamRefs = TeamManager.get().getAllTeams().stream()
                .map(t -> new S2COpenFlagGui.TeamRef(t.getId(), t.getName()))
                .collect(Collectors.toList());

        // The flag type is sent as its enum ordinal, so client and server must share the same
        // FlagType order.
        PacketDistributor.sendToPlayer(sp, new S2COpenFlagGui(
                pos, flag.getName(), flag.getRadius(), flag.getFlagType().ordinal(),
                params, teamRefs));
        return InteractionResult.CONSUME;
    }
}
