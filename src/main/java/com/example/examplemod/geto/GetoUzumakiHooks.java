/*
 * Coordinates the Uzumaki casts of a clone-technique user in three modes (regular, riff-raff and
 * single special) by wrapping the jujutsucraft Uzumaki procedures and keeping bookkeeping in the
 * entity's persistent data. On the server, the first onUzumakiCastHead call of a cast snapshots
 * the stored spirit slots, fixes a mode and hides the slots that mode must not consume.
 * onServerPlayerTick and onUzumakiCastReturn close the cast once "skill" is back to 0: they
 * restore hidden slots and give extracted-technique items for spirits that disappeared. A
 * single-special cast first goes through beginSingleSpecialUzumaki, which charges cursed energy,
 * moves every slot except the target into a backup list and records the target;
 * finalizeSingleSpecialCast or abortSingleSpecialCast later put the backup back. All of this state
 * lives under persistent-data keys, so clearUzumakiCastContext must run before a new cast head can
 * open a fresh snapshot.
 */
package com.example.examplemod.geto;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.compat.RuntimeCompat;
import com.example.examplemod.debug.GetoProcedureDebugTracer;
import com.example.examplemod.debug.GetoStorageStateDebugger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.SkillUzumakiMiniProcedure;
import net.mcreator.jujutsucraft.procedures.SkillUzumakiProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.items.ItemHandlerHelper;

public final class GetoUzumakiHooks {
    /**
     * Label returned by previewSneakRiffRaffUzumakiName when a riff-raff cast would apply.
     */
    private static final String RIFF_RAFF_PREVIEW_NAME = "Maximum: Uzumaki (riff-raff)";
    /**
     * Keys of the cast context. onUzumakiCastHead sets them, the tick and return hooks read them,
     * and clearUzumakiCastContext erases them together.
     */
    private static final String UZUMAKI_CAST_ACTIVE_KEY = "geto_fix_uzumaki_cast_active";
    private static final String UZUMAKI_CAST_MODE_KEY = "geto_fix_uzumaki_cast_mode";
    private static final String UZUMAKI_CAST_BEFORE_KEY = "geto_fix_uzumaki_cast_before";
    private static final String UZUMAKI_CAST_PROTECTED_KEY = "geto_fix_uzumaki_cast_protected";
    private static final String UZUMAKI_CAST_NO_RETURN_KEY = "geto_fix_uzumaki_cast_no_return";
    private static final String UZUMAKI_CAST_STALE_TICKS_KEY = "geto_fix_uzumaki_cast_stale_ticks";
    /**
     * Set by primeRiffRaffCast so that resolveUzumakiCastMode picks riff-raff without the m_6144_
     * and selection checks. It is cleared with the cast context, by failCast and by
     * clearResidualUzumakiInput.
     */
    private static final String UZUMAKI_FORCE_RIFFRAFF_KEY = "geto_fix_uzumaki_force_riffraff";
    /**
     * Values stored under UZUMAKI_CAST_MODE_KEY. clearUzumakiCastContext writes an empty string,
     * which matches none of them, so no mode-specific branch runs afterwards.
     */
    private static final String UZUMAKI_MODE_REGULAR = "regular";
    private static final String UZUMAKI_MODE_RIFFRAFF = "riffraff";
    private static final String UZUMAKI_MODE_SPECIAL = "special";
    // If a riff-raff cast stays stale for this many server ticks, treat the move as finished.
    private static final int UZUMAKI_STALE_FINALIZE_TICKS = 4;
    /**
     * Keys of a single-special cast. writeSingleSpecialState writes them and
     * clearSingleSpecialState resets them.
     */
    private static final String SINGLE_SPECIAL_ACTIVE_KEY = "geto_fix_single_special_active";
    private static final String SINGLE_SPECIAL_TARGET_SLOT_KEY = "geto_fix_single_special_target_slot";
    private static final String SINGLE_SPECIAL_DISPLAY_NAME_KEY = "geto_fix_single_special_display_name";
    private static final String SINGLE_SPECIAL_TECHNIQUE_ID_KEY = "geto_fix_single_special_technique_id";
    private static final String SINGLE_SPECIAL_BACKUP_KEY = "geto_fix_single_special_backup";
    private static final String SINGLE_SPECIAL_EXTRACTED_KEY = "geto_fix_single_special_extracted";
    private static final String SINGLE_SPECIAL_MAX_REACHED_KEY = "geto_fix_single_special_max_reached";
    private static final String SINGLE_SPECIAL_TARGET_Y_KEY = "geto_fix_single_special_target_y";
    private static final String SINGLE_SPECIAL_TARGET_NAME_KEY = "geto_fix_single_special_target_name";
    private static final String SINGLE_SPECIAL_TARGET_NUM_KEY = "geto_fix_single_special_target_num";
    /**
     * Total energy a single-special cast must cost. The selected technique cost is subtracted from
     * it, so with a selected cost of 120 the extra charge taken here is 180.
     */
    private static final double SINGLE_SPECIAL_BASE_UZUMAKI_COST = 300.0D;
    /**
     * Cooldown length in ticks that applyBaseUzumakiCooldown applies outside creative mode;
     * creative players get 1 tick instead.
     */
    private static final int SINGLE_SPECIAL_BASE_UZUMAKI_COOLDOWN_TICKS = 150;
    /**
     * Lower bound of "cnt9" at which markNoReturnIfReached latches the no-return flag. The upper
     * bound is 25, exclusive.
     */
    private static final double SINGLE_SPECIAL_MAXIMUM_CNT9_THRESHOLD = 20.0D;

    private GetoUzumakiHooks() {
    }

    /**
     * Runs the base Uzumaki procedure and ignores a null entity, so the procedure never receives
     * one.
     */
    public static void executeRegularUzumaki(LevelAccessor level, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        SkillUzumakiProcedure.execute(level, x, y, z, entity);
    }

    /**
     * The force flag is primed before the base procedure runs, so when that procedure's cast head
     * reaches onUzumakiCastHead, resolveUzumakiCastMode already returns riff-raff.
     */
    public static void executeRiffRaffUzumaki(LevelAccessor level, double x, double y, double z, Entity entity) {
        primeRiffRaffCast(entity);
        executeRegularUzumaki(level, x, y, z, entity);
    }

    /**
     * Same priming as executeRiffRaffUzumaki, but followed by the mini-stage procedure. The null
     * check comes first, so nothing is primed for a null entity.
     */
    public static void executeRiffRaffUzumakiMini(LevelAccessor level, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        primeRiffRaffCast(entity);
        SkillUzumakiMiniProcedure.execute(level, x, y, z, entity);
    }

    /**
     * The sneak, clone-technique and selection checks decide this, and a consumable spirit must
     * be stored.
     */
    public static boolean shouldForceRiffRaffUzumaki(Entity entity) {
        return isRiffRaffCastRequested(entity);
    }

    /**
     * True while the force flag from primeRiffRaffCast is still set.
     */
    public static boolean isRiffRaffCastPrimed(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(UZUMAKI_FORCE_RIFFRAFF_KEY);
    }

    /**
     * True only when a cast context is open and its recorded mode is riff-raff; an open context in
     * regular or special mode gives false.
     */
    public static boolean isRiffRaffCastActive(Entity entity) {
        if (entity == null) {
            return false;
        }
        CompoundTag data = entity.getPersistentData();
        return data.m_128471_(UZUMAKI_CAST_ACTIVE_KEY)
                && UZUMAKI_MODE_RIFFRAFF.equals(data.m_128461_(UZUMAKI_CAST_MODE_KEY));
    }

    /**
     * Picks the mini or the full riff-raff procedure on each call. Mini runs when "skill" is 1816,
     * or when "PRESS_Z" and "uzumaki" are both off and "cnt9" has reached 30. For example, skill
     * 1815 with both flags false and cnt9 32 takes mini, while cnt9 29 takes the full procedure.
     */
    public static void executeRiffRaffCastTick(LevelAccessor level, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        boolean miniPhase = Math.abs(data.m_128459_("skill") - 1816.0D) < 0.01D
                || (!data.m_128471_("PRESS_Z") && !data.m_128471_("uzumaki") && data.m_128459_("cnt9") >= 30.0D);
        if (miniPhase) {
            executeRiffRaffUzumakiMini(level, x, y, z, entity);
        } else {
            executeRiffRaffUzumaki(level, x, y, z, entity);
        }
    }

    /**
     * Full-stage entry point. Returns false when no single-special cast was active and none could
     * be started.
     */
    public static boolean executeSingleSpecialUzumaki(LevelAccessor level, double x, double y, double z, Entity entity) {
        return executeSingleSpecialUzumakiInternal(level, x, y, z, entity, false);
    }

    /**
     * Mini-stage entry point, with the same start logic as the full stage.
     */
    public static boolean executeSingleSpecialUzumakiMini(LevelAccessor level, double x, double y, double z, Entity entity) {
        return executeSingleSpecialUzumakiInternal(level, x, y, z, entity, true);
    }

