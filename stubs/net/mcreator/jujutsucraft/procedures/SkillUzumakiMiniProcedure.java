// Stand-in of JujutsuCraft's mini Uzumaki procedure (host of the mod): charges and fires like the
// full one.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SkillUzumakiMiniProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity != null) {
            SkillUzumakiProcedure.chargeOrRelease(entity.getPersistentData());
        }
    }
}
