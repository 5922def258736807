// Stand-in of JujutsuCraft's technique-name text procedure (host of the mod): the name of the
// selected move, as the overlay shows it.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public class OTechniqueNameProcedure {
    public static String execute(Entity entity) {
        if (entity == null) {
            return "";
        }
        return entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsucraftModVariables.PlayerVariables()).PlayerSelectCurseTechniqueName;
    }
}
