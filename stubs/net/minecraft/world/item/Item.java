// Stand-in of Minecraft's Item (host of the mod): the default name, animation and use.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    public Item(Properties properties) {
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    /** getUseAnimation */
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    /** getName */
    public Component m_7626_(ItemStack stack) {
        // Keeps the colon, as in "item.ns:path", where Minecraft gives "item.ns.path".
        return Component.m_237115_("item." + ForgeRegistries.ITEMS.getKey(this));
    }

    /** use */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Food is not eaten here, unlike Minecraft.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public static class Properties {
    }
}
