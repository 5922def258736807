// Stand-in of Minecraft's AbstractContainerMenu (host of the mod): a menu opened by a player.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /** containerId */
    public final int f_38840_;

    protected AbstractContainerMenu(int containerId) {
        this.f_38840_ = containerId;
    }
}
