/*
 * Consumable item whose tag names an extracted spirit and a technique id. On use it resolves that
 * name through GetoSpecialTechniqueRegistry, arms a one-cast extraction on the player through
 * GetoExtractionState, and consumes one item. The name component for the stack is built from the
 * same tag key, with a plain label when the stored name is blank.
 */
package com.example.examplemod.item;

import com.example.examplemod.geto.GetoExtractionState;
import com.example.examplemod.geto.GetoSpecialTechniqueRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class ExtractedTechniqueCursedSpiritBallItem extends Item {
    public ExtractedTechniqueCursedSpiritBallItem() {
        super(new Item.Properties());
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.EAT;
    }

    /**
     * A missing tag and a blank stored name both give the plain label without parentheses.
     */
    @Override
    public Component m_7626_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        String spiritName = tag == null ? "" : tag.m_128461_(GetoExtractionState.ITEM_SPIRIT_NAME_KEY);
        if (spiritName.isBlank()) {
            return Component.m_237113_("Extracted Technique");
        }
        return Component.m_237113_("Extracted Technique(" + spiritName + ")");
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // With no tag the name is empty and the id is 0, so use is rejected unless the registry
        // resolves an entry for the empty name.
        CompoundTag tag = stack.m_41783_();
        String spiritName = tag == null ? "" : tag.m_128461_(GetoExtractionState.ITEM_SPIRIT_NAME_KEY);
        double techniqueId = tag == null ? 0.0D : tag.m_128459_(GetoExtractionState.ITEM_TECHNIQUE_ID_KEY);
        // The strict lookup runs first and the loose one only when it finds nothing. A resolved
        // entry overrides both the stored name and the stored id.
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry resolved = GetoSpecialTechniqueRegistry.resolveUsableExtraction(spiritName);
        if (resolved == null) {
            resolved = GetoSpecialTechniqueRegistry.resolveUsableExtractionLoose(spiritName);
        }
        if (resolved != null) {
            spiritName = resolved.displayName();
            techniqueId = resolved.techniqueId();
        }
        // Rejects an id of zero or below, or a blank name. The message goes out only when m_5776_
        // is false, but the unchanged stack is returned on both sides.
        if (techniqueId <= 0.0D || spiritName.isBlank()) {
            if (!level.m_5776_()) {
                player.m_5661_(Component.m_237113_("This extraction is invalid."), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        // Arming, the confirmation message and consumption all happen only when m_5776_ is false;
        // GetoExtractionState decides whether this player may arm it.
        if (!level.m_5776_()) {
            if (!GetoExtractionState.canActivateExtraction(player)) {
                player.m_5661_(Component.m_237113_("Extraction can only be armed while using Geto."), true);
                return InteractionResultHolder.m_19100_(stack);
            }

            GetoExtractionState.activateExtraction(player, techniqueId, spiritName);
            player.m_5661_(Component.m_237113_("Extraction active: " + spiritName + " (one cast)")
                    .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
            // One item is consumed per successful arming unless m_150110_().f_35937_ is set.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