    /**
     * Starts a single-special cast and returns true on success. It needs the clone procedure
     * context. If a cast is already active it returns true and changes nothing. Otherwise it picks
     * a target slot, charges energy, moves every other slot into a backup and primes the Uzumaki
     * input flags. It returns false when there is no target, the target has no extractable
     * technique, or there is not enough energy.
     */
    public static boolean beginSingleSpecialUzumaki(LevelAccessor level, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return false;
        }
        if (!GetoCloneTechnique.isCloneProcedureContext(entity)) {
            return false;
        }
        boolean clientSide = RuntimeCompat.isClientSide(level);
        CompoundTag data = entity.getPersistentData();
        if (data.m_128471_(SINGLE_SPECIAL_ACTIVE_KEY)) {
            return true;
        }
        // The client only mirrors the cast flags; stored slots are left untouched here.
        if (clientSide) {
            // The client path never sets SINGLE_SPECIAL_ACTIVE_KEY, so every later client call
            // runs target selection again before it primes the flags.
            List<GetoStorageAccess.StoredSpiritSlot> clientSlots = GetoStorageAccess.readStoredSpirits(data);
            GetoStorageAccess.StoredSpiritSlot clientTarget = selectSpecialTarget(entity, clientSlots);
            if (clientTarget == null) {
                return false;
            }

            String clientDisplayName = resolveSingleSpecialDisplayName(entity, clientTarget);
            if (clientDisplayName.isBlank()) {
                clientDisplayName = clientTarget.spiritName();
            }
            // The client declines the cast when both the resolved display name and the slot's own
            // spirit name are blank.
            if (clientDisplayName.isBlank()) {
                return false;
            }

            GetoExtractionState.markSingleSpiritUzumaki(entity, clientDisplayName);
            // Primes the Uzumaki procedure: skill 1815, both counters reset and both input flags
            // set, the same values the server path writes below.
            data.m_128347_("skill", 1815.0D);
            data.m_128347_("cnt1", 0.0D);
            data.m_128347_("cnt9", 0.0D);
            data.m_128379_("PRESS_Z", true);
            data.m_128379_("uzumaki", true);
            return true;
        }
        GetoProcedureDebugTracer.trace(
                "GetoUzumakiHooks",
                "SINGLE_SPECIAL_BEGIN",
                level,
                entity,
                null
        );

        List<GetoStorageAccess.StoredSpiritSlot> allSlots = GetoStorageAccess.readStoredSpirits(data);
        GetoStorageAccess.StoredSpiritSlot target = selectSpecialTarget(entity, allSlots);
        if (target == null) {
            GetoProcedureDebugTracer.trace(
                    "GetoUzumakiHooks",
                    "SINGLE_SPECIAL_BEGIN_NO_TARGET",
                    level,
                    entity,
                    null
            );
            failCast(entity, "No valid cursed spirit is selected.");
            return false;
        }

        // The target must resolve to a technique id above zero, looked up by name first and then
        // by the slot's stored y value.
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry extractionEntry = resolveUsableExtractionForSlot(target);
        if (extractionEntry == null || extractionEntry.techniqueId() <= 0.0D) {
            failCast(entity, "Selected curse has no extractable technique.");
            return false;
        }

        String displayName = resolveSingleSpecialDisplayName(entity, target);
        if (displayName.isBlank()) {
            displayName = target.spiritName();
        }

        // Energy and cooldown are charged before any slot is touched, so a failed charge leaves
        // storage unchanged.
        if (!applyBaseUzumakiCostAndCooldown(entity)) {
            return false;
        }

        // Every slot other than the target is copied into the backup and then cleared, so the
        // procedure can only consume the target. enforceSingleSpecialIsolation keeps those slots
        // empty during the cast, and restoreSingleSpecialBackup writes them back.
        List<GetoStorageAccess.StoredSpiritSlot> backup = new ArrayList<>();
        for (GetoStorageAccess.StoredSpiritSlot slot : allSlots) {
            if (slot.slot() == target.slot()) {
                continue;
            }
            backup.add(slot);
            GetoStorageAccess.clearSlot(data, slot.slot());
        }
        // The target's own fields are saved next to the backup so that finalizeSingleSpecialCast
        // can rebuild the target slot if it was consumed without reaching maximum.
        writeSingleSpecialState(data, target.slot(), displayName, extractionEntry == null ? 0.0D : extractionEntry.techniqueId(), target, backup);

