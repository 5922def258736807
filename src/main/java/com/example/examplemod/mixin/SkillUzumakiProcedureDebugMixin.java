/*
 * Wraps the full Uzumaki procedure the same way as the mini one, but passes false to
 * GetoUzumakiHooks. It makes a one-time critical-hook report on the first head call, calls the
 * cast head and return hooks only for clone-procedure entities, and writes a trace at both points
 * for every call.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.debug.GetoBootDiagnostics;
import com.example.examplemod.debug.GetoProcedureDebugTracer;
import com.example.examplemod.geto.GetoCloneTechnique;
import com.example.examplemod.geto.GetoUzumakiHooks;

import net.mcreator.jujutsucraft.procedures.SkillUzumakiProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SkillUzumakiProcedure.class, remap = false)
public class SkillUzumakiProcedureDebugMixin {
    /**
     * Kept separate from the mini mixin's flag, so each procedure reports its own first hit.
     */
    private static volatile boolean getoFix$headHookLogged = false;

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), require = 0)
    private static void getoFix$debugHead(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (!getoFix$headHookLogged) {
            getoFix$headHookLogged = true;
            GetoBootDiagnostics.onCriticalHookHit("SkillUzumakiProcedureDebugMixin#HEAD", entity);
        }
        // The head and return hooks each run their own context check, so a cast that leaves the
        // context between them gets the head callback without the return one.
        if (GetoCloneTechnique.isCloneProcedureContext(entity)) {
            GetoUzumakiHooks.onUzumakiCastHead(world, entity, false);
        }
        GetoProcedureDebugTracer.trace("SkillUzumakiProcedure", "HEAD", world, entity, buildExtra(entity));
    }

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"), require = 0)
    private static void getoFix$debugReturn(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (GetoCloneTechnique.isCloneProcedureContext(entity)) {
            GetoUzumakiHooks.onUzumakiCastReturn(world, entity, false);
        }
        GetoProcedureDebugTracer.trace("SkillUzumakiProcedure", "RETURN", world, entity, buildExtra(entity));
    }

    /**
     * Adds the uzumaki tag to the same fields the mini trace shows; a null entity yields
     * entity=null.
     */
    private static String buildExtra(Entity entity) {
        if (entity == null) {
            return "entity=null";
        }
        CompoundTag tag = entity.getPersistentData();
        return "cnt1=" + tag.m_128459_("cnt1")
                + ", cnt9=" + tag.m_128459_("cnt9")
                + ", pressZ=" + tag.m_128471_("PRESS_Z")
                + ", uzumaki=" + tag.m_128471_("uzumaki");
    }
}
