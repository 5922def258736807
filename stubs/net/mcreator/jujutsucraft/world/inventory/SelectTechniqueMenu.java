// Stand-in of JujutsuCraft's technique-selection menu (host of the mod).
package net.mcreator.jujutsucraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class SelectTechniqueMenu extends AbstractContainerMenu {
    public final Level world;
    public final Player entity;
    public int x;
    public int y;
    public int z;

    public SelectTechniqueMenu(int id, Inventory inventory) {
        super(id);
        this.entity = inventory.f_35978_;
        this.world = entity.m_9236_();
        this.x = (int) entity.m_20185_();
        this.y = (int) entity.m_20186_();
        this.z = (int) entity.m_20189_();
    }
}
