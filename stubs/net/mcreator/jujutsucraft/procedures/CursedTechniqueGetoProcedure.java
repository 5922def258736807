// Stand-in of JujutsuCraft's Geto technique procedure (host of the mod): runs every tick of a Geto
// skill and dispatches on the entity's skill value.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class CursedTechniqueGetoProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        double skill = entity.getPersistentData().m_128459_("skill");
        if (skill >= 1811 && skill <= 1813) {
            GetoHappySetProcedure.execute(world, x, y, z, entity);
        } else if (skill >= 1817 && skill <= 1819) {
            Test2Procedure.execute(world, x, y, z, entity);
        } else if (skill == 1815) {
            SkillUzumakiProcedure.execute(world, x, y, z, entity);
        } else if (skill == 1816) {
            SkillUzumakiMiniProcedure.execute(world, x, y, z, entity);
        } else if (entity instanceof Player _player && !_player.m_9236_().m_5776_()) {
            _player.m_5661_(Component.m_237113_("This technique is still a work in progress."), true);
        }
    }
}
