/*
 * Tracks, in each entity's persistent data, a technique borrowed into the player's second
 * technique slot, plus a temporary custom "Maximum: Uzumaki" label. activateExtraction saves the
 * player's technique variables once, writes the borrowed id into the second slot and resets cast
 * tracking. onServerPlayerTick runs the override label's lifetime, keeps the borrowed id in the
 * slot, and counts ticks while a skill runs on it. When that skill stops after enough ticks, it
 * restores the saved variables through clearExtraction. Level lookup and the client-side check use
 * reflection, trying several member names in turn.
 */
package com.example.examplemod.geto;

import com.example.examplemod.debug.GetoProcedureDebugTracer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stores the active extraction state and the Uzumaki override label state.
 * The extracted technique is placed in the second technique slot and consumed
 * after a cast on it ends.
 */
public final class GetoExtractionState {
    /**
     * Every key below names an entry in the entity's persistent CompoundTag, so the state survives
     * with that tag. A missing key reads as false, 0 or an empty string, which the getters here
     * treat as "inactive" or "none".
     */
    public static final String ACTIVE_KEY = "geto_fix_extraction_active";
    public static final String TECHNIQUE_ID_KEY = "geto_fix_extraction_technique_id";
    public static final String SPIRIT_NAME_KEY = "geto_fix_extraction_spirit_name";
    public static final String CAST_STARTED_KEY = "geto_fix_extraction_cast_started";
    public static final String CAST_STARTED_ON_EXTRACTED_KEY = "geto_fix_extraction_cast_on_extracted";
    public static final String CAST_TICKS_KEY = "geto_fix_extraction_cast_ticks";
    /**
     * These three keys hold the saved technique variables. clearExtraction writes them back and
     * then zeroes them.
     */
    public static final String PREV_PRIMARY_TECH_KEY = "geto_fix_prev_tech1";
    public static final String PREV_SECOND_TECH_KEY = "geto_fix_prev_second_tech";
    public static final String PREV_TECH2_KEY = "geto_fix_prev_tech2";
    /**
     * Mode is "riffraff", "special" or blank. Started and pending drive the label's lifetime in
     * onServerPlayerTick.
     */
    public static final String UZUMAKI_OVERRIDE_MODE_KEY = "geto_fix_uzumaki_override_mode";
    public static final String UZUMAKI_OVERRIDE_NAME_KEY = "geto_fix_uzumaki_override_name";
    public static final String UZUMAKI_OVERRIDE_STARTED_KEY = "geto_fix_uzumaki_override_started";
    public static final String UZUMAKI_OVERRIDE_PENDING_TICKS_KEY = "geto_fix_uzumaki_override_pending";
    public static final String ITEM_TECHNIQUE_ID_KEY = "geto_fix_item_technique_id";
    public static final String ITEM_SPIRIT_NAME_KEY = "geto_fix_item_spirit_name";

    /**
     * A cast on the extracted technique must be counted for at least this many ticks before the
     * skill drops to zero, or it is not consumed. For example, 3 counted ticks logs
     * CAST_FINISH_IGNORED_SHORT and keeps the extraction.
     */
    private static final int MIN_CAST_TICKS_TO_CONSUME = 4;
    /**
     * Every 20th value of the player's f_19797_ counter, the extracted id is rewritten into the
     * second slot if it drifted.
     */
    private static final int EDGE_REAPPLY_INTERVAL_TICKS = 20;
    private static final String RIFF_RAFF_UZUMAKI_LABEL = "Maximum: Uzumaki (riff-raff)";

    private GetoExtractionState() {
    }

    public static boolean isExtractionActive(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(ACTIVE_KEY);
    }

    public static String extractionSpiritName(Entity entity) {
        if (entity == null) {
            return "";
        }
        return entity.getPersistentData().m_128461_(SPIRIT_NAME_KEY);
    }

    /**
     * A result of 0.0 means no extraction, because activation rejects ids at or below zero.
     */
    public static double extractionTechniqueId(Entity entity) {
        if (entity == null) {
            return 0.0D;
        }
        return entity.getPersistentData().m_128459_(TECHNIQUE_ID_KEY);
    }

