/*
 * Hooks the Geto technique procedure's execute so entities in the clone procedure context get
 * custom routing, while every other entity keeps the original calls. The HEAD injection can divert
 * the whole call to a riff-raff cast tick, or to a single special uzumaki while sneaking. Off the
 * m_5776_ side it also clears stale special state and records in persistent data whether this cast
 * is a high-grade summon. The RETURN injection reads and removes that flag to run the hard-cap
 * prune. Redirects replace the procedure's inner calls to the action-bar message, both uzumaki
 * skills and both sub-procedures in their two overloads, choosing hook logic by sneaking and
 * riff-raff state.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.compat.ProcedureExecuteCompat;
import com.example.examplemod.debug.GetoBootDiagnostics;
import com.example.examplemod.debug.GetoProcedureDebugTracer;
import com.example.examplemod.geto.GetoCloneTechnique;
import com.example.examplemod.geto.GetoHardCapLimiter;
import com.example.examplemod.geto.GetoStorageAccess;
import com.example.examplemod.geto.GetoUzumakiHooks;

import java.util.HashMap;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueGetoProcedure;
import net.mcreator.jujutsucraft.procedures.GetoHappySetProcedure;
import net.mcreator.jujutsucraft.procedures.SkillUzumakiMiniProcedure;
import net.mcreator.jujutsucraft.procedures.SkillUzumakiProcedure;
import net.mcreator.jujutsucraft.procedures.Test2Procedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CursedTechniqueGetoProcedure.class, remap = false)
public class CursedTechniqueGetoProcedureMixin {

    /**
     * Fully qualified names passed to ProcedureExecuteCompat.invoke, so clone calls reach these
     * procedures by name rather than through the redirected call sites.
     */
    private static final String GETO_HAPPY_SET_PROCEDURE =
            "net.mcreator.jujutsucraft.procedures.GetoHappySetProcedure";
    private static final String TEST2_PROCEDURE =
            "net.mcreator.jujutsucraft.procedures.Test2Procedure";
    /**
     * Persistent-data flag set at HEAD for a high-grade summon cast and removed at RETURN after
     * pruning; it carries state between the two injections of one execute call.
     */
    private static final String PRUNE_AFTER_HIGH_GRADE_SUMMON_KEY =
            "geto_fix_prune_after_high_grade_summon";

    /**
     * Guards the boot diagnostic so it is reported on the first HEAD hit only; volatile so the
     * write is visible across threads.
     */
    private static volatile boolean getoFix$headHookLogged = false;

    /**
     * Runs before the procedure body and is cancellable, so ci.cancel() skips the original
     * execute. When that happens, the RETURN injection below does not run for the call. With
     * require = 0, a missing target does not stop loading.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void getoFix$debugHead(LevelAccessor level, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (!getoFix$headHookLogged) {
            getoFix$headHookLogged = true;
            GetoBootDiagnostics.onCriticalHookHit("CursedTechniqueGetoProcedureMixin#HEAD", entity);
        }
        if (entity != null && GetoCloneTechnique.isCloneProcedureContext(entity)) {
            CompoundTag data = entity.getPersistentData();
            double skill = data.m_128459_("skill");
            boolean summonSelectionWindow = getoFix$isSummonSelectionWindow(skill);
            boolean cancelSelection = getoFix$isCancelSelection(skill);
            // A skill within 0.0001 of zero counts as no selection; the tolerance avoids an exact
            // comparison on a stored double.
            boolean idleSelection = Math.abs(skill) < 0.0001D;
            boolean forceRiffRaff = GetoUzumakiHooks.shouldForceRiffRaffUzumaki(entity);
            boolean activeRiffRaff = GetoUzumakiHooks.isRiffRaffCastActive(entity);
            // While a riff-raff cast is forced or already active, each call becomes one cast tick
            // and the original body is skipped, whatever the skill value or sneaking state.
            if (forceRiffRaff || activeRiffRaff) {
                GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure",
                        activeRiffRaff ? "HEAD_FORCE_RIFFRAFF_ACTIVE" : "HEAD_FORCE_RIFFRAFF_START",
                        level, entity, "skill=" + skill);
                GetoUzumakiHooks.executeRiffRaffCastTick(level, x, y, z, entity);
                ci.cancel();
                return;
            }

            // Stale special state is cleared only off the m_5776_ side, when not sneaking, and for
            // an idle, summon-window or cancel skill. The second argument is true for any non-idle
            // skill: skill 1812 passes true, skill 0 passes false.
            if ((level == null || !level.m_5776_())
                    && !entity.m_6144_()
                    && (idleSelection || summonSelectionWindow || cancelSelection)) {
                if (GetoUzumakiHooks.clearStaleSpecialUzumakiState(entity, !idleSelection, false)) {
                    GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure",
                            "CLEAR_STALE_NON_SNEAK_SPECIAL",
                            level, entity, "skill=" + skill);
                }
            }

            // The flag is set or removed on every call that gets here off the m_5776_ side, so a
            // value left by an earlier call is replaced before RETURN reads it.
            if (level == null || !level.m_5776_()) {
                boolean shouldPruneAfterCast = getoFix$isHighGradeSummonCast(entity);
                if (shouldPruneAfterCast) {
                    data.m_128379_(PRUNE_AFTER_HIGH_GRADE_SUMMON_KEY, true);
                } else {
                    data.m_128473_(PRUNE_AFTER_HIGH_GRADE_SUMMON_KEY);
                }
            }

            // Checked after the riff-raff branch, so sneaking with skill in 1811..1813 or
            // 1817..1819 starts a single special uzumaki only when no riff-raff cast is forced or
            // active.
            if (entity.m_6144_() && summonSelectionWindow) {
                boolean handled = GetoUzumakiHooks.beginSingleSpecialUzumaki(level, x, y, z, entity);
                if (!handled) {
                    GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure",
                            "SINGLE_SPECIAL_BEGIN_FAILED_SUPPRESS_FALLBACK",
                            level, entity, "skill=" + skill);
                }
                // Sneaking within the summon selection window always consumes the input,
                // so the original procedure never runs for it.
                ci.cancel();
                return;
            }
        }

        // Non-clone entities, and clone calls not cancelled above, reach this trace and then run
        // the original body.
        GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure", "HEAD", level, entity, null);
    }

    /**
     * Runs at each return of the original body. It also has require = 0, so it is simply absent if
     * the target cannot be found.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("RETURN"), require = 0)
    private static void getoFix$debugReturn(LevelAccessor level, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Work happens only off the m_5776_ side with a non-null entity. Non-clone entities trace
        // and leave early, so each path traces RETURN exactly once.
        if (entity != null && (level == null || !level.m_5776_())) {
            if (!GetoCloneTechnique.isCloneProcedureContext(entity)) {
                GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure", "RETURN", level, entity, null);
                return;
            }
            CompoundTag data = entity.getPersistentData();
            if (data.m_128471_(PRUNE_AFTER_HIGH_GRADE_SUMMON_KEY)) {
                // The prune runs at most once per flagged cast. The flag is removed whether or not
                // anything was pruned; the result only decides the extra trace.
                boolean pruned = GetoHardCapLimiter.enforceHardCaps(entity);
                data.m_128473_(PRUNE_AFTER_HIGH_GRADE_SUMMON_KEY);
                if (pruned) {
                    GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure",
                            "POST_SUMMON_HARD_CAP_PRUNE",
                            level, entity, null);
                }
            }
        }
        GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure", "RETURN", level, entity, null);
    }

    /**
     * Replaces each Player.m_5661_ call inside execute. The trailing level-to-entity parameters
     * capture execute's own arguments, so the decision can read the caster's persistent data.
     */
    @Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;m_5661_(Lnet/minecraft/network/chat/Component;Z)V"),
            require = 0)
    private static void getoFix$redirectWipFallbackMessage(Player player, Component component, boolean actionBar,
            LevelAccessor level, double x, double y, double z, Entity entity) {
        if (entity != null && GetoCloneTechnique.isCloneProcedureContext(entity)) {
            CompoundTag data = entity.getPersistentData();
            double skill = data.m_128459_("skill");
            // Input is stale when skill is within 0.0001 of zero while residual uzumaki input
            // remains; that input is cleared before the message is dropped.
            boolean staleUzumakiInput =
                    Math.abs(skill) < 0.0001D
                            && GetoUzumakiHooks.hasResidualUzumakiInput(entity);
            // For clone entities the message is dropped when sneaking or on stale input. Every
            // other case is forwarded unchanged.
            if (entity.m_6144_() || staleUzumakiInput) {
                if (staleUzumakiInput) {
                    GetoUzumakiHooks.clearResidualUzumakiInput(entity);
                }
                GetoProcedureDebugTracer.trace(
                        "CursedTechniqueGetoProcedure",
                        "SUPPRESS_WIP_FALLBACK",
                        level,
                        entity,
                        "skill=" + skill + ", staleInput=" + staleUzumakiInput);
                return;
            }
        }
        player.m_5661_(component, actionBar);
    }

    /**
     * Clone entities never reach SkillUzumakiProcedure from here. A forced riff-raff uses the
     * riff-raff variant, and anything else uses the hook's regular uzumaki.
     */
    @Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/SkillUzumakiProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
            require = 0)
    private static void getoFix$redirectUzumaki(LevelAccessor level, double x, double y, double z, Entity entity) {
        if (GetoCloneTechnique.isCloneProcedureContext(entity)) {
            if (GetoUzumakiHooks.shouldForceRiffRaffUzumaki(entity)) {
                GetoUzumakiHooks.executeRiffRaffUzumaki(level, x, y, z, entity);
            } else {
                GetoUzumakiHooks.executeRegularUzumaki(level, x, y, z, entity);
            }
            return;
        }

        SkillUzumakiProcedure.execute(level, x, y, z, entity);
    }

    /**
     * Unlike the full uzumaki redirect, this one also routes to riff-raff when a cast is only
     * primed, and otherwise still runs the original mini procedure.
     */
    @Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/SkillUzumakiMiniProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
            require = 0)
    private static void getoFix$redirectUzumakiMini(LevelAccessor level, double x, double y, double z, Entity entity) {
        if (GetoCloneTechnique.isCloneProcedureContext(entity)) {
            if (GetoUzumakiHooks.isRiffRaffCastPrimed(entity) || GetoUzumakiHooks.shouldForceRiffRaffUzumaki(entity)) {
                GetoUzumakiHooks.executeRiffRaffUzumakiMini(level, x, y, z, entity);
            } else {
                SkillUzumakiMiniProcedure.execute(level, x, y, z, entity);
            }
            return;
        }

        SkillUzumakiMiniProcedure.execute(level, x, y, z, entity);
    }

    /**
     * For clone entities, sneaking replaces the sub-procedure with a single special uzumaki, whose
     * result is ignored. Otherwise the procedure is invoked by name through ProcedureExecuteCompat
     * instead of the direct call.
     */
    @Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/GetoHappySetProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
            require = 0)
    private static void getoFix$redirectGetoHappySet(LevelAccessor level, double x, double y, double z, Entity entity) {
        if (!GetoCloneTechnique.isCloneProcedureContext(entity)) {
            GetoHappySetProcedure.execute(level, x, y, z, entity);
            return;
        }

        GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure", "REDIRECT_GETO_HAPPY_SET", level, entity, null);
        if (entity != null && entity.m_6144_()) {
            GetoUzumakiHooks.beginSingleSpecialUzumaki(level, x, y, z, entity);
            return;
        }
        getoFix$invokeGetoHappySet(level, x, y, z, entity);
    }

    /**
     * Overload taking a dependency map; the map is ignored and routing follows the five-argument
     * version.
     */
    @Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/GetoHappySetProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;Ljava/util/HashMap;)V"),
            require = 0)
    private static void getoFix$redirectGetoHappySetHashMap(LevelAccessor level, double x, double y, double z, Entity entity, HashMap<?, ?> dependencies) {
        getoFix$redirectGetoHappySet(level, x, y, z, entity);
    }

    /**
     * Same routing as the GetoHappySetProcedure redirect, applied to Test2Procedure.
     */
    @Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/Test2Procedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
            require = 0)
    private static void getoFix$redirectTest2(LevelAccessor level, double x, double y, double z, Entity entity) {
        if (!GetoCloneTechnique.isCloneProcedureContext(entity)) {
            Test2Procedure.execute(level, x, y, z, entity);
            return;
        }

        GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure", "REDIRECT_TEST2", level, entity, null);
        if (entity != null && entity.m_6144_()) {
            GetoUzumakiHooks.beginSingleSpecialUzumaki(level, x, y, z, entity);
            return;
        }
        getoFix$invokeTest2(level, x, y, z, entity);
    }

    /**
     * Map overload of Test2Procedure; the map is ignored and routing follows the five-argument
     * version.
     */
    @Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/Test2Procedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;Ljava/util/HashMap;)V"),
            require = 0)
    private static void getoFix$redirectTest2HashMap(LevelAccessor level, double x, double y, double z, Entity entity, HashMap<?, ?> dependencies) {
        getoFix$redirectTest2(level, x, y, z, entity);
    }

    /**
     * When invoke returns false the procedure is skipped, and only a trace records it.
     */
    private static void getoFix$invokeGetoHappySet(LevelAccessor level, double x, double y, double z, Entity entity) {
        boolean invoked = ProcedureExecuteCompat.invoke(GETO_HAPPY_SET_PROCEDURE, level, x, y, z, entity);
        if (!invoked) {
            GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure",
                    "REDIRECT_GETO_HAPPY_SET_MISSING",
                    level, entity, null);
        }
    }

    /**
     * Same by-name invocation as the GetoHappySetProcedure helper; a false result is only traced.
     */
    private static void getoFix$invokeTest2(LevelAccessor level, double x, double y, double z, Entity entity) {
        boolean invoked = ProcedureExecuteCompat.invoke(TEST2_PROCEDURE, level, x, y, z, entity);
        if (!invoked) {
            GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure",
                    "REDIRECT_TEST2_MISSING",
                    level, entity, null);
        }
    }

    /**
     * True only for a skill inside the padded summon windows whose capability selects technique
     * 12, and whose selected name GetoStorageAccess treats as a single-cap grade spirit.
     */
    private static boolean getoFix$isHighGradeSummonCast(Entity entity) {
        if (entity == null) {
            return false;
        }

        CompoundTag data = entity.getPersistentData();
        double skill = data.m_128459_("skill");
        // The bounds are padded by 0.01 on each side. Skill 1810.995 or 1813.005 counts here,
        // although getoFix$isSummonSelectionWindow rejects both.
        boolean summonSelectionWindow = (skill >= 1810.99D && skill <= 1813.01D)
                || (skill >= 1816.99D && skill <= 1819.01D);
        if (!summonSelectionWindow) {
            return false;
        }

        // Single-element arrays let the capability lambda write results, because locals it
        // captures must be effectively final. If the capability is absent they stay 0 and empty,
        // so the technique check fails.
        double[] selectedTechnique = new double[] { 0.0D };
        String[] selectedName = new String[] { "" };
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
            selectedTechnique[0] = vars.PlayerSelectCurseTechnique;
            selectedName[0] = vars.PlayerSelectCurseTechniqueName == null ? "" : vars.PlayerSelectCurseTechniqueName;
        });

        // The selected technique must lie within 0.01 of 12.
        if (Math.abs(selectedTechnique[0] - 12.0D) > 0.01D) {
            return false;
        }
        return GetoStorageAccess.isSingleCapGradeSpirit(selectedName[0]);
    }

    /**
     * Inclusive windows 1811..1813 and 1817..1819. For example, 1812 and 1819 match, while 1810
     * and 1814 do not.
     */
    private static boolean getoFix$isSummonSelectionWindow(double skill) {
        return (skill >= 1811.0D && skill <= 1813.0D)
                || (skill >= 1817.0D && skill <= 1819.0D);
    }

    /**
     * Skill within 0.01 of 1810 counts as cancel, just below the first summon window.
     */
    private static boolean getoFix$isCancelSelection(double skill) {
        return Math.abs(skill - 1810.0D) < 0.01D;
    }
}
