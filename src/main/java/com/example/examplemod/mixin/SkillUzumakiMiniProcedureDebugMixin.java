/*
 * Wraps the mini Uzumaki procedure with head and return hooks. The first head call reports a
 * critical-hook hit to GetoBootDiagnostics once. For entities in the clone-procedure context, each
 * call is forwarded to GetoUzumakiHooks with the mini flag set to true. Every call, in or out of
 * that context, is traced together with a summary of the entity's persistent counters.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.debug.GetoBootDiagnostics;
import com.example.examplemod.debug.GetoProcedureDebugTracer;
import com.example.examplemod.geto.GetoCloneTechnique;
import com.example.examplemod.geto.GetoUzumakiHooks;

import net.mcreator.jujutsucraft.procedures.SkillUzumakiMiniProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SkillUzumakiMiniProcedure.class, remap = false)
public class SkillUzumakiMiniProcedureDebugMixin {
    /**
     * Set on the first head call so the boot diagnostic is reported only once for this class.
     */
    private static volatile boolean getoFix$headHookLogged = false;

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), require = 0)
    private static void getoFix$debugHead(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (!getoFix$headHookLogged) {
            getoFix$headHookLogged = true;
            GetoBootDiagnostics.onCriticalHookHit("SkillUzumakiMiniProcedureDebugMixin#HEAD", entity);
        }
        // The true argument marks the mini variant; the full procedure's mixin passes false to the
        // same hooks.
        if (GetoCloneTechnique.isCloneProcedureContext(entity)) {
            GetoUzumakiHooks.onUzumakiCastHead(world, entity, true);
        }
        GetoProcedureDebugTracer.trace("SkillUzumakiMiniProcedure", "HEAD", world, entity, buildExtra(entity));
    }

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"), require = 0)
    private static void getoFix$debugReturn(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (GetoCloneTechnique.isCloneProcedureContext(entity)) {
            GetoUzumakiHooks.onUzumakiCastReturn(world, entity, true);
        }
        GetoProcedureDebugTracer.trace("SkillUzumakiMiniProcedure", "RETURN", world, entity, buildExtra(entity));
    }

    /**
     * Formats cnt1, cnt9 and PRESS_Z from the entity's persistent data into one line for the
     * trace; a null entity yields entity=null, so the data is never read from a null entity.
     */
    private static String buildExtra(Entity entity) {
        if (entity == null) {
            return "entity=null";
        }
        CompoundTag tag = entity.getPersistentData();
        return "cnt1=" + tag.m_128459_("cnt1")
                + ", cnt9=" + tag.m_128459_("cnt9")
                + ", pressZ=" + tag.m_128471_("PRESS_Z");
    }
}