        GetoExtractionState.markSingleSpiritUzumaki(entity, displayName);
        data.m_128347_("skill", 1815.0D);
        data.m_128347_("cnt1", 0.0D);
        data.m_128347_("cnt9", 0.0D);
        data.m_128379_("PRESS_Z", true);
        data.m_128379_("uzumaki", true);
        // The server path also resets "use_uzumaki", which the client path leaves as it was.
        data.m_128379_("use_uzumaki", false);
        GetoProcedureDebugTracer.trace(
                "GetoUzumakiHooks",
                "SINGLE_SPECIAL_BEGIN_READY",
                level,
                entity,
                "targetSlot=" + target.slot() + ", targetSpirit=" + target.spiritName() + ", displayName=" + displayName
        );
        return true;
    }

    /**
     * Charges the single-special cost on the server only; non-players and client calls return true
     * without charging. Without the player-variables capability only the cooldown applies, and in
     * creative only the 1-tick cooldown applies. Otherwise the charge is the base cost minus the
     * selected technique cost. For example, power 200 with a selected cost of 50 needs 250 and
     * fails, while power 260 ends at 10.
     */
    private static boolean applyBaseUzumakiCostAndCooldown(Entity entity) {
        if (!(entity instanceof Player player) || RuntimeCompat.isClientSide(player)) {
            return true;
        }

        // One-element arrays let the capability lambda hand values back, because captured locals
        // must be effectively final.
        double[] currentPower = new double[]{0.0D};
        double[] selectedTechniqueCost = new double[]{0.0D};
        boolean[] hasCapability = new boolean[]{false};
        boolean creative = player.m_150110_().f_35937_;
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
            hasCapability[0] = true;
            currentPower[0] = vars.PlayerCursePower;
            selectedTechniqueCost[0] = Math.max(0.0D, vars.PlayerSelectCurseTechniqueCost);
        });
        if (!hasCapability[0]) {
            applyBaseUzumakiCooldown(player, creative);
            return true;
        }

        if (!creative) {
            double deltaToBase = SINGLE_SPECIAL_BASE_UZUMAKI_COST - selectedTechniqueCost[0];
            // Only a positive charge can fail. The 0.0001 margin lets power that equals the charge
            // up to rounding error pass.
            if (deltaToBase > 0.0D && currentPower[0] + 0.0001D < deltaToBase) {
                failCast(entity, "Not enough cursed energy.");
                return false;
            }

            // New power is clamped at zero, and the capability is synced so the client sees the
            // value.
            double newPower = Math.max(0.0D, currentPower[0] - deltaToBase);
            player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
                JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
                vars.PlayerCursePower = newPower;
                vars.syncPlayerVariables(player);
            });
        }

        applyBaseUzumakiCooldown(player, creative);
        return true;
    }

    /**
     * Removes both cooldown effects and adds back only the normal cooldown, with amplifier 0 and
     * the two boolean flags false; the combat cooldown stays removed.
     */
    private static void applyBaseUzumakiCooldown(Player player, boolean creative) {
        if (RuntimeCompat.isClientSide(player)) {
            return;
        }
        MobEffect cooldownEffect = JujutsucraftModMobEffects.COOLDOWN_TIME.get();
        MobEffect combatCooldownEffect = JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get();
        int cooldownTicks = creative ? 1 : SINGLE_SPECIAL_BASE_UZUMAKI_COOLDOWN_TICKS;
        player.m_21195_(cooldownEffect);
        player.m_21195_(combatCooldownEffect);
        player.m_7292_(new MobEffectInstance(cooldownEffect, cooldownTicks, 0, false, false));
    }

    /**
     * Shared body of both single-special entry points. A cast still marked active after skill went
     * back to 0 and both input flags went off counts as stale and is aborted with its backup
     * restored, so the next begin starts clean. If no cast is active afterwards,
     * beginSingleSpecialUzumaki must succeed before the chosen stage procedure runs.
     */
    private static boolean executeSingleSpecialUzumakiInternal(LevelAccessor level, double x, double y, double z, Entity entity, boolean miniStage) {
        if (entity == null) {
            return false;
        }

        CompoundTag data = entity.getPersistentData();
        boolean staleActive = data.m_128471_(SINGLE_SPECIAL_ACTIVE_KEY)
                && Math.abs(data.m_128459_("skill")) < 0.0001D
                && !data.m_128471_("PRESS_Z")
                && !data.m_128471_("uzumaki");
        if (staleActive) {
            abortSingleSpecialCast(entity, true);
        }

        // When a cast is already active, begin is skipped and the stage procedure runs directly.
        if (!data.m_128471_(SINGLE_SPECIAL_ACTIVE_KEY) && !beginSingleSpecialUzumaki(level, x, y, z, entity)) {
            return false;
        }

        if (miniStage) {
            SkillUzumakiMiniProcedure.execute(level, x, y, z, entity);
        } else {
            SkillUzumakiProcedure.execute(level, x, y, z, entity);
        }
        return true;
    }

    /**
     * Overload that also refreshes the technique selection whenever the backup is restored.
     */
    public static void abortSingleSpecialCast(Entity entity, boolean restoreBackup) {
        abortSingleSpecialCast(entity, restoreBackup, true);
    }

    /**
     * Ends a single-special cast early. It does nothing unless the active flag or a backup entry
     * exists. The backup must be restored before clearSingleSpecialState runs, because that call
     * removes the backup tag. The selection is refreshed only when slots were restored and
     * refreshSelection is true.
     */
    public static void abortSingleSpecialCast(Entity entity, boolean restoreBackup, boolean refreshSelection) {
        if (entity == null) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        boolean active = data.m_128471_(SINGLE_SPECIAL_ACTIVE_KEY);
        boolean hasBackup = data.m_128425_(SINGLE_SPECIAL_BACKUP_KEY, 9);
        if (!active && !hasBackup) {
            return;
        }

        if (restoreBackup) {
            restoreSingleSpecialBackup(data);
        }
        clearSingleSpecialState(data);
        // The cast context and input flags are dropped as well, so no later tick or return hook
        // tries to finalize the aborted cast.
        clearUzumakiCastContext(data);
        clearResidualUzumakiInput(entity);
        if (restoreBackup && refreshSelection) {
            refreshTechniqueSelection(entity);
        }
        GetoProcedureDebugTracer.trace(
                "GetoUzumakiHooks",
                "SINGLE_SPECIAL_ABORT",
                RuntimeCompat.getLevel(entity),
                entity,
                "restoreBackup=" + restoreBackup
        );
    }

    /**
     * Clears leftover Uzumaki state, but only when hasResidualUzumakiState finds some; otherwise
     * it returns false and changes nothing. It cancels the extraction override, clears the cast
     * context and input flags, and zeroes both counters. "skill" is zeroed too unless
     * preserveSkill is true.
     */
    public static boolean clearStaleSpecialUzumakiState(Entity entity, boolean preserveSkill, boolean refreshSelection) {
        if (entity == null) {
            return false;
        }

        CompoundTag data = entity.getPersistentData();
        boolean hasResidualState = hasResidualUzumakiState(data);
        if (!hasResidualState) {
            return false;
        }

        GetoExtractionState.cancelUzumakiOverride(entity, false, refreshSelection);
        clearUzumakiCastContext(data);
        clearResidualUzumakiInput(entity);
        data.m_128347_("cnt1", 0.0D);
        data.m_128347_("cnt9", 0.0D);
        if (!preserveSkill) {
            data.m_128347_("skill", 0.0D);
        }
        return true;
    }

    /**
     * Public view of hasResidualUzumakiState for a whole entity; a null entity gives false.
     */
    public static boolean hasResidualUzumakiInput(Entity entity) {
        if (entity == null) {
            return false;
        }
        return hasResidualUzumakiState(entity.getPersistentData());
    }

    /**
     * Name to show for a sneak single-special cast, or null when none applies. It needs the
     * m_6144_ check and either an active clone technique or a running single-special cast. A name
     * resolved from currentName wins over the selected technique's name, and the selection lookup
     * here does not fall back to the technique id. If currentName resolves to display name N, the
     * result is "Maximum: Uzumaki(N)".
     */
    public static String previewSneakSingleSpecialUzumakiName(Entity entity, String currentName) {
        if (entity == null || !entity.m_6144_()) {
            return null;
        }
        if (!GetoCloneTechnique.isActiveCloneTechnique(entity) && !isSingleSpecialCastActive(entity)) {
            return null;
        }

        SelectedTechniqueContext selected = selectedTechniqueContext(entity);
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry currentNameEntry = resolveExtractionFromName(currentName);
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry selectedExtractionEntry = resolveSelectedTechniqueExtractionEntry(selected, false);
        if (currentNameEntry == null && selectedExtractionEntry == null) {
            return null;
        }

        if (currentNameEntry != null && currentNameEntry.displayName() != null && !currentNameEntry.displayName().isBlank()) {
            return "Maximum: Uzumaki(" + currentNameEntry.displayName() + ")";
        }

        if (selectedExtractionEntry != null && selectedExtractionEntry.displayName() != null && !selectedExtractionEntry.displayName().isBlank()) {
            return "Maximum: Uzumaki(" + selectedExtractionEntry.displayName() + ")";
        }

        return null;
    }

    /**
     * Returns the riff-raff label only when the m_6144_ check passes, the clone technique is
     * active, at least one stored spirit is riff-raff consumable, and isRiffRaffUzumakiSelection
     * accepts the selection together with currentName.
     */
    public static String previewSneakRiffRaffUzumakiName(Entity entity, String currentName) {
        if (entity == null || !entity.m_6144_() || !GetoCloneTechnique.isActiveCloneTechnique(entity)) {
            return null;
        }

        SelectedTechniqueContext selected = selectedTechniqueContext(entity);
        if (!hasRiffRaffConsumableSpirits(entity)) {
            return null;
        }

        if (!isRiffRaffUzumakiSelection(selected, currentName)) {
            return null;
        }

        return RIFF_RAFF_PREVIEW_NAME;
    }

    /**
     * Uses the same target choice as beginSingleSpecialUzumaki, which only considers slots with an
     * extractable technique, but it checks neither energy nor the clone procedure context.
     */
    public static boolean canUseSneakSingleSpecialUzumaki(Entity entity) {
        if (entity == null || !entity.m_6144_() || !GetoCloneTechnique.isActiveCloneTechnique(entity)) {
            return false;
        }
        List<GetoStorageAccess.StoredSpiritSlot> allSlots = GetoStorageAccess.readStoredSpirits(entity.getPersistentData());
        GetoStorageAccess.StoredSpiritSlot target = selectSpecialTarget(entity, allSlots);
        return target != null;
    }

    public static boolean isSingleSpecialCastActive(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(SINGLE_SPECIAL_ACTIVE_KEY);
    }

    /**
     * Server hook at the head of each Uzumaki procedure call. The first call of a cast opens the
     * context: it snapshots the stored slots and fixes the mode. In riff-raff mode it also records
     * and clears every non-consumable slot, so the procedure can only consume riff-raff spirits.
     * Later calls of the same cast only clear the isolated slots again. Every call also checks the
     * no-return window.
     */
    public static void onUzumakiCastHead(LevelAccessor level, Entity entity, boolean miniStage) {
        if (entity == null || RuntimeCompat.isClientSide(level) || !GetoCloneTechnique.isCloneProcedureContext(entity)) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        if (!data.m_128471_(UZUMAKI_CAST_ACTIVE_KEY)) {
            List<GetoStorageAccess.StoredSpiritSlot> before = GetoStorageAccess.readStoredSpirits(data);
            // The mode is resolved before the active flag is set. resolveUzumakiCastMode reads the
            // force flag and the single-special state, not this context.
            String mode = resolveUzumakiCastMode(entity);
            data.m_128379_(UZUMAKI_CAST_ACTIVE_KEY, true);
            data.m_128359_(UZUMAKI_CAST_MODE_KEY, mode);
            data.m_128379_(UZUMAKI_CAST_NO_RETURN_KEY, false);
            data.m_128405_(UZUMAKI_CAST_STALE_TICKS_KEY, 0);
            // The snapshot is taken before protected slots are cleared, so it lists every spirit.
            // Finalizing compares against it to count consumed spirits.
            data.m_128365_(UZUMAKI_CAST_BEFORE_KEY, toSlotListTag(before));
            if (UZUMAKI_MODE_RIFFRAFF.equals(mode)) {
                List<GetoStorageAccess.StoredSpiritSlot> protectedSlots = selectRiffRaffProtectedSlots(before);
                data.m_128365_(UZUMAKI_CAST_PROTECTED_KEY, toSlotListTag(protectedSlots));
                for (GetoStorageAccess.StoredSpiritSlot slot : protectedSlots) {
                    GetoStorageAccess.clearSlot(data, slot.slot());
                }
                GetoExtractionState.markRiffRaffUzumaki(entity);
            } else {
                // Regular and special modes keep no protected list, so any leftover list from an
                // earlier context is removed.
                data.m_128473_(UZUMAKI_CAST_PROTECTED_KEY);
            }
            GetoProcedureDebugTracer.trace(
                    "GetoUzumakiHooks",
                    "CAST_CONTEXT_START",
                    level,
                    entity,
                    "mode=" + mode + ", beforeSlots=" + before.size() + ", mini=" + miniStage
            );
        } else {
            // Clears the protected or backed-up slots again on each later call, so they stay empty
            // for the whole cast.
            enforceUzumakiIsolation(entity);
        }

        // Latches no-return. During a single-special cast it also sets the max-reached key, which
        // finalizeSingleSpecialCast reads alongside the no-return flag.
        markNoReturnIfReached(data);
        if (data.m_128471_(SINGLE_SPECIAL_ACTIVE_KEY) && data.m_128471_(UZUMAKI_CAST_NO_RETURN_KEY)) {
            data.m_128379_(SINGLE_SPECIAL_MAX_REACHED_KEY, true);
        }
    }

    /**
     * Server hook after an Uzumaki procedure call returns. Whether it finalizes depends on "skill"
     * already being 0.
     */
    public static void onUzumakiCastReturn(LevelAccessor level, Entity entity, boolean miniStage) {
        if (entity == null || RuntimeCompat.isClientSide(level) || !GetoCloneTechnique.isCloneProcedureContext(entity)) {
            return;
        }
        finalizePendingUzumakiCast(level, entity, miniStage, "RETURN");
    }

    /**
     * Per-tick server check for players with an open cast context. While "skill" is non-zero the
     * cast is still running. Riff-raff casts then keep protected slots cleared and count stale
     * ticks; after 4 consecutive stale ticks they force skill to 0 and finalize. Once skill is 0,
     * any mode is finalized.
     */
    public static void onServerPlayerTick(Player player) {
        if (player == null || RuntimeCompat.isClientSide(player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(UZUMAKI_CAST_ACTIVE_KEY)) {
            return;
        }

        markNoReturnIfReached(data);
        if (data.m_128471_(SINGLE_SPECIAL_ACTIVE_KEY) && data.m_128471_(UZUMAKI_CAST_NO_RETURN_KEY)) {
            data.m_128379_(SINGLE_SPECIAL_MAX_REACHED_KEY, true);
        }
        if (Math.abs(data.m_128459_("skill")) > 0.0001D) {
            if (UZUMAKI_MODE_RIFFRAFF.equals(data.m_128461_(UZUMAKI_CAST_MODE_KEY))) {
                enforceUzumakiIsolation(player);
                // Stale means skill stays at 1815 or 1816 with all three input flags off. Any tick
                // that is not stale resets the counter, so the ticks must be consecutive: stale on
                // ticks 1 to 3 and input back on tick 4 sets the counter to 0 again.
                if (isStaleRiffRaffCast(data)) {
                    int staleTicks = data.m_128451_(UZUMAKI_CAST_STALE_TICKS_KEY) + 1;
                    data.m_128405_(UZUMAKI_CAST_STALE_TICKS_KEY, staleTicks);
                    if (staleTicks >= UZUMAKI_STALE_FINALIZE_TICKS) {
                        // Skill is zeroed first, because finalizePendingUzumakiCast does nothing
                        // while skill is non-zero.
                        data.m_128347_("skill", 0.0D);
                        finalizePendingUzumakiCast(RuntimeCompat.getLevel(player), player, false, "STALE_TICK");
                    }
                } else {
                    data.m_128405_(UZUMAKI_CAST_STALE_TICKS_KEY, 0);
                }
            }
            // Regular and special casts are never finalized here while skill is non-zero.
            return;
        }

        // Skill is back to 0, so the cast has ended: the stale counter resets and the context is
        // settled.
        data.m_128405_(UZUMAKI_CAST_STALE_TICKS_KEY, 0);
        finalizePendingUzumakiCast(RuntimeCompat.getLevel(player), player, false, "TICK");
    }

    /**
     * Erases every cast-context key, including the force flag. After this, the next cast head
     * opens a new context with a fresh snapshot.
     */
    private static void clearUzumakiCastContext(CompoundTag data) {
        if (data == null) {
            return;
        }
        data.m_128379_(UZUMAKI_CAST_ACTIVE_KEY, false);
        data.m_128359_(UZUMAKI_CAST_MODE_KEY, "");
        data.m_128379_(UZUMAKI_CAST_NO_RETURN_KEY, false);
        data.m_128379_(UZUMAKI_FORCE_RIFFRAFF_KEY, false);
        data.m_128405_(UZUMAKI_CAST_STALE_TICKS_KEY, 0);
        data.m_128473_(UZUMAKI_CAST_BEFORE_KEY);
        data.m_128473_(UZUMAKI_CAST_PROTECTED_KEY);
    }

    /**
     * Mode priority is: an active single-special cast, then the force flag, then the riff-raff
     * request check, and regular otherwise. The preview check only adds a trace for a riff-raff
     * selection that had no consumable spirit. The riff-raff slot lookup is used only for tracing.
     */
    private static String resolveUzumakiCastMode(Entity entity) {
        if (isSingleSpecialCastActive(entity)) {
            return UZUMAKI_MODE_SPECIAL;
        }
        CompoundTag data = entity == null ? null : entity.getPersistentData();
        GetoStorageAccess.StoredSpiritSlot riffRaffSlot = firstRiffRaffConsumableSlot(entity);
        if (data != null && data.m_128471_(UZUMAKI_FORCE_RIFFRAFF_KEY)) {
            GetoProcedureDebugTracer.trace(
                    "GetoUzumakiHooks",
                    "RIFFRAFF_CAST_MODE_FORCED",
                    RuntimeCompat.getLevel(entity),
                    entity,
                    describeRiffRaffSlot(riffRaffSlot)
            );
            return UZUMAKI_MODE_RIFFRAFF;
        }
        SelectedTechniqueContext selected = selectedTechniqueContext(entity);
        if (isRiffRaffCastRequested(entity)) {
            GetoProcedureDebugTracer.trace(
                    "GetoUzumakiHooks",
                    "RIFFRAFF_CAST_MODE_SNEAK",
                    RuntimeCompat.getLevel(entity),
                    entity,
                    describeRiffRaffSlot(riffRaffSlot)
            );
            return UZUMAKI_MODE_RIFFRAFF;
        }
        if (isRiffRaffPreviewRequested(entity, selected)) {
            GetoProcedureDebugTracer.trace(
                    "GetoUzumakiHooks",
                    "RIFFRAFF_CAST_FALLBACK",
                    RuntimeCompat.getLevel(entity),
                    entity,
                    "noLowGradeMatch=true"
            );
        }
        return UZUMAKI_MODE_REGULAR;
    }

    private static boolean isRiffRaffModeRequested(Entity entity) {
        SelectedTechniqueContext selected = selectedTechniqueContext(entity);
        return isRiffRaffPreviewRequested(entity, selected) && hasRiffRaffConsumableSpirits(entity);
    }

    /**
     * Needs the m_6144_ check, an active clone technique, a riff-raff selection and at least one
     * consumable stored spirit. shouldForceRiffRaffUzumaki and resolveUzumakiCastMode rely on it.
     */
    private static boolean isRiffRaffCastRequested(Entity entity) {
        if (entity == null || !entity.m_6144_() || !GetoCloneTechnique.isActiveCloneTechnique(entity)) {
            return false;
        }
        SelectedTechniqueContext selected = selectedTechniqueContext(entity);
        return isRiffRaffPreviewRequested(entity, selected) && hasRiffRaffConsumableSpirits(entity);
    }

    /**
     * The selected name is passed as both arguments to the selection test, so only the stored
     * selection decides here, never a displayed name.
     */
    private static boolean isRiffRaffPreviewRequested(Entity entity, SelectedTechniqueContext selected) {
        if (entity == null || !entity.m_6144_() || !GetoCloneTechnique.isActiveCloneTechnique(entity)) {
            return false;
        }

        if (!isRiffRaffUzumakiSelection(selected, selected.name())) {
            return false;
        }

        return true;
    }

    // Explicit riff-raff names, technique id 15, or any uzumaki name count as a riff-raff selection.
    private static boolean isRiffRaffUzumakiSelection(SelectedTechniqueContext selected, String currentName) {
        if (selected == null) {
            return false;
        }
        if (isExplicitRiffRaffUzumakiName(currentName) || isExplicitRiffRaffUzumakiName(selected.name())) {
            return true;
        }

        if (Math.abs(selected.techniqueId() - 15.0D) < 0.01D) {
            return true;
        }

        return isBaseUzumakiName(currentName) || isBaseUzumakiName(selected.name());
    }

    /**
     * Latches the no-return flag at most once per cast. It needs one of the three input flags,
     * skill at 1815 or 1816, and cnt9 from 20 up to but not including 25. For example, cnt9 22
     * with "uzumaki" set and skill 1816 latches, while cnt9 25 does not. Once set, later calls
     * return early, so the flag stays until the context is cleared.
     */
    private static void markNoReturnIfReached(CompoundTag data) {
        if (data == null || data.m_128471_(UZUMAKI_CAST_NO_RETURN_KEY)) {
            return;
        }

        double cnt9 = data.m_128459_("cnt9");
        double skill = data.m_128459_("skill");
        boolean chargingInputActive = data.m_128471_("PRESS_Z")
                || data.m_128471_("uzumaki")
                || data.m_128471_("use_uzumaki");
        boolean inUzumakiSkill = Math.abs(skill - 1815.0D) < 0.01D || Math.abs(skill - 1816.0D) < 0.01D;
        if (chargingInputActive && inUzumakiSkill && cnt9 >= SINGLE_SPECIAL_MAXIMUM_CNT9_THRESHOLD && cnt9 < 25.0D) {
            data.m_128379_(UZUMAKI_CAST_NO_RETURN_KEY, true);
        }
    }

    /**
     * Acts according to the recorded mode: special clears backed-up slots, riff-raff clears
     * protected slots, and any other mode does nothing.
     */
    private static void enforceUzumakiIsolation(Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        String mode = data.m_128461_(UZUMAKI_CAST_MODE_KEY);
        if (UZUMAKI_MODE_SPECIAL.equals(mode)) {
            enforceSingleSpecialIsolation(data);
            return;
        }
        if (!UZUMAKI_MODE_RIFFRAFF.equals(mode)) {
            return;
        }

        List<GetoStorageAccess.StoredSpiritSlot> protectedSlots = readSlotListTag(data.m_128437_(UZUMAKI_CAST_PROTECTED_KEY, 10));
        for (GetoStorageAccess.StoredSpiritSlot slot : protectedSlots) {
            // Non-positive slot numbers are skipped and never cleared.
            if (slot.slot() <= 0) {
                continue;
            }
            GetoStorageAccess.clearSlot(data, slot.slot());
        }
    }

    /**
     * Returns every slot that is not riff-raff consumable. A null or empty input gives an
     * immutable empty list.
     */
    private static List<GetoStorageAccess.StoredSpiritSlot> selectRiffRaffProtectedSlots(List<GetoStorageAccess.StoredSpiritSlot> slots) {
        if (slots == null || slots.isEmpty()) {
            return List.of();
        }
        List<GetoStorageAccess.StoredSpiritSlot> protectedSlots = new ArrayList<>();
        for (GetoStorageAccess.StoredSpiritSlot slot : slots) {
            if (isRiffRaffProtectedSpirit(slot)) {
                protectedSlots.add(slot);
            }
        }
        return protectedSlots;
    }

    /**
     * Stores each slot as a compound with "slot", "y", "name" and "num"; readSlotListTag reads the
     * same four fields back. A null input gives an empty ListTag.
     */
    private static ListTag toSlotListTag(List<GetoStorageAccess.StoredSpiritSlot> slots) {
        ListTag list = new ListTag();
        if (slots == null) {
            return list;
        }
        for (GetoStorageAccess.StoredSpiritSlot slot : slots) {
            CompoundTag slotTag = new CompoundTag();
            slotTag.m_128405_("slot", slot.slot());
            slotTag.m_128347_("y", slot.yData());
            slotTag.m_128359_("name", slot.spiritName());
            slotTag.m_128347_("num", slot.friendNum());
            list.add(slotTag);
        }
        return list;
    }

    /**
     * Inverse of toSlotListTag. A null or empty tag gives an immutable empty list; otherwise it
     * returns a new ArrayList in tag order.
     */
    private static List<GetoStorageAccess.StoredSpiritSlot> readSlotListTag(ListTag listTag) {
        if (listTag == null || listTag.isEmpty()) {
            return List.of();
        }
        List<GetoStorageAccess.StoredSpiritSlot> slots = new ArrayList<>(listTag.size());
        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag slotTag = listTag.m_128728_(i);
            slots.add(new GetoStorageAccess.StoredSpiritSlot(
                    slotTag.m_128451_("slot"),
                    slotTag.m_128459_("y"),
                    slotTag.m_128461_("name"),
                    slotTag.m_128459_("num")
            ));
        }
        return slots;
    }

    /**
     * Settles a single-special cast on the server. A missing target slot aborts with the backup
     * restored. If the maximum was reached, a target that is still present is cleared and one
     * extracted item is given. If it was not reached, a target the procedure consumed is written
     * back from the saved fields. Every path that reaches the end restores the backup, clears the
     * state, cancels the override, clears input and refreshes the selection.
     */
    private static void finalizeSingleSpecialCast(Entity entity, boolean noReturnReached) {
        if (entity == null || RuntimeCompat.isClientSide(entity)) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        int targetSlot = data.m_128451_(SINGLE_SPECIAL_TARGET_SLOT_KEY);
        if (targetSlot <= 0) {
            abortSingleSpecialCast(entity, true);
            GetoExtractionState.cancelUzumakiOverride(entity, false);
            return;
        }

        // A storage value of exactly 0 is treated as an empty slot, here and in
        // restoreSingleSpecialTargetIfMissing.
        boolean targetConsumed = data.m_128459_(GetoStorageAccess.storageKey(targetSlot)) == 0.0D;
        boolean maximumReached = data.m_128471_(SINGLE_SPECIAL_MAX_REACHED_KEY) || noReturnReached;
        if (maximumReached) {
            if (!targetConsumed) {
                GetoStorageAccess.clearSlot(data, targetSlot);
                targetConsumed = true;
            }
            if (targetConsumed) {
                grantSingleSpecialExtractionItem(entity);
            }
        } else if (targetConsumed) {
            restoreSingleSpecialTargetIfMissing(data);
        }

        // The backup is restored only after the target has been handled, so the target checks
        // above see only the target slot.
        restoreSingleSpecialBackup(data);
        clearSingleSpecialState(data);
        GetoExtractionState.cancelUzumakiOverride(entity, false);
        clearResidualUzumakiInput(entity);
        refreshTechniqueSelection(entity);
    }

    /**
     * Gives at most one extracted-technique item per single-special cast.
     * SINGLE_SPECIAL_EXTRACTED_KEY is set after giving and is reset only by
     * writeSingleSpecialState or clearSingleSpecialState. A technique id of 0 or less gives
     * nothing, and a blank display name becomes "Unknown".
     */
    private static void grantSingleSpecialExtractionItem(Entity entity) {
        if (!(entity instanceof Player player) || RuntimeCompat.isClientSide(player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        if (data.m_128471_(SINGLE_SPECIAL_EXTRACTED_KEY)) {
            return;
        }

        double techniqueId = data.m_128459_(SINGLE_SPECIAL_TECHNIQUE_ID_KEY);
        if (techniqueId <= 0.0D) {
            return;
        }

        String displayName = data.m_128461_(SINGLE_SPECIAL_DISPLAY_NAME_KEY);
        if (displayName == null || displayName.isBlank()) {
            displayName = "Unknown";
        }
        ItemHandlerHelper.giveItemToPlayer(player, createExtractedTechniqueItem(displayName, techniqueId));
        GetoStorageStateDebugger.recordExplicitConsumption(player, displayName, GetoSpecialTechniqueRegistry.normalize(displayName), 1, "single_special_uzumaki");
        player.m_5661_(Component.m_237113_("Extracted " + displayName + " technique."), true);
        data.m_128379_(SINGLE_SPECIAL_EXTRACTED_KEY, true);
    }

    /**
     * Builds one extracted ball whose item tag holds the spirit name (null becomes an empty
     * string) and the technique id, under GetoExtractionState's item keys.
     */
    private static ItemStack createExtractedTechniqueItem(String spiritName, double techniqueId) {
        ItemStack stack = new ItemStack(ExampleMod.EXTRACTED_CURSE_TECHNIQUE_BALL.get());
        CompoundTag itemTag = stack.m_41784_();
        itemTag.m_128359_(GetoExtractionState.ITEM_SPIRIT_NAME_KEY, spiritName == null ? "" : spiritName);
        itemTag.m_128347_(GetoExtractionState.ITEM_TECHNIQUE_ID_KEY, techniqueId);
        return stack;
    }

    /**
     * Used for regular and riff-raff casts. It counts extractable spirits by normalized display
     * name before and after the cast and gives one item for each missing spirit. For example, two
     * spirits resolving to A and one to B before, and one A and one B after, gives one A item.
     * Spirits without a technique id above zero are ignored on both sides.
     */
    private static void grantExtractionItemsForConsumed(
            Entity entity,
            List<GetoStorageAccess.StoredSpiritSlot> beforeSlots,
            CompoundTag data
    ) {
        if (!(entity instanceof Player player) || RuntimeCompat.isClientSide(player)) {
            return;
        }
        if (beforeSlots == null || beforeSlots.isEmpty() || data == null) {
            return;
        }

        Map<String, Integer> beforeCounts = new LinkedHashMap<>();
        Map<String, GetoSpecialTechniqueRegistry.SpiritTechniqueEntry> entryByKey = new LinkedHashMap<>();
        // Lookup cache shared by both passes, keyed by spirit name and rounded y value.
        Map<String, GetoSpecialTechniqueRegistry.SpiritTechniqueEntry> resolveCache = new LinkedHashMap<>();

        for (GetoStorageAccess.StoredSpiritSlot slot : beforeSlots) {
            GetoSpecialTechniqueRegistry.SpiritTechniqueEntry entry = resolveExtractionEntry(slot.spiritName(), slot.yData(), resolveCache);
            if (entry == null || entry.techniqueId() <= 0.0D) {
                continue;
            }
            String key = GetoSpecialTechniqueRegistry.normalize(entry.displayName());
            beforeCounts.put(key, beforeCounts.getOrDefault(key, 0) + 1);
            // The first entry seen for a key supplies the display name and id for every item given
            // under that key.
            entryByKey.putIfAbsent(key, entry);
        }

        if (beforeCounts.isEmpty()) {
            return;
        }

        List<GetoStorageAccess.StoredSpiritSlot> afterSlots = GetoStorageAccess.readStoredSpirits(data);
        Map<String, Integer> afterCounts = new LinkedHashMap<>();
        for (GetoStorageAccess.StoredSpiritSlot slot : afterSlots) {
            GetoSpecialTechniqueRegistry.SpiritTechniqueEntry entry = resolveExtractionEntry(slot.spiritName(), slot.yData(), resolveCache);
            if (entry == null || entry.techniqueId() <= 0.0D) {
                continue;
            }
            String key = GetoSpecialTechniqueRegistry.normalize(entry.displayName());
            afterCounts.put(key, afterCounts.getOrDefault(key, 0) + 1);
        }

        int extractedItems = 0;
        for (Map.Entry<String, Integer> beforeEntry : beforeCounts.entrySet()) {
            String key = beforeEntry.getKey();
            // When a key has more spirits after than before, the difference is zero or negative
            // and that key is skipped.
            int consumedCount = beforeEntry.getValue() - afterCounts.getOrDefault(key, 0);
            if (consumedCount <= 0) {
                continue;
            }

            GetoSpecialTechniqueRegistry.SpiritTechniqueEntry entry = entryByKey.get(key);
            if (entry == null) {
                continue;
            }

            for (int i = 0; i < consumedCount; i++) {
                ItemHandlerHelper.giveItemToPlayer(player, createExtractedTechniqueItem(entry.displayName(), entry.techniqueId()));
                extractedItems++;
            }
            GetoStorageStateDebugger.recordExplicitConsumption(player, entry.displayName(), key, consumedCount, "base_or_riffraff_uzumaki");
        }

        if (extractedItems > 0) {
            player.m_5661_(Component.m_237113_("Extracted " + extractedItems + " technique item(s)."), true);
        }
    }

    /**
     * Looks up by name first, then uses the y value as a technique id. The result is cached under
     * the name, a bar and the rounded y, so a spirit named N with y 7.6 is cached as "N|8". A null
     * result is cached too, and containsKey finds it again.
     */
    private static GetoSpecialTechniqueRegistry.SpiritTechniqueEntry resolveExtractionEntry(
            String spiritName,
            double yData,
            Map<String, GetoSpecialTechniqueRegistry.SpiritTechniqueEntry> cache
    ) {
        String key = (spiritName == null ? "" : spiritName) + "|" + Math.round(yData);
        if (cache.containsKey(key)) {
            return cache.get(key);
        }

        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry entry = resolveExtractionFromName(spiritName);
        if (entry == null || entry.techniqueId() <= 0.0D) {
            entry = GetoSpecialTechniqueRegistry.resolveExtractionByTechniqueId(yData);
        }
        cache.put(key, entry);
        return entry;
    }

    /**
     * True when the normalized name contains "uzumaki".
     */
    private static boolean isBaseUzumakiName(String name) {
        if (name == null || name.isBlank()) {
            return false;
        }
        String normalized = GetoSpecialTechniqueRegistry.normalize(name);
        return !normalized.isBlank() && normalized.contains("uzumaki");
    }

    /**
     * True only when the normalized name contains both "uzumaki" and "riffraff".
     */
    private static boolean isExplicitRiffRaffUzumakiName(String name) {
        if (name == null || name.isBlank()) {
            return false;
        }
        String normalized = GetoSpecialTechniqueRegistry.normalize(name);
        return normalized.contains("uzumaki") && normalized.contains("riffraff");
    }

    /**
     * Sets the force flag, resets the stale counter and marks the riff-raff override in
     * GetoExtractionState. The flag stays set until the cast context is cleared, failCast runs or
     * clearResidualUzumakiInput runs.
     */
    private static void primeRiffRaffCast(Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.m_128379_(UZUMAKI_FORCE_RIFFRAFF_KEY, true);
        data.m_128405_(UZUMAKI_CAST_STALE_TICKS_KEY, 0);
        GetoExtractionState.markRiffRaffUzumaki(entity);
    }

    /**
     * Closes an open cast context once "skill" is back to 0. Otherwise it returns without changes,
     * so callers may invoke it repeatedly. Special mode hands off to finalizeSingleSpecialCast.
     * Riff-raff mode first writes the protected slots back; then riff-raff and regular modes both
     * give items for spirits missing compared with the snapshot. The context is cleared last.
     */
    private static void finalizePendingUzumakiCast(LevelAccessor level, Entity entity, boolean miniStage, String source) {
        if (entity == null) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        if (!data.m_128471_(UZUMAKI_CAST_ACTIVE_KEY)) {
            return;
        }
        if (Math.abs(data.m_128459_("skill")) > 0.0001D) {
            return;
        }

        String mode = data.m_128461_(UZUMAKI_CAST_MODE_KEY);
        List<GetoStorageAccess.StoredSpiritSlot> before = readSlotListTag(data.m_128437_(UZUMAKI_CAST_BEFORE_KEY, 10));
        if (UZUMAKI_MODE_SPECIAL.equals(mode)) {
            boolean noReturnReached = data.m_128471_(UZUMAKI_CAST_NO_RETURN_KEY);
            finalizeSingleSpecialCast(entity, noReturnReached);
        } else {
            if (UZUMAKI_MODE_RIFFRAFF.equals(mode)) {
                List<GetoStorageAccess.StoredSpiritSlot> protectedSlots = readSlotListTag(data.m_128437_(UZUMAKI_CAST_PROTECTED_KEY, 10));
                // Protected slots are restored before counting, so they appear in the after list
                // and are not counted as consumed.
                GetoStorageAccess.restoreSlots(data, protectedSlots);
                GetoExtractionState.cancelUzumakiOverride(entity, false);
                refreshTechniqueSelection(entity);
            }
            grantExtractionItemsForConsumed(entity, before, data);
        }

        clearUzumakiCastContext(data);
        GetoProcedureDebugTracer.trace(
                "GetoUzumakiHooks",
                "CAST_CONTEXT_END",
                level,
                entity,
                "mode=" + mode + ", mini=" + miniStage + ", source=" + source
        );
    }

    // Every spirit that riff-raff may not consume is protected during the cast.
    private static boolean isRiffRaffProtectedSpirit(GetoStorageAccess.StoredSpiritSlot slot) {
        return !isRiffRaffConsumableSpirit(slot);
    }

    private static boolean hasRiffRaffConsumableSpirits(Entity entity) {
        return firstRiffRaffConsumableSlot(entity) != null;
    }

    /**
     * Only riff-raff contexts can be stale. Any of the three input flags means the cast is still
     * driven.
     */
    private static boolean isStaleRiffRaffCast(CompoundTag data) {
        if (data == null || !UZUMAKI_MODE_RIFFRAFF.equals(data.m_128461_(UZUMAKI_CAST_MODE_KEY))) {
            return false;
        }

        if (data.m_128471_("PRESS_Z") || data.m_128471_("uzumaki") || data.m_128471_("use_uzumaki")) {
            return false;
        }

        double skill = data.m_128459_("skill");
        return Math.abs(skill - 1815.0D) < 0.01D || Math.abs(skill - 1816.0D) < 0.01D;
    }

    /**
     * Returns the first consumable slot, in the order readStoredSpirits gives, or null when there
     * is none.
     */
    private static GetoStorageAccess.StoredSpiritSlot firstRiffRaffConsumableSlot(Entity entity) {
        if (entity == null) {
            return null;
        }
        return firstRiffRaffConsumableSlot(GetoStorageAccess.readStoredSpirits(entity.getPersistentData()));
    }

    private static GetoStorageAccess.StoredSpiritSlot firstRiffRaffConsumableSlot(List<GetoStorageAccess.StoredSpiritSlot> slots) {
        if (slots == null || slots.isEmpty()) {
            return null;
        }

        for (GetoStorageAccess.StoredSpiritSlot slot : slots) {
            if (isRiffRaffConsumableSpirit(slot)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * A slot qualifies when its name is not blank, it is not a single-cap grade spirit for its y
     * value, and the low-grade registry marks the name as riff-raff consumable.
     */
    private static boolean isRiffRaffConsumableSpirit(GetoStorageAccess.StoredSpiritSlot slot) {
        if (slot == null) {
            return false;
        }
        String spiritName = slot.spiritName();
        if (spiritName == null || spiritName.isBlank()) {
            return false;
        }
        if (GetoStorageAccess.isSingleCapGradeSpirit(spiritName, slot.yData())) {
            return false;
        }
        return GetoLowGradeSpiritRegistry.isRiffRaffConsumable(spiritName);
    }

    /**
     * Builds the text passed to the debug tracer. Missing low-grade data gives empty display-name
     * and category fields.
     */
    private static String describeRiffRaffSlot(GetoStorageAccess.StoredSpiritSlot slot) {
        if (slot == null) {
            return "slot=none";
        }
        GetoLowGradeSpiritRegistry.LowGradeSpiritEntry lowGrade = GetoLowGradeSpiritRegistry.resolve(slot.spiritName());
        String category = lowGrade == null ? "" : lowGrade.category().name();
        String displayName = lowGrade == null ? "" : lowGrade.displayName();
        return "slot=" + slot.slot()
                + ", spirit=" + slot.spiritName()
                + ", lowGrade=" + displayName
                + ", category=" + category;
    }

    /**
     * Residual state means any of these: an active single-special cast, a backup entry, an open
     * cast context, "use_uzumaki" set, a non-blank extraction override mode, or skill at 1815 or
     * 1816 with "PRESS_Z" or "uzumaki" still set.
     */
    private static boolean hasResidualUzumakiState(CompoundTag data) {
        if (data == null) {
            return false;
        }
        if (data.m_128471_(SINGLE_SPECIAL_ACTIVE_KEY)
                || data.m_128425_(SINGLE_SPECIAL_BACKUP_KEY, 9)
                || data.m_128471_(UZUMAKI_CAST_ACTIVE_KEY)
                || data.m_128471_("use_uzumaki")
                || !data.m_128461_(GetoExtractionState.UZUMAKI_OVERRIDE_MODE_KEY).isBlank()) {
            return true;
        }
        double skill = data.m_128459_("skill");
        boolean uzumakiSkill = Math.abs(skill - 1815.0D) < 0.01D || Math.abs(skill - 1816.0D) < 0.01D;
        return uzumakiSkill && (data.m_128471_("PRESS_Z") || data.m_128471_("uzumaki"));
    }

    /**
     * Returns an entry only when its technique id is above zero. It tries the name first, then the
     * slot's y value as a technique id.
     */
    private static GetoSpecialTechniqueRegistry.SpiritTechniqueEntry resolveUsableExtractionForSlot(GetoStorageAccess.StoredSpiritSlot slot) {
        if (slot == null) {
            return null;
        }

        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry entry = resolveExtractionFromName(slot.spiritName());
        if (entry == null || entry.techniqueId() <= 0.0D) {
            entry = GetoSpecialTechniqueRegistry.resolveExtractionByTechniqueId(slot.yData());
        }
        if (entry == null || entry.techniqueId() <= 0.0D) {
            return null;
        }
        return entry;
    }

    /**
     * Rewrites the target slot from the saved y, name and num when that slot's storage value is 0.
     * Nothing is written when no target is recorded, the slot is occupied, or every saved field is
     * zero or blank. Returns true only when it wrote the slot.
     */
    private static boolean restoreSingleSpecialTargetIfMissing(CompoundTag data) {
        if (data == null) {
            return false;
        }

        int targetSlot = data.m_128451_(SINGLE_SPECIAL_TARGET_SLOT_KEY);
        if (targetSlot <= 0) {
            return false;
        }

        if (data.m_128459_(GetoStorageAccess.storageKey(targetSlot)) != 0.0D) {
            return false;
        }

        double y = data.m_128459_(SINGLE_SPECIAL_TARGET_Y_KEY);
        String name = data.m_128461_(SINGLE_SPECIAL_TARGET_NAME_KEY);
        double num = data.m_128459_(SINGLE_SPECIAL_TARGET_NUM_KEY);
        if (y == 0.0D
                && (name == null || name.isBlank())
                && num == 0.0D) {
            return false;
        }

        GetoStorageAccess.writeSlot(data, targetSlot, new GetoStorageAccess.StoredSpiritSlot(targetSlot, y, name, num));
        return true;
    }

    /**
     * Acts only while a single-special cast is active and a backup exists. It clears every
     * backed-up slot except the target and any non-positive slot number.
     */
    private static void enforceSingleSpecialIsolation(CompoundTag data) {
        if (data == null || !data.m_128471_(SINGLE_SPECIAL_ACTIVE_KEY)) {
            return;
        }
        if (!data.m_128425_(SINGLE_SPECIAL_BACKUP_KEY, 9)) {
            return;
        }

        int targetSlot = data.m_128451_(SINGLE_SPECIAL_TARGET_SLOT_KEY);
        ListTag backupTag = data.m_128437_(SINGLE_SPECIAL_BACKUP_KEY, 10);
        for (int i = 0; i < backupTag.size(); i++) {
            CompoundTag slotTag = backupTag.m_128728_(i);
            int slot = slotTag.m_128451_("slot");
            if (slot <= 0 || slot == targetSlot) {
                continue;
            }
            GetoStorageAccess.clearSlot(data, slot);
        }
    }

    /**
     * Scores every extractable slot against the player's selection and returns the best one; slots
     * without a usable technique are skipped. If no slot scores above 0, a lone extractable slot
     * is returned, and otherwise null.
     */
    private static GetoStorageAccess.StoredSpiritSlot selectSpecialTarget(Entity entity, List<GetoStorageAccess.StoredSpiritSlot> allSlots) {
        if (allSlots == null || allSlots.isEmpty()) {
            return null;
        }

        SelectedTechniqueContext selected = selectedTechniqueContext(entity);
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry selectedExtraction = resolveSelectedTechniqueExtractionEntry(selected);
        String selectedDisplayNormalized = selectedExtraction == null
                ? ""
                : GetoSpecialTechniqueRegistry.normalize(selectedExtraction.displayName());
        String selectedNameNormalized = GetoSpecialTechniqueRegistry.normalize(selected.name());
        double selectedTechnique = selected.techniqueId();
        long selectedTechniqueRounded = Math.round(selectedTechnique);
        boolean hasSelectedTechniqueId = selectedTechnique > 0.0D;
        CompoundTag selectionData = entity == null ? null : entity.getPersistentData();
        // Persistent "friend_num" and "friend_num_worker" values within 0.0001 of zero count as
        // unset and cannot produce a match.
        double selectedFriendNum = selectionData == null ? 0.0D : selectionData.m_128459_("friend_num");
        double selectedFriendNumWorker = selectionData == null ? 0.0D : selectionData.m_128459_("friend_num_worker");
        boolean hasSelectedFriendNum = Math.abs(selectedFriendNum) > 0.0001D;
        boolean hasSelectedFriendNumWorker = Math.abs(selectedFriendNumWorker) > 0.0001D;

        GetoStorageAccess.StoredSpiritSlot bestMatch = null;
        int bestScore = Integer.MIN_VALUE;
        GetoStorageAccess.StoredSpiritSlot onlyExtractable = null;
        int extractableCount = 0;

        for (GetoStorageAccess.StoredSpiritSlot slot : allSlots) {
            GetoSpecialTechniqueRegistry.SpiritTechniqueEntry slotEntry = resolveUsableExtractionForSlot(slot);
            if (slotEntry == null || slotEntry.techniqueId() <= 0.0D) {
                continue;
            }

            extractableCount++;
            if (onlyExtractable == null) {
                onlyExtractable = slot;
            }

            String slotDisplayNormalized = GetoSpecialTechniqueRegistry.normalize(slotEntry.displayName());
            String slotNameNormalized = GetoSpecialTechniqueRegistry.normalize(slot.spiritName());
            long slotTechniqueRounded = Math.round(slotEntry.techniqueId());
            long slotStorageRounded = Math.round(slot.yData());
            boolean friendNumExactMatch = hasSelectedTechniqueId && Math.abs(slot.friendNum() - selectedTechnique) <= 0.0001D;
            boolean selectedFriendMatch = hasSelectedFriendNum && Math.abs(slot.friendNum() - selectedFriendNum) <= 0.0001D;
            boolean selectedFriendWorkerMatch = hasSelectedFriendNumWorker && Math.abs(slot.friendNum() - selectedFriendNumWorker) <= 0.0001D;

            // Each slot keeps its highest matching score. The weights are 130 for friend_num or
            // friend_num_worker equal to the slot's friendNum, 120 for equal names, 100 for a slot
            // display name equal to the selected name, 95 for equal display names, 90 for equal
            // rounded technique ids, 85 for friendNum equal to the selected id, and 80 for a
            // rounded y equal to the selected id. So a name match (120) beats a technique match
            // (90).
            int score = 0;
            if (selectedFriendMatch || selectedFriendWorkerMatch) {
                score = Math.max(score, 130);
            }
            if (!selectedNameNormalized.isBlank()) {
                if (slotNameNormalized.equals(selectedNameNormalized)) {
                    score = Math.max(score, 120);
                }
                if (!slotDisplayNormalized.isBlank() && slotDisplayNormalized.equals(selectedNameNormalized)) {
                    score = Math.max(score, 100);
                }
            }
            if (!selectedDisplayNormalized.isBlank() && !slotDisplayNormalized.isBlank()
                    && slotDisplayNormalized.equals(selectedDisplayNormalized)) {
                score = Math.max(score, 95);
            }
            if (hasSelectedTechniqueId) {
                if (slotTechniqueRounded == selectedTechniqueRounded) {
                    score = Math.max(score, 90);
                }
                if (slotStorageRounded == selectedTechniqueRounded) {
                    score = Math.max(score, 80);
                }
                if (friendNumExactMatch) {
                    score = Math.max(score, 85);
                }
            }

            // The strict comparison keeps the earlier slot when two slots tie.
            if (score > bestScore) {
                bestScore = score;
                bestMatch = slot;
            }
        }

        if (bestMatch != null && bestScore > 0) {
            return bestMatch;
        }

        // If there is exactly one extractable spirit, treat it as the intended target.
        if (extractableCount == 1) {
            return onlyExtractable;
        }
        return null;
    }

    /**
     * Reads the selected technique name and id from the player-variables capability. Non-players
     * or a missing capability give an empty name and id 0. The special entry is resolved from the
     * name.
     */
    private static SelectedTechniqueContext selectedTechniqueContext(Entity entity) {
        if (entity instanceof Player player) {
            String[] selectedName = new String[]{""};
            double[] selectedId = new double[]{0.0D};
            player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
                JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
                selectedName[0] = vars.PlayerSelectCurseTechniqueName == null ? "" : vars.PlayerSelectCurseTechniqueName;
                selectedId[0] = vars.PlayerSelectCurseTechnique;
            });
            String name = selectedName[0];
            double techniqueId = selectedId[0];
            GetoSpecialTechniqueRegistry.SpiritTechniqueEntry specialEntry = GetoSpecialTechniqueRegistry.resolveSpecial(name);
            return new SelectedTechniqueContext(name, techniqueId, specialEntry);
        }
        return new SelectedTechniqueContext("", 0.0D, null);
    }

    private static GetoSpecialTechniqueRegistry.SpiritTechniqueEntry resolveSelectedTechniqueExtractionEntry(Entity entity) {
        return resolveSelectedTechniqueExtractionEntry(selectedTechniqueContext(entity), true);
    }

    /**
     * Variant with the technique-id fallback turned on; selectSpecialTarget uses it.
     */
    private static GetoSpecialTechniqueRegistry.SpiritTechniqueEntry resolveSelectedTechniqueExtractionEntry(SelectedTechniqueContext selected) {
        return resolveSelectedTechniqueExtractionEntry(selected, true);
    }

    /**
     * Tries the special entry's display name first, then the selected name. Only when
     * allowTechniqueFallback is true and the id is above zero does it fall back to the selected
     * technique id. Any result with an id of 0 or less becomes null.
     */
    private static GetoSpecialTechniqueRegistry.SpiritTechniqueEntry resolveSelectedTechniqueExtractionEntry(
            SelectedTechniqueContext selected,
            boolean allowTechniqueFallback
    ) {
        if (selected == null) {
            return null;
        }

        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry extractionEntry = null;
        if (selected.specialEntry() != null) {
            extractionEntry = resolveExtractionFromName(selected.specialEntry().displayName());
        }
        if (extractionEntry == null && selected.name() != null && !selected.name().isBlank()) {
            extractionEntry = resolveExtractionFromName(selected.name());
        }
        if ((extractionEntry == null || extractionEntry.techniqueId() <= 0.0D)
                && allowTechniqueFallback
                && selected.techniqueId() > 0.0D) {
            extractionEntry = GetoSpecialTechniqueRegistry.resolveExtractionByTechniqueId(selected.techniqueId());
        }
        if (extractionEntry == null || extractionEntry.techniqueId() <= 0.0D) {
            return null;
        }
        return extractionEntry;
    }

    private static boolean isLikelySingleSpecialSneakSelection(SelectedTechniqueContext selected, String currentName) {
        if (selected == null) {
            return false;
        }

        if (Math.abs(selected.techniqueId() - 12.0D) < 0.01D) {
            return true;
        }

        String selectedName = selected.name() == null ? "" : selected.name();
        String currentDisplayName = currentName == null ? "" : currentName;

        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry selectedExtraction = resolveSelectedTechniqueExtractionEntry(selected, false);
        if (selectedExtraction == null && !selectedName.isBlank()) {
            selectedExtraction = resolveExtractionFromName(selectedName);
        }
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry currentExtraction = resolveExtractionFromName(currentDisplayName);
        if (selectedExtraction != null || currentExtraction != null) {
            if (selectedExtraction == null || currentExtraction == null) {
                return true;
            }

            long selectedTechniqueRounded = Math.round(selectedExtraction.techniqueId());
            long currentTechniqueRounded = Math.round(currentExtraction.techniqueId());
            if (selectedTechniqueRounded > 0L && selectedTechniqueRounded == currentTechniqueRounded) {
                return true;
            }

            String normalizedSelectedDisplay = GetoSpecialTechniqueRegistry.normalize(selectedExtraction.displayName());
            String normalizedCurrentDisplay = GetoSpecialTechniqueRegistry.normalize(currentExtraction.displayName());
            if (!normalizedSelectedDisplay.isBlank() && normalizedSelectedDisplay.equals(normalizedCurrentDisplay)) {
                return true;
            }
        }

        String normalizedSelected = GetoSpecialTechniqueRegistry.normalize(selectedName);
        String normalizedCurrent = GetoSpecialTechniqueRegistry.normalize(currentDisplayName);
        if (normalizedSelected.isBlank() || normalizedCurrent.isBlank()) {
            return false;
        }
        boolean nameMatches = normalizedSelected.equals(normalizedCurrent)
                || normalizedSelected.contains(normalizedCurrent)
                || normalizedCurrent.contains(normalizedSelected);
        if (!nameMatches) {
            return false;
        }
        return resolveExtractionFromName(selectedName) != null || resolveExtractionFromName(currentDisplayName) != null;
    }

    private static boolean isSummonSelectionWindow(Entity entity) {
        if (entity == null) {
            return false;
        }
        double skill = entity.getPersistentData().m_128459_("skill");
        return (skill >= 1810.99D && skill <= 1813.01D)
                || (skill >= 1816.99D && skill <= 1819.01D);
    }

    /**
     * Prefers the registry display name for the slot and otherwise uses the raw spirit name. A
     * null target gives an empty string.
     */
    private static String resolveSingleSpecialDisplayName(Entity entity, GetoStorageAccess.StoredSpiritSlot target) {
        if (target == null) {
            return "";
        }

        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry extractionEntry = resolveUsableExtractionForSlot(target);
        if (extractionEntry != null && extractionEntry.displayName() != null && !extractionEntry.displayName().isBlank()) {
            return extractionEntry.displayName();
        }
        return target.spiritName();
    }

    /**
     * Tries the exact lookup first and the loose lookup second. A result without a positive
     * technique id counts as no match, so callers only ever see null or a usable entry.
     */
    private static GetoSpecialTechniqueRegistry.SpiritTechniqueEntry resolveExtractionFromName(String spiritName) {
        if (spiritName == null || spiritName.isBlank()) {
            return null;
        }
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry entry = GetoSpecialTechniqueRegistry.resolveUsableExtraction(spiritName);
        if (entry == null || entry.techniqueId() <= 0.0D) {
            entry = GetoSpecialTechniqueRegistry.resolveUsableExtractionLoose(spiritName);
        }
        if (entry == null || entry.techniqueId() <= 0.0D) {
            return null;
        }
        return entry;
    }

    /**
     * Cancels a cast: zeroes skill, turns off the input flags and the force flag, traces the
     * message, and shows it to the player on the server side. The entity must not be null.
     */
    private static void failCast(Entity entity, String message) {
        entity.getPersistentData().m_128347_("skill", 0.0D);
        entity.getPersistentData().m_128379_("PRESS_Z", false);
        entity.getPersistentData().m_128379_("uzumaki", false);
        entity.getPersistentData().m_128379_("use_uzumaki", false);
        entity.getPersistentData().m_128379_(UZUMAKI_FORCE_RIFFRAFF_KEY, false);
        GetoProcedureDebugTracer.trace(
                "GetoUzumakiHooks",
                "CAST_FAIL",
                RuntimeCompat.getLevel(entity),
                entity,
                message
        );
        if (entity instanceof Player player && !RuntimeCompat.isClientSide(player)) {
            player.m_5661_(Component.m_237113_(message), true);
        }
    }

    /**
     * Turns off the three input flags and the force flag; skill and the counters are left as they
     * are.
     */
    public static void clearResidualUzumakiInput(Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.m_128379_("PRESS_Z", false);
        data.m_128379_("uzumaki", false);
        data.m_128379_("use_uzumaki", false);
        data.m_128379_(UZUMAKI_FORCE_RIFFRAFF_KEY, false);
    }

    /**
     * Server only. It sets noChangeTechnique on the capability before running the technique-change
     * key procedure at the player's position, so that procedure sees the flag. A null level skips
     * both steps.
     */
    private static void refreshTechniqueSelection(Entity entity) {
        if (!(entity instanceof Player player) || RuntimeCompat.isClientSide(player)) {
            return;
        }
        LevelAccessor level = RuntimeCompat.getLevel(player);
        if (level == null) {
            return;
        }

        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
            vars.noChangeTechnique = true;
        });
        KeyChangeTechniqueOnKeyPressedProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

    /**
     * Records the single-special state. A null targetData saves zeros and empties, so
     * restoreSingleSpecialTargetIfMissing later writes nothing. The extracted and max-reached
     * flags are reset so each cast can give its item once.
     */
    private static void writeSingleSpecialState(
            CompoundTag data,
            int targetSlot,
            String displayName,
            double techniqueId,
            GetoStorageAccess.StoredSpiritSlot targetData,
            List<GetoStorageAccess.StoredSpiritSlot> backup
    ) {
        data.m_128379_(SINGLE_SPECIAL_ACTIVE_KEY, true);
        data.m_128405_(SINGLE_SPECIAL_TARGET_SLOT_KEY, targetSlot);
        data.m_128359_(SINGLE_SPECIAL_DISPLAY_NAME_KEY, displayName == null ? "" : displayName);
        data.m_128347_(SINGLE_SPECIAL_TECHNIQUE_ID_KEY, techniqueId);
        if (targetData != null) {
            data.m_128347_(SINGLE_SPECIAL_TARGET_Y_KEY, targetData.yData());
            data.m_128359_(SINGLE_SPECIAL_TARGET_NAME_KEY, targetData.spiritName());
            data.m_128347_(SINGLE_SPECIAL_TARGET_NUM_KEY, targetData.friendNum());
        } else {
            data.m_128347_(SINGLE_SPECIAL_TARGET_Y_KEY, 0.0D);
            data.m_128359_(SINGLE_SPECIAL_TARGET_NAME_KEY, "");
            data.m_128347_(SINGLE_SPECIAL_TARGET_NUM_KEY, 0.0D);
        }
        data.m_128379_(SINGLE_SPECIAL_EXTRACTED_KEY, false);
        data.m_128379_(SINGLE_SPECIAL_MAX_REACHED_KEY, false);

        ListTag backupTag = new ListTag();
        for (GetoStorageAccess.StoredSpiritSlot slot : backup) {
            CompoundTag slotTag = new CompoundTag();
            slotTag.m_128405_("slot", slot.slot());
            slotTag.m_128347_("y", slot.yData());
            slotTag.m_128359_("name", slot.spiritName());
            slotTag.m_128347_("num", slot.friendNum());
            backupTag.add(slotTag);
        }
        data.m_128365_(SINGLE_SPECIAL_BACKUP_KEY, backupTag);
    }

    /**
     * Writes the backed-up slots back through GetoStorageAccess.restoreSlots. The backup tag
     * itself stays until clearSingleSpecialState removes it.
     */
    private static void restoreSingleSpecialBackup(CompoundTag data) {
        if (data == null || !data.m_128425_(SINGLE_SPECIAL_BACKUP_KEY, 9)) {
            return;
        }

        ListTag backupTag = data.m_128437_(SINGLE_SPECIAL_BACKUP_KEY, 10);
        List<GetoStorageAccess.StoredSpiritSlot> backup = new ArrayList<>();
        for (int i = 0; i < backupTag.size(); i++) {
            CompoundTag slotTag = backupTag.m_128728_(i);
            backup.add(new GetoStorageAccess.StoredSpiritSlot(
                    slotTag.m_128451_("slot"),
                    slotTag.m_128459_("y"),
                    slotTag.m_128461_("name"),
                    slotTag.m_128459_("num")
            ));
        }
        GetoStorageAccess.restoreSlots(data, backup);
    }

    /**
     * Resets every single-special key and removes the backup list. restoreSingleSpecialBackup must
     * run first, or the backed-up slots are lost.
     */
    private static void clearSingleSpecialState(CompoundTag data) {
        data.m_128379_(SINGLE_SPECIAL_ACTIVE_KEY, false);
        data.m_128405_(SINGLE_SPECIAL_TARGET_SLOT_KEY, 0);
        data.m_128359_(SINGLE_SPECIAL_DISPLAY_NAME_KEY, "");
        data.m_128347_(SINGLE_SPECIAL_TECHNIQUE_ID_KEY, 0.0D);
        data.m_128347_(SINGLE_SPECIAL_TARGET_Y_KEY, 0.0D);
        data.m_128359_(SINGLE_SPECIAL_TARGET_NAME_KEY, "");
        data.m_128347_(SINGLE_SPECIAL_TARGET_NUM_KEY, 0.0D);
        data.m_128379_(SINGLE_SPECIAL_EXTRACTED_KEY, false);
        data.m_128379_(SINGLE_SPECIAL_MAX_REACHED_KEY, false);
        data.m_128473_(SINGLE_SPECIAL_BACKUP_KEY);
    }

    /**
     * Snapshot of the player's selection: the technique name, its id, and the special registry
     * entry resolved from the name, which may be null.
     */
    private record SelectedTechniqueContext(
            String name,
            double techniqueId,
            GetoSpecialTechniqueRegistry.SpiritTechniqueEntry specialEntry
    ) {
    }
}
