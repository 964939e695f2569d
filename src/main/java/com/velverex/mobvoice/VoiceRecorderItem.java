/*
 * Defines a recorder item that opens the client recording screen for a living non-player entity.
 * The screen opens either when the item is used directly on such a mob or, when used in the air,
 * when the 8.0 hit test finds one. Both paths act only when the level's f_46443_ flag is set, and
 * player targets are always refused.
 */
package com.velverex.mobvoice;

import com.velverex.mobvoice.client.MobVoiceClient;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class VoiceRecorderItem extends Item {
    public VoiceRecorderItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The screen opens only in the branch where f_46443_ is set; otherwise a non-player target
        // returns CONSUME.
        if (player.m_9236_().f_46443_ && !(target instanceof Player)) {
            openClientScreen(target);
            return InteractionResult.SUCCESS;
        }
        // Players return PASS, so other handling of the interaction can go on.
        return target instanceof Player ? InteractionResult.PASS : InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_ && player.m_19907_(8.0D, 0.0F, false).m_6662_() == HitResult.Type.ENTITY) {
            // The cast is only reached after the same call, with the same arguments, reported an
            // ENTITY hit.
            EntityHitResult hit = (EntityHitResult) player.m_19907_(8.0D, 0.0F, false);
            if (hit.m_82443_() instanceof LivingEntity living && !(living instanceof Player)) {
                openClientScreen(living);
                return InteractionResultHolder.m_19090_(stack);
            }
        }
        // Returning m_19098_ when nothing valid is hit lets the use pass through unchanged.
        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * Marked OnlyIn(Dist.CLIENT) and called only from branches guarded by f_46443_, the only place
     * MobVoiceClient is referenced.
     */
    @OnlyIn(Dist.CLIENT)
    private static void openClientScreen(LivingEntity target) {
        MobVoiceClient.openRecorder(target);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.mobvoice.voice_recorder").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
