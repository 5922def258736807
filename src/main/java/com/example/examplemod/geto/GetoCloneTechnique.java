/*
 * Checks whether an entity's player-variables capability holds the base Geto technique id (18) or
 * the legacy clone id (118), and can rewrite clone ids to the base id either permanently or only
 * while a callback runs. The has* checks look at both technique slots, while the isActive* checks
 * look only at the slot that SecondTechnique selects. normalizeLegacyCloneToBase rewrites for good
 * and sets noChangeTechnique. withCloneAliasedToBase saves both slots, rewrites them, runs the
 * action and then restores the saved ids, syncing on the server side. A per-thread depth counter
 * marks when an alias is running, so nested calls and normalization leave the slots alone and the
 * context checks report true.
 */
package com.example.examplemod.geto;

import com.example.examplemod.compat.RuntimeCompat;

import java.util.function.Supplier;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

/**
 * Runtime checks for the base and legacy clone Geto techniques.
 */
public final class GetoCloneTechnique {
    /**
     * Technique ids are stored as doubles in the capability, so they are matched with a tolerance
     * rather than with ==.
     */
    public static final double BASE_GETO_TECHNIQUE_ID = 18.0;
    public static final double LEGACY_CLONE_GETO_TECHNIQUE_ID = 118.0;
    public static final int BASE_GETO_SELECT_BUTTON_ID = 20;
    public static final int CLONE_GETO_SELECT_BUTTON_ID = 48;
    /**
     * Counts the withCloneAliasedToBase calls on this thread that are currently rewriting ids,
     * where 0 means none; being per thread, an alias on one thread is not seen on another.
     */
    private static final ThreadLocal<Integer> ALIAS_DEPTH = ThreadLocal.withInitial(() -> 0);

    private GetoCloneTechnique() {
    }

    public static boolean isBaseGeto(double techniqueId) {
        // The 0.01 tolerance lets 18.004 match while 18.02 does not.
        return Math.abs(techniqueId - BASE_GETO_TECHNIQUE_ID) < 0.01D;
    }

    public static boolean isCloneGeto(double techniqueId) {
        return Math.abs(techniqueId - LEGACY_CLONE_GETO_TECHNIQUE_ID) < 0.01D;
    }

    public static boolean isAliasActive() {
        return ALIAS_DEPTH.get() > 0;
    }

