// Stand-in of Forge's ItemHandlerHelper (host of the mod): gives an item to a player.
package net.minecraftforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Puts the stack in the player's inventory; a full inventory would drop it in the world. */
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        if (!stack.m_41619_()) {
            // Unlike Forge, nothing left over is dropped.
            player.m_150109_().m_36054_(stack);
        }
    }
}
