package com.example.examplemod.item;

import com.example.examplemod.network.s2c.S2CMatchMenuData;
import com.example.examplemod.network.s2c.S2COpenPointGui;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Primary use against a block opens the point GUI for the clicked
 * position. Sneak + use sends the match menu data.
 */
public class MMControllerItem extends Item {

    public MMControllerItem() {
        super(new Item.Properties().stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // Only the server sends packets. The client returns SUCCESS and does nothing else, so the
        // ServerPlayer casts below run only on the server side.
        if (ctx.getLevel().isClientSide) return InteractionResult.SUCCESS;

        if (ctx.isSecondaryUseActive()) {
            // Sneak + RMB → match menu.
            PacketDistributor.sendToPlayer((ServerPlayer) ctx.getPlayer(),
                    S2CMatchMenuData.build());
        } else {
            // Plain RMB on any block → point GUI for the clicked block.
            PacketDistributor.sendToPlayer((ServerPlayer) ctx.getPlayer(),
                    new S2COpenPointGui(ctx.getClickedPos()));
        }
        // On the server the use is reported as CONSUME after the packet has been sent.
        return InteractionResult.CONSUME;
    }
}
