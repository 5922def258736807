// Stand-in of JujutsuCraft's Geto summon procedure (host of the mod): takes one of the selected
// spirit out of the player's spirit storage, in place of spawning it, and ends the skill.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class GetoHappySetProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        String selected = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsucraftModVariables.PlayerVariables()).PlayerSelectCurseTechniqueName;
        CompoundTag data = entity.getPersistentData();
        for (int slot = 1; slot <= 10000; slot++) {
            if (data.m_128459_("geto_spirit_" + slot) != 0 && data.m_128461_("geto_spirit_name_" + slot).equals(selected)) {
                double left = data.m_128459_("geto_spirit_num_" + slot) - 1;
                if (left > 0) {
                    data.m_128347_("geto_spirit_num_" + slot, left);
                } else {
                    data.m_128473_("geto_spirit_" + slot);
                    data.m_128473_("geto_spirit_name_" + slot);
                    data.m_128473_("geto_spirit_num_" + slot);
                }
                break;
            }
        }
        data.m_128347_("skill", 0);
    }
}
