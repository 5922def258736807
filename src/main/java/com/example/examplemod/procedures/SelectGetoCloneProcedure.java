/*
 * Writes the clone technique id and a no-change flag into the host's player variables and syncs
 * them. It then runs the host's change-technique key procedure on the same world and position. A
 * null entity or a client-side world returns before anything changes.
 */
package com.example.examplemod.procedures;

import com.example.examplemod.compat.RuntimeCompat;
import com.example.examplemod.geto.GetoCloneTechnique;

import java.util.HashMap;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * The Geto+ button: gives the player the clone Geto technique, on the server only.
 */
public final class SelectGetoCloneProcedure {
    private SelectGetoCloneProcedure() {
    }

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, HashMap<String, String> textstate) {
        if (entity == null || RuntimeCompat.isClientSide(world)) {
            return;
        }
        // Without the capability nothing is set, yet the key procedure below still runs.
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
            vars.PlayerCurseTechnique = GetoCloneTechnique.LEGACY_CLONE_GETO_TECHNIQUE_ID;
            // Set before the selection refresh below, which then keeps the current move.
            vars.noChangeTechnique = true;
            vars.syncPlayerVariables(entity);
        });
        // In JobsTest the button click leaves the server player on technique 118.
        KeyChangeTechniqueOnKeyPressedProcedure.execute(world, x, y, z, entity);
    }
}
