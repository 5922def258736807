// Stand-in of Minecraft's player Inventory (host of the mod): 36 slots, one of them selected.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** player */
    public final Player f_35978_;
    /** items */
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    /** selected */
    public int f_35977_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** getSelected */
    public ItemStack m_36056_() {
        // Any index is read, where Minecraft gives empty outside the hotbar.
        return f_35974_.get(f_35977_);
    }

    /** setItem */
    public void m_6836_(int slot, ItemStack stack) {
        f_35974_.set(slot, stack);
    }

    /** add: into the first empty slot; false when the inventory is full */
    public boolean m_36054_(ItemStack stack) {
        // Never merges into existing stacks, unlike Minecraft.
        for (int slot = 0; slot < f_35974_.size(); slot++) {
            if (f_35974_.get(slot).m_41619_()) {
                f_35974_.set(slot, stack);
                return true;
            }
        }
        return false;
    }
}
