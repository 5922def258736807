/*
 * Runs before the cancel-technique procedure. For entities in the clone-procedure context it asks
 * GetoUzumakiHooks to clear leftover special Uzumaki state, then records a trace entry whose label
 * shows whether anything was cleared.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.debug.GetoProcedureDebugTracer;
import com.example.examplemod.geto.GetoCloneTechnique;
import com.example.examplemod.geto.GetoUzumakiHooks;

import net.mcreator.jujutsucraft.procedures.GetoCancelTechniqueProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GetoCancelTechniqueProcedure.class, remap = false)
public class GetoCancelTechniqueProcedureMixin {

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), require = 0)
    private static void getoFix$clearAddonSpecialStateOnCancel(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) {
            return;
        }
        if (!GetoCloneTechnique.isCloneProcedureContext(entity)) {
            return;
        }
        // A null world does not stop the hook; only a non-null world whose m_5776_ returns true
        // skips it, so clearing still runs when world is null.
        if (world != null && world.m_5776_()) {
            return;
        }

        // The flags are passed as true then false, and the returned boolean is used only to pick
        // the trace label.
        boolean cleared = GetoUzumakiHooks.clearStaleSpecialUzumakiState(entity, true, false);
        GetoProcedureDebugTracer.trace(
                "GetoCancelTechniqueProcedure",
                cleared ? "HEAD_CLEAR_ADDON_SPECIAL_STATE" : "HEAD",
                world,
                entity,
                null
        );
    }
}
