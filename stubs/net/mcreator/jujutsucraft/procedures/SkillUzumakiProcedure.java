// Stand-in of JujutsuCraft's Uzumaki procedure (host of the mod): charges (cnt9 up) while PRESS_Z is
// held; once it is released, every stored spirit goes into the attack and the skill ends.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SkillUzumakiProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity != null) {
            chargeOrRelease(entity.getPersistentData());
        }
    }

    static void chargeOrRelease(CompoundTag data) {
        if (data.m_128471_("PRESS_Z")) {
            data.m_128347_("cnt9", data.m_128459_("cnt9") + 1);
            return;
        }
        for (int slot = 1; slot <= 10000; slot++) {
            data.m_128473_("geto_spirit_" + slot);
            data.m_128473_("geto_spirit_name_" + slot);
            data.m_128473_("geto_spirit_num_" + slot);
        }
        data.m_128347_("skill", 0);
        data.m_128347_("cnt9", 0);
        data.m_128379_("uzumaki", false);
    }
}
