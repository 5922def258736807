// Stand-in of JujutsuCraft's second Geto summon procedure (host of the mod): summons like the first.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class Test2Procedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        GetoHappySetProcedure.execute(world, x, y, z, entity);
    }
}
