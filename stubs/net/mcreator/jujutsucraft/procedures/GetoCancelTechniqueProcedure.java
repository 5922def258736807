// Stand-in of JujutsuCraft's Geto cancel procedure (host of the mod): ends the current skill.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class GetoCancelTechniqueProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.m_128347_("skill", 0);
        data.m_128347_("cnt9", 0);
        data.m_128379_("PRESS_Z", false);
    }
}
