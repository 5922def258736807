// Stand-in of JujutsuCraft's change-technique key procedure (host of the mod): moves to the next
// move of the active technique and names it, or, with noChangeTechnique set, stays on the move.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KeyChangeTechniqueOnKeyPressedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        double technique = vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique;
        if (vars.noChangeTechnique) {
            vars.noChangeTechnique = false;
        } else {
            vars.PlayerSelectCurseTechnique += 1;
            vars.PlayerSelectCurseTechniqueName = "Technique " + (int) technique + " move " + (int) vars.PlayerSelectCurseTechnique;
        }
        vars.syncPlayerVariables(entity);
    }
}
