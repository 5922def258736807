/*
 * Scans the storage once to collect every single-cap kind present, keyed by display name. It then
 * hands each kind to GetoStorageAccess for pruning and reports whether any pass changed the tag.
 */
package com.example.examplemod.geto;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * Hard caps over the whole storage: every single-cap kind found in it is held to one spirit.
 */
public final class GetoHardCapLimiter {
    private GetoHardCapLimiter() {
    }

    /**
     * True when anything was pruned.
     */
    public static boolean enforceHardCaps(Entity entity) {
        if (entity == null) {
            return false;
        }
        CompoundTag data = entity.getPersistentData();
        // A LinkedHashSet holds each kind once in first-seen order, so a kind stored in several
        // slots is pruned by a single pass.
        Set<String> kinds = new LinkedHashSet<>();
        for (GetoStorageAccess.StoredSpiritSlot slot : GetoStorageAccess.readStoredSpirits(data)) {
            GetoSpecialTechniqueRegistry.SpiritTechniqueEntry entry = GetoStorageAccess.singleCapEntry(slot.spiritName(), slot.yData());
            if (entry != null) {
                kinds.add(entry.displayName());
            }
        }
        boolean pruned = false;
        for (String kind : kinds) {
            // |= does not short-circuit, so every kind is enforced even after an earlier one has
            // changed something.
            pruned |= GetoStorageAccess.enforceSingleCapForSelection(data, kind);
        }
        return pruned;
    }
}