    /**
     * True when either slot holds 18 or 118; a null entity or an absent capability leaves the
     * result false.
     */
    public static boolean hasCloneTechnique(Entity entity) {
        if (entity == null) {
            return false;
        }
        // A one-element array lets the capability lambda write a result that the method can
        // return, since a lambda cannot assign a local variable.
        boolean[] result = {false};
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) cap;
            result[0] = isBaseGeto(vars.PlayerCurseTechnique)
                    || isCloneGeto(vars.PlayerCurseTechnique)
                    || isBaseGeto(vars.PlayerCurseTechnique2)
                    || isCloneGeto(vars.PlayerCurseTechnique2);
        });
        return result[0];
    }

    public static boolean hasLegacyCloneTechnique(Entity entity) {
        if (entity == null) {
            return false;
        }
        boolean[] result = {false};
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) cap;
            result[0] = isCloneGeto(vars.PlayerCurseTechnique) || isCloneGeto(vars.PlayerCurseTechnique2);
        });
        return result[0];
    }

    public static boolean hasBaseGetoTechnique(Entity entity) {
        if (entity == null) {
            return false;
        }
        boolean[] result = {false};
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) cap;
            result[0] = isBaseGeto(vars.PlayerCurseTechnique) || isBaseGeto(vars.PlayerCurseTechnique2);
        });
        return result[0];
    }

    /**
     * Only the active slot counts: PlayerCurseTechnique2 when SecondTechnique is true, otherwise
     * PlayerCurseTechnique, and either id 18 or 118 qualifies.
     */
    public static boolean isActiveCloneTechnique(Entity entity) {
        if (entity == null) {
            return false;
        }
        boolean[] result = {false};
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) cap;
            double activeTechnique = vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique;
            result[0] = isBaseGeto(activeTechnique) || isCloneGeto(activeTechnique);
        });
        return result[0];
    }

    public static boolean isActiveLegacyCloneTechnique(Entity entity) {
        if (entity == null) {
            return false;
        }
        boolean[] result = {false};
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) cap;
            double activeTechnique = vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique;
            result[0] = isCloneGeto(activeTechnique);
        });
        return result[0];
    }

    /**
     * Does nothing while an alias is active, because the aliasing call's finally block puts the
     * saved ids back and would undo any change made here.
     */
    public static boolean normalizeLegacyCloneToBase(Entity entity) {
        if (entity == null || isAliasActive()) {
            return false;
        }

        boolean[] changed = {false};
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) cap;
            if (isCloneGeto(vars.PlayerCurseTechnique)) {
                vars.PlayerCurseTechnique = BASE_GETO_TECHNIQUE_ID;
                changed[0] = true;
            }
            if (isCloneGeto(vars.PlayerCurseTechnique2)) {
                vars.PlayerCurseTechnique2 = BASE_GETO_TECHNIQUE_ID;
                changed[0] = true;
            }
            // When neither slot held 118, the method leaves noChangeTechnique alone and does not
            // sync.
            if (!changed[0]) {
                return;
            }

            vars.noChangeTechnique = true;
            // Syncing is only done off the client side.
            if (!RuntimeCompat.isClientSide(entity)) {
                vars.syncPlayerVariables(entity);
            }
        });
        return changed[0];
    }

    /**
     * Because isActiveCloneTechnique also accepts the base id, this is true for any entity whose
     * active slot holds 18 or 118, or whenever an alias is running on this thread.
     */
    public static boolean isCloneProcedureContext(Entity entity) {
        return isAliasActive() || isActiveCloneTechnique(entity);
    }

    public static boolean isCloneStorageContext(Entity entity) {
        return isAliasActive() || hasCloneTechnique(entity);
    }

    /**
     * Wraps the Runnable as a Supplier that returns null so that both overloads share one code
     * path.
     */
    public static void withCloneAliasedToBase(Entity entity, Runnable action) {
        withCloneAliasedToBase(entity, () -> {
            action.run();
            return null;
        });
    }

    /**
     * Returns the action's result. It runs the action with no rewriting when the entity is null,
     * when an alias is already active (so a nested call does not save already-rewritten ids), or
     * when neither slot holds 118.
     */
    public static <T> T withCloneAliasedToBase(Entity entity, Supplier<T> action) {
        if (action == null) {
            return null;
        }
        if (entity == null || isAliasActive() || !hasLegacyCloneTechnique(entity)) {
            return action.get();
        }

        // These one-element arrays carry the saved ids and flags out of the capability lambda.
        boolean[] mutated = {false};
        boolean[] hasCapability = {false};
        double[] originalTech1 = {0.0D};
        double[] originalTech2 = {0.0D};

        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
            JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) cap;
            hasCapability[0] = true;
            originalTech1[0] = vars.PlayerCurseTechnique;
            originalTech2[0] = vars.PlayerCurseTechnique2;
            if (isCloneGeto(vars.PlayerCurseTechnique)) {
                vars.PlayerCurseTechnique = BASE_GETO_TECHNIQUE_ID;
                mutated[0] = true;
            }
            if (isCloneGeto(vars.PlayerCurseTechnique2)) {
                vars.PlayerCurseTechnique2 = BASE_GETO_TECHNIQUE_ID;
                mutated[0] = true;
            }
        });

        // If nothing was rewritten, the depth is not raised, so isAliasActive stays false during
        // this action.
        if (!hasCapability[0] || !mutated[0]) {
            return action.get();
        }

        // The depth is raised before the action runs so that code inside it sees isAliasActive as
        // true.
        ALIAS_DEPTH.set(ALIAS_DEPTH.get() + 1);
        try {
            return action.get();
        } finally {
            // Both slots are restored to the values saved before the action, whatever the action
            // set. For example, slots 118 and 5 read as 18 and 5 during the action and are 118 and
            // 5 afterwards.
            entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
                JujutsucraftModVariables.PlayerVariables vars = (JujutsucraftModVariables.PlayerVariables) cap;
                vars.PlayerCurseTechnique = originalTech1[0];
                vars.PlayerCurseTechnique2 = originalTech2[0];
                if (!RuntimeCompat.isClientSide(entity)) {
                    vars.syncPlayerVariables(entity);
                }
            });
            // When the count drops to zero the thread-local value is removed instead of being
            // stored as 0.
            int depth = ALIAS_DEPTH.get() - 1;
            if (depth <= 0) {
                ALIAS_DEPTH.remove();
            } else {
                ALIAS_DEPTH.set(depth);
            }
        }
    }
}
