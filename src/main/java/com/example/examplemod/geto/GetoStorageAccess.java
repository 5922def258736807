/*
 * Turns the three parallel keys of each slot into StoredSpiritSlot records by scanning slots 1 to
 * MAX_SLOT, so every query and pruning pass costs a full scan. Single-cap questions go to
 * GetoSpecialTechniqueRegistry, first by spirit name and then by storage value. Two slots are the
 * same kind when their entries share a display name. Edits read the record list first, then write
 * or clear keys in the tag.
 */
package com.example.examplemod.geto;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * Reads and writes the host's cursed spirit storage in the player's persistent data. Slot n keeps
 * its storage value under storageKey(n), where 0 means the slot is empty, plus the spirit's name
 * and its count (friendNum).
 */
public final class GetoStorageAccess {
    /**
     * Upper end of the scan; anything written above it is never read back.
     */
    static final int MAX_SLOT = 10000;
    private static final String STORAGE_PREFIX = "geto_spirit_";
    private static final String NAME_PREFIX = "geto_spirit_name_";
    private static final String NUM_PREFIX = "geto_spirit_num_";

    private GetoStorageAccess() {
    }

    public record StoredSpiritSlot(int slot, double yData, String spiritName, double friendNum) {
    }

    public static String storageKey(int slot) {
        return STORAGE_PREFIX + slot;
    }

    /**
     * Occupied slots in ascending order. Gaps are allowed, so every slot up to 10000 is looked at.
     */
    public static List<StoredSpiritSlot> readStoredSpirits(CompoundTag data) {
        List<StoredSpiritSlot> slots = new ArrayList<>();
        if (data == null) {
            return slots;
        }
        for (int slot = 1; slot <= MAX_SLOT; slot++) {
            // Only this value decides occupancy, so a slot that holds just a name or a count is
            // skipped.
            double yData = data.m_128459_(storageKey(slot));
            if (yData != 0.0D) {
                slots.add(new StoredSpiritSlot(slot, yData, data.m_128461_(NAME_PREFIX + slot), data.m_128459_(NUM_PREFIX + slot)));
            }
        }
        return slots;
    }

    public static void clearSlot(CompoundTag data, int slot) {
        // All three keys are removed, so a cleared slot leaves nothing behind for a later read.
        data.m_128473_(storageKey(slot));
        data.m_128473_(NAME_PREFIX + slot);
        data.m_128473_(NUM_PREFIX + slot);
    }

    public static void writeSlot(CompoundTag data, int slot, StoredSpiritSlot value) {
        data.m_128347_(storageKey(slot), value.yData());
        // A null name is written as an empty string.
        data.m_128359_(NAME_PREFIX + slot, value.spiritName() == null ? "" : value.spiritName());
        data.m_128347_(NUM_PREFIX + slot, value.friendNum());
    }

    /**
     * Each slot goes back to its own number. Slot numbers of 0 or less are skipped.
     */
    public static void restoreSlots(CompoundTag data, List<StoredSpiritSlot> slots) {
        if (data == null || slots == null) {
            return;
        }
        for (StoredSpiritSlot slot : slots) {
            // Slots keep their recorded numbers, so restoring never compacts or moves spirits, and
            // slots absent from the list are left as they are.
            if (slot.slot() > 0) {
                writeSlot(data, slot.slot(), slot);
            }
        }
    }

    public static boolean isSingleCapGradeSpirit(String spiritName) {
        // Checks the name only; unlike the two-argument overload, it never falls back to the
        // storage value.
        return GetoSpecialTechniqueRegistry.isSingleCapSpirit(spiritName);
    }

    /**
     * The name is looked up first; the storage value is read as a technique id only when the name
     * gives nothing.
     */
    public static boolean isSingleCapGradeSpirit(String spiritName, double yData) {
        return singleCapEntry(spiritName, yData) != null;
    }

    public static boolean hasSingleCapSpiritOfType(CompoundTag data, String spiritName) {
        // The given name must itself resolve to a single-cap kind, or the answer is false without
        // any scan.
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry kind = GetoSpecialTechniqueRegistry.resolveSingleCap(spiritName);
        if (data == null || kind == null) {
            return false;
        }
        for (StoredSpiritSlot slot : readStoredSpirits(data)) {
            if (isSameKind(kind, slot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A single-cap kind keeps only its first slot, with a count of 1. True when anything changed;
     * names that are not single-cap change nothing.
     */
    public static boolean enforceSingleCapForSelection(CompoundTag data, String spiritName) {
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry kind = GetoSpecialTechniqueRegistry.resolveSingleCap(spiritName);
        if (data == null || kind == null) {
            return false;
        }
        boolean changed = false;
        boolean kept = false;
        // The list is read before any edit, so clearing slots does not disturb the walk, and
        // ascending order makes the lowest matching slot the one kept.
        for (StoredSpiritSlot slot : readStoredSpirits(data)) {
            if (!isSameKind(kind, slot)) {
                continue;
            }
            if (kept) {
                clearSlot(data, slot.slot());
                changed = true;
                continue;
            }
            kept = true;
            // Example: Jogo*3 in slot 1 and Jogo*1 in slot 4 end as Jogo*1 in slot 1 with slot 4
            // cleared, and the method returns true.
            if (slot.friendNum() != 1.0D) {
                writeSlot(data, slot.slot(), new StoredSpiritSlot(slot.slot(), slot.yData(), slot.spiritName(), 1.0D));
                changed = true;
            }
        }
        return changed;
    }

    static GetoSpecialTechniqueRegistry.SpiritTechniqueEntry singleCapEntry(String spiritName, double yData) {
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry entry = GetoSpecialTechniqueRegistry.resolveSingleCap(spiritName);
        return entry != null ? entry : GetoSpecialTechniqueRegistry.resolveSingleCapByTechniqueId(yData);
    }

    private static boolean isSameKind(GetoSpecialTechniqueRegistry.SpiritTechniqueEntry kind, StoredSpiritSlot slot) {
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry entry = singleCapEntry(slot.spiritName(), slot.yData());
        // Names that resolve to the same entry, or to entries with equal display names, count as
        // one kind.
        return entry != null && entry.displayName().equals(kind.displayName());
    }
}