    /**
     * Only players whose current primary technique counts as a Geto technique may extract. The
     * one-element array lets the lambda set the result, and it stays false when the capability is
     * absent.
     */
    public static boolean canActivateExtraction(Player player) {
        if (player == null) {
            return false;
        }
        boolean[] allowed = new boolean[]{false};
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
            allowed[0] = isGetoPrimaryTechnique(vars.PlayerCurseTechnique);
        });
        return allowed[0];
    }

    /**
     * This does nothing for a null player, a non-positive id, or a player who fails
     * canActivateExtraction.
     */
    public static void activateExtraction(Player player, double techniqueId, String spiritName) {
        if (player == null || techniqueId <= 0.0D || !canActivateExtraction(player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        boolean alreadyActive = data.m_128471_(ACTIVE_KEY);

        // Saving only on the first activation keeps re-activation from overwriting the real values
        // with the borrowed ones. For example, extracting id 5 and then id 7 still restores the
        // variables from before id 5.
        if (!alreadyActive) {
            boolean[] capturedPrevious = new boolean[]{false};
            player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
                JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
                data.m_128347_(PREV_PRIMARY_TECH_KEY, vars.PlayerCurseTechnique);
                data.m_128379_(PREV_SECOND_TECH_KEY, vars.SecondTechnique);
                data.m_128347_(PREV_TECH2_KEY, vars.PlayerCurseTechnique2);
                capturedPrevious[0] = true;
            });
            // Without the capability, zeros and false are saved, so a later clear restores exactly
            // those values.
            if (!capturedPrevious[0]) {
                data.m_128347_(PREV_PRIMARY_TECH_KEY, 0.0D);
                data.m_128379_(PREV_SECOND_TECH_KEY, false);
                data.m_128347_(PREV_TECH2_KEY, 0.0D);
            }
        }

        data.m_128379_(ACTIVE_KEY, true);
        data.m_128347_(TECHNIQUE_ID_KEY, techniqueId);
        data.m_128359_(SPIRIT_NAME_KEY, spiritName == null ? "" : spiritName);
        // Resetting cast tracking stops a cast counted toward the previous extraction from
        // consuming this new one.
        data.m_128379_(CAST_STARTED_KEY, false);
        data.m_128379_(CAST_STARTED_ON_EXTRACTED_KEY, false);
        data.m_128405_(CAST_TICKS_KEY, 0);

        // Passing forceActive true switches the player onto the second technique as well as
        // writing the id.
        boolean applied = applyExtractionTechnique(player, techniqueId, true, true);
        GetoProcedureDebugTracer.trace(
            "GetoExtractionState",
            "ACTIVATE",
            resolveLevel(player),
            player,
            "techniqueId=" + techniqueId + ", spirit=" + spiritName + ", applied=" + applied
        );
    }

    public static void clearExtraction(Player player) {
        clearExtraction(player, true);
    }

    /**
     * Passing false keeps whatever primary technique the player has now instead of the saved one.
     * The tick handler uses this when the primary is no longer a Geto technique.
     */
    private static void clearExtraction(Player player, boolean restorePrimaryTechnique) {
        if (player == null || !isExtractionActive(player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        // The saved values are read before the tag entries are zeroed below, which is why
        // restoring comes first.
        double previousTech1 = data.m_128459_(PREV_PRIMARY_TECH_KEY);
        boolean previousSecond = data.m_128471_(PREV_SECOND_TECH_KEY);
        double previousTech2 = data.m_128459_(PREV_TECH2_KEY);
        double[] currentPrimaryTechnique = new double[]{0.0D};
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
            currentPrimaryTechnique[0] = vars.PlayerCurseTechnique;
        });
        // If the capability is missing, the current primary stays 0.0. Restoring it would then
        // write 0.0 only if the capability appears, which it does not in that case, so nothing
        // changes.
        double targetPrimaryTechnique = restorePrimaryTechnique ? previousTech1 : currentPrimaryTechnique[0];

        boolean restored = restoreTechniqueState(player, targetPrimaryTechnique, previousSecond, previousTech2, true);

        data.m_128379_(ACTIVE_KEY, false);
        data.m_128347_(TECHNIQUE_ID_KEY, 0.0D);
        data.m_128359_(SPIRIT_NAME_KEY, "");
        data.m_128379_(CAST_STARTED_KEY, false);
        data.m_128379_(CAST_STARTED_ON_EXTRACTED_KEY, false);
        data.m_128405_(CAST_TICKS_KEY, 0);
        // Zeroing the saved values together with ACTIVE_KEY means the next activation always takes
        // a fresh snapshot.
        data.m_128347_(PREV_PRIMARY_TECH_KEY, 0.0D);
        data.m_128379_(PREV_SECOND_TECH_KEY, false);
        data.m_128347_(PREV_TECH2_KEY, 0.0D);

        GetoProcedureDebugTracer.trace(
            "GetoExtractionState",
            "CLEAR",
            resolveLevel(player),
            player,
            "restored=" + restored
                + ", restorePrimary=" + restorePrimaryTechnique
                + ", prevTech1=" + previousTech1
                + ", prevSecond=" + previousSecond
                + ", prevTech2=" + previousTech2
        );
    }

    public static void markRiffRaffUzumaki(Entity entity) {
        markUzumakiOverride(entity, "riffraff", "riff-raff");
    }

    public static void markSingleSpiritUzumaki(Entity entity, String spiritName) {
        markUzumakiOverride(entity, "special", spiritName);
    }

    /**
     * This returns null unless some Geto Uzumaki context is running and the stored mode's own
     * condition holds. Otherwise it returns the display label.
     */
    public static String currentUzumakiOverrideName(Entity entity) {
        if (entity == null) {
            return null;
        }

        // Keep custom labels scoped to active Geto Uzumaki contexts only.
        if (!hasScopedUzumakiOverrideContext(entity)) {
            return null;
        }

        CompoundTag data = entity.getPersistentData();
        String mode = data.m_128461_(UZUMAKI_OVERRIDE_MODE_KEY);
        if (mode.isBlank()) {
            return null;
        }

        // The riff-raff label needs one of three input flags to be set. A running cast alone is
        // not enough.
        if ("riffraff".equals(mode)) {
            boolean uzumakiInputActive = data.m_128471_("PRESS_Z")
                || data.m_128471_("uzumaki")
                || data.m_128471_("use_uzumaki");
            if (!uzumakiInputActive) {
                return null;
            }
            return RIFF_RAFF_UZUMAKI_LABEL;
        }

        // The special label appears while the single special cast runs, while skill is 1815 or
        // 1816, or while an input flag is set.
        if ("special".equals(mode)) {
            double skill = data.m_128459_("skill");
            boolean castActive = GetoUzumakiHooks.isSingleSpecialCastActive(entity);
            boolean uzumakiInputActive = data.m_128471_("PRESS_Z")
                || data.m_128471_("uzumaki")
                || data.m_128471_("use_uzumaki");
            if (!castActive && !isUzumakiSkill(skill) && !uzumakiInputActive) {
                return null;
            }
            String spiritName = data.m_128461_(UZUMAKI_OVERRIDE_NAME_KEY);
            // A blank stored name falls back to "Special", giving "Maximum: Uzumaki(Special)".
            if (spiritName.isBlank()) {
                spiritName = "Special";
            }
            return "Maximum: Uzumaki(" + spiritName + ")";
        }

        return null;
    }

    public static String currentUzumakiOverrideMode(Entity entity) {
        if (entity == null) {
            return "";
        }
        return entity.getPersistentData().m_128461_(UZUMAKI_OVERRIDE_MODE_KEY);
    }

    public static boolean isSpecialUzumakiOverride(Entity entity) {
        return "special".equals(currentUzumakiOverrideMode(entity));
    }

    public static boolean isRiffRaffUzumakiOverride(Entity entity) {
        return "riffraff".equals(currentUzumakiOverrideMode(entity));
    }

    public static void cancelUzumakiOverride(Entity entity, boolean resetSkill) {
        cancelUzumakiOverride(entity, resetSkill, true);
    }

    /**
     * The single special cast is aborted before anything else. With resetSkill, skill and the
     * input flags are zeroed, so the next tick does not see a nonzero skill and mark the override
     * as started again.
     */
    public static void cancelUzumakiOverride(Entity entity, boolean resetSkill, boolean refreshSelection) {
        if (entity == null) {
            return;
        }

        GetoUzumakiHooks.abortSingleSpecialCast(entity, true, refreshSelection);
        if (resetSkill) {
            entity.getPersistentData().m_128347_("skill", 0.0D);
            entity.getPersistentData().m_128379_("PRESS_Z", false);
            entity.getPersistentData().m_128379_("uzumaki", false);
            entity.getPersistentData().m_128379_("use_uzumaki", false);
        }
        clearUzumakiOverride(entity);
    }

    /**
     * This does nothing on the client side. If no level resolves, isClientSideSafe returns false,
     * so the body still runs.
     */
    public static void onServerPlayerTick(Player player) {
        if (player == null || isClientSideSafe(resolveLevel(player))) {
            return;
        }

        CompoundTag data = player.getPersistentData();

        // The Uzumaki override is cleared here whether or not an extraction is active.
        String overrideMode = data.m_128461_(UZUMAKI_OVERRIDE_MODE_KEY);
        if (!overrideMode.isBlank()) {
            if ("special".equals(overrideMode)) {
                boolean singleSpecialActive = GetoUzumakiHooks.isSingleSpecialCastActive(player);
                double skill = data.m_128459_("skill");
                // A special override counts as stuck when skill still reads 1815 but no single
                // special cast is running. It is cancelled with the skill reset.
                if (!singleSpecialActive && Math.abs(skill - 1815.0D) < 0.01D) {
                    GetoProcedureDebugTracer.trace(
                        "GetoExtractionState",
                        "UZUMAKI_OVERRIDE_CLEAR_STUCK",
                        resolveLevel(player),
                        player,
                        "singleSpecialActive=false"
                    );

                    cancelUzumakiOverride(player, true);
                    overrideMode = "";
                }
            }

            // The override lives while skill is nonzero and is cleared on the first zero tick
            // after that. If skill never becomes nonzero, the 4 pending ticks set by
            // markUzumakiOverride count down: 4→3, 3→2, 2→1, then cleared on the fourth zero tick.
            double skill = data.m_128459_("skill");
            if (skill != 0.0D) {
                data.m_128379_(UZUMAKI_OVERRIDE_STARTED_KEY, true);
                data.m_128405_(UZUMAKI_OVERRIDE_PENDING_TICKS_KEY, 0);
            } else if (data.m_128471_(UZUMAKI_OVERRIDE_STARTED_KEY)) {
                clearUzumakiOverride(player);
            } else {
                int pending = data.m_128451_(UZUMAKI_OVERRIDE_PENDING_TICKS_KEY);
                if (pending <= 1) {
                    clearUzumakiOverride(player);
                } else {
                    data.m_128405_(UZUMAKI_OVERRIDE_PENDING_TICKS_KEY, pending - 1);
                }
            }
        }

        if (!isExtractionActive(player)) {
            return;
        }

        boolean[] usingExtractedNow = new boolean[]{false};
        boolean[] usingSecondTechniqueNow = new boolean[]{false};
        double[] currentPrimaryTechnique = new double[]{0.0D};
        double extractionTechnique = extractionTechniqueId(player);

        // Periodically reapply the extracted technique to the second technique slot.
        if (player.f_19797_ % EDGE_REAPPLY_INTERVAL_TICKS == 0
            && ensureExtractionTechniqueSlot(player, extractionTechnique, true)) {
            GetoProcedureDebugTracer.trace(
                "GetoExtractionState",
                "EDGE_REAPPLY_SECOND_TECH",
                resolveLevel(player),
                player,
                "techniqueId=" + extractionTechnique
            );
        }

        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
            currentPrimaryTechnique[0] = vars.PlayerCurseTechnique;
            usingSecondTechniqueNow[0] = vars.SecondTechnique;
            // The player is using the extracted technique only when the second technique is
            // selected and its id matches within 0.01.
            usingExtractedNow[0] = vars.SecondTechnique
                && Math.abs(vars.PlayerCurseTechnique2 - extractionTechnique) < 0.01D;
        });

        // If the primary changed to a non-Geto technique, the extraction is dropped but that
        // primary is kept rather than rolled back.
        if (!isGetoPrimaryTechnique(currentPrimaryTechnique[0])) {
            GetoProcedureDebugTracer.trace(
                "GetoExtractionState",
                "CLEAR_FOREIGN_PRIMARY_CONTEXT",
                resolveLevel(player),
                player,
                "currentPrimary=" + currentPrimaryTechnique[0] + ", extractionTechnique=" + extractionTechnique
            );
            clearExtraction(player, false);
            return;
        }

        // While the player is not on the extracted technique, the slot is checked every tick, not
        // just every 20 ticks.
        boolean shouldKeepExtractedTechniqueReady = usingExtractedNow[0];
        if (!shouldKeepExtractedTechniqueReady
            && extractionTechnique > 0.0D
            && ensureExtractionTechniqueSlot(player, extractionTechnique, true)) {
            GetoProcedureDebugTracer.trace(
                "GetoExtractionState",
                "RECOVER_SECOND_TECH_SLOT",
                resolveLevel(player),
                player,
                "techniqueId=" + extractionTechnique
            );
        }

        // Cast tracking starts only on a tick where skill is nonzero and the extracted technique
        // is active. After that, ticks keep counting even if the player switches away mid-cast.
        // For example, 5 nonzero ticks give CAST_TICKS 5.
        double skill = data.m_128459_("skill");
        if (skill != 0.0D) {
            // A cast counts as started only when the extracted technique is the active one;
            // once started, every tick with a skill running is counted.
            if (!data.m_128471_(CAST_STARTED_KEY) && usingExtractedNow[0]) {
                GetoProcedureDebugTracer.trace("GetoExtractionState", "CAST_START", resolveLevel(player), player, "skill=" + skill);
            }

            if (usingExtractedNow[0]) {
                data.m_128379_(CAST_STARTED_KEY, true);
                data.m_128379_(CAST_STARTED_ON_EXTRACTED_KEY, true);
                data.m_128405_(CAST_TICKS_KEY, data.m_128451_(CAST_TICKS_KEY) + 1);
            } else if (data.m_128471_(CAST_STARTED_KEY)) {
                data.m_128405_(CAST_TICKS_KEY, data.m_128451_(CAST_TICKS_KEY) + 1);
            }
            // Returning here means the finish check below runs only on a tick where skill is zero.
            return;
        }

        // A cast has ended. It is consumed only if it began on the extracted technique and reached
        // MIN_CAST_TICKS_TO_CONSUME ticks.
        if (data.m_128471_(CAST_STARTED_KEY)) {
            int castTicks = data.m_128451_(CAST_TICKS_KEY);
            boolean castOnExtracted = data.m_128471_(CAST_STARTED_ON_EXTRACTED_KEY);
            if (castOnExtracted && castTicks >= MIN_CAST_TICKS_TO_CONSUME) {
                consumeExtractionNow(player, "CAST_FINISH");
            } else if (castOnExtracted) {
                GetoProcedureDebugTracer.trace(
                    "GetoExtractionState",
                    "CAST_FINISH_IGNORED_SHORT",
                    resolveLevel(player),
                    player,
                    "castTicks=" + castTicks
                );
            }

            // Cast tracking resets whether or not the extraction was consumed, so the next cast
            // counts from zero.
            data.m_128379_(CAST_STARTED_KEY, false);
            data.m_128379_(CAST_STARTED_ON_EXTRACTED_KEY, false);
            data.m_128405_(CAST_TICKS_KEY, 0);
        }
    }

    /**
     * The one-argument clearExtraction restores the saved primary technique. The player then sees
     * the aqua bold consumed message.
     */
    private static void consumeExtractionNow(Player player, String reason) {
        if (player == null || !isExtractionActive(player)) {
            return;
        }

        GetoProcedureDebugTracer.trace("GetoExtractionState", "CONSUME", resolveLevel(player), player, reason);
        clearExtraction(player);
        player.m_5661_(
            Component.m_237113_("Extracted technique consumed.").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD),
            true
        );
    }

    /**
     * Marking the same mode and name again returns early, so repeated calls during a cast do not
     * reset the started flag or the pending countdown.
     */
    private static void markUzumakiOverride(Entity entity, String mode, String spiritName) {
        if (entity == null) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        String targetSpirit = spiritName == null ? "" : spiritName;
        if (mode.equals(data.m_128461_(UZUMAKI_OVERRIDE_MODE_KEY))
            && targetSpirit.equals(data.m_128461_(UZUMAKI_OVERRIDE_NAME_KEY))) {
            return;
        }

        data.m_128359_(UZUMAKI_OVERRIDE_MODE_KEY, mode);
        data.m_128359_(UZUMAKI_OVERRIDE_NAME_KEY, targetSpirit);
        data.m_128379_(UZUMAKI_OVERRIDE_STARTED_KEY, false);
        // Four pending ticks give the skill a short window to become nonzero before
        // onServerPlayerTick drops the unused override.
        data.m_128405_(UZUMAKI_OVERRIDE_PENDING_TICKS_KEY, 4);

        GetoProcedureDebugTracer.trace(
            "GetoExtractionState",
            "UZUMAKI_OVERRIDE_SET",
            resolveLevel(entity),
            entity,
            "mode=" + mode + ", spirit=" + targetSpirit
        );
    }

    private static void clearUzumakiOverride(Entity entity) {
        if (entity == null) {
            return;
        }

        String previousMode = currentUzumakiOverrideMode(entity);
        String previousName = entity.getPersistentData().m_128461_(UZUMAKI_OVERRIDE_NAME_KEY);
        CompoundTag data = entity.getPersistentData();
        data.m_128359_(UZUMAKI_OVERRIDE_MODE_KEY, "");
        data.m_128359_(UZUMAKI_OVERRIDE_NAME_KEY, "");
        data.m_128379_(UZUMAKI_OVERRIDE_STARTED_KEY, false);
        data.m_128405_(UZUMAKI_OVERRIDE_PENDING_TICKS_KEY, 0);

        GetoProcedureDebugTracer.trace(
            "GetoExtractionState",
            "UZUMAKI_OVERRIDE_CLEAR",
            resolveLevel(entity),
            entity,
            "prevMode=" + previousMode + ", prevName=" + previousName
        );
    }

    /**
     * This returns true only when the capability exists and a value actually changed.
     * noChangeTechnique is set before syncing, and the selection refresh runs only after a real
     * change.
     */
    private static boolean applyExtractionTechnique(Player player, double techniqueId, boolean forceActive, boolean refreshSelection) {
        if (player == null || techniqueId <= 0.0D) {
            return false;
        }

        boolean[] changed = new boolean[]{false};
        boolean[] handled = new boolean[]{false};
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
            handled[0] = true;
            if (forceActive && !vars.SecondTechnique) {
                vars.SecondTechnique = true;
                changed[0] = true;
            }
            if (Math.abs(vars.PlayerCurseTechnique2 - techniqueId) > 0.01D) {
                vars.PlayerCurseTechnique2 = techniqueId;
                changed[0] = true;
            }
            if (changed[0]) {
                vars.noChangeTechnique = true;
                vars.syncPlayerVariables(player);
            }
        });

        if (handled[0] && changed[0] && refreshSelection) {
            refreshTechniqueSelection(player);
        }

        return handled[0] && changed[0];
    }

    /**
     * Each of the three variables is written only if it differs, with doubles compared within
     * 0.01. Sync and refresh happen only when at least one changed.
     */
    private static boolean restoreTechniqueState(
        Player player,
        double primaryTechnique,
        boolean secondTechnique,
        double technique2,
        boolean refreshSelection
    ) {
        if (player == null) {
            return false;
        }

        boolean[] changed = new boolean[]{false};
        boolean[] handled = new boolean[]{false};
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
            handled[0] = true;
            if (Math.abs(vars.PlayerCurseTechnique - primaryTechnique) > 0.01D) {
                vars.PlayerCurseTechnique = primaryTechnique;
                changed[0] = true;
            }
            if (vars.SecondTechnique != secondTechnique) {
                vars.SecondTechnique = secondTechnique;
                changed[0] = true;
            }
            if (Math.abs(vars.PlayerCurseTechnique2 - technique2) > 0.01D) {
                vars.PlayerCurseTechnique2 = technique2;
                changed[0] = true;
            }
            if (changed[0]) {
                vars.noChangeTechnique = true;
                vars.syncPlayerVariables(player);
            }
        });

        if (handled[0] && changed[0] && refreshSelection) {
            refreshTechniqueSelection(player);
        }

        return handled[0] && changed[0];
    }

    /**
     * This is a cheap mismatch check on the slot id. It delegates to applyExtractionTechnique
     * without forcing SecondTechnique on, and returns false when the capability is absent or the
     * id already matches.
     */
    private static boolean ensureExtractionTechniqueSlot(Player player, double techniqueId, boolean refreshSelection) {
        if (player == null || techniqueId <= 0.0D) {
            return false;
        }

        boolean[] mismatch = new boolean[]{false};
        boolean[] handled = new boolean[]{false};
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
            handled[0] = true;
            mismatch[0] = Math.abs(vars.PlayerCurseTechnique2 - techniqueId) > 0.01D;
        });

        if (!handled[0] || !mismatch[0]) {
            return false;
        }

        return applyExtractionTechnique(player, techniqueId, false, refreshSelection);
    }

    /**
     * A label is shown only while a clone procedure, the single special cast or the riff-raff cast
     * is running for the entity.
     */
    private static boolean hasScopedUzumakiOverrideContext(Entity entity) {
        return entity != null && (
            GetoCloneTechnique.isCloneProcedureContext(entity)
                || GetoUzumakiHooks.isSingleSpecialCastActive(entity)
                || GetoUzumakiHooks.isRiffRaffCastActive(entity)
        );
    }

    private static boolean isGetoPrimaryTechnique(double techniqueId) {
        return GetoCloneTechnique.isBaseGeto(techniqueId) || GetoCloneTechnique.isCloneGeto(techniqueId);
    }

    /**
     * This runs only on the server. It sets noChangeTechnique and then runs the technique-change
     * key procedure at the player's coordinates to update the selection.
     */
    private static void refreshTechniqueSelection(Player player) {
        if (player == null) {
            return;
        }

        Level level = resolveLevel(player);
        if (isClientSideSafe(level)) {
            return;
        }

        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) capability;
            vars.noChangeTechnique = true;
        });
        KeyChangeTechniqueOnKeyPressedProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

    /**
     * Skill values 1815 and 1816 count as Uzumaki, each matched within 0.01.
     */
    private static boolean isUzumakiSkill(double skill) {
        return Math.abs(skill - 1815.0D) < 0.01D
            || Math.abs(skill - 1816.0D) < 0.01D;
    }

    /**
     * Public methods, including inherited ones, are tried first. Then declared fields are scanned
     * from the runtime class up through its superclasses. Any exception or non-Level value moves
     * on to the next candidate, and null is returned if none matches.
     */
    private static Level resolveLevel(Entity entity) {
        if (entity == null) {
            return null;
        }

        // Try common public methods first without declaring hard checked exceptions.
        String[] candidateMethods = new String[]{"level", "m_9236_"};
        for (String methodName : candidateMethods) {
            try {
                Method method = entity.getClass().getMethod(methodName);
                Object value = method.invoke(entity);
                if (value instanceof Level level) {
                    return level;
                }
            } catch (Throwable ignored) {
            }
        }

        // Fall back to a field scan up the class hierarchy.
        String[] candidateFields = new String[]{"level", "f_19853_"};
        for (String fieldName : candidateFields) {
            Class<?> type = entity.getClass();
            while (type != null) {
                try {
                    Field field = type.getDeclaredField(fieldName);
                    // setAccessible is needed because getDeclaredField can return non-public
                    // fields, which field.get would otherwise refuse.
                    field.setAccessible(true);
                    Object value = field.get(entity);
                    if (value instanceof Level level) {
                        return level;
                    }
                } catch (Throwable ignored) {
                }
                type = type.getSuperclass();
            }
        }

        return null;
    }

    /**
     * A null level, or no readable Boolean from the field or either method, yields false. Callers
     * then treat the context as server side.
     */
    private static boolean isClientSideSafe(Level level) {
        if (level == null) {
            return false;
        }

        // Public field variant.
        try {
            Field field = Level.class.getField("isClientSide");
            Object value = field.get(level);
            if (value instanceof Boolean b) {
                return b;
            }
        } catch (Throwable ignored) {
        }

        // Public method variants across mapping combinations.
        String[] candidateMethods = new String[]{"isClientSide", "m_5776_"};
        for (String methodName : candidateMethods) {
            try {
                Method method = Level.class.getMethod(methodName);
                Object value = method.invoke(level);
                if (value instanceof Boolean b) {
                    return b;
                }
            } catch (Throwable ignored) {
            }
        }

        return false;
    }
}
