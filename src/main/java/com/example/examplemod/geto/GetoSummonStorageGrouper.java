/*
 * Rebuilds a spirit's stored slot list. Entries that resolve to riff-raff-consumable low-grade
 * spirits collapse into one generic grade label per category, and entries whose names match once
 * formatting, case and spacing are removed merge into one slot with summed counts. rewriteStorage
 * reads slots through GetoStorageAccess and builds the groups in first-seen order. Only if
 * something differs does it clear the old slots and write the groups back from slot 1.
 * GetoHardCapLimiter.enforceHardCaps runs before the read and again on each exit after the empty
 * check.
 */
package com.example.examplemod.geto;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class GetoSummonStorageGrouper {
    /**
     * Marks the start of a formatting code; stripFormatting drops it together with the character
     * that follows it.
     */
    private static final char FORMAT_CODE = '\u00A7';
    private static final String LABEL_GRADE_THREE_EN = "Cursed Spirit Grade 3";
    private static final String LABEL_GRADE_TWO_EN = "Cursed Spirit Grade 2";
    private static final String LABEL_SEMI_TWO_EN = "Cursed Spirit Grade Semi 2";
    /**
     * Grade labels in escaped form, chosen by groupedName instead of the English ones when
     * isJapaneseGradeLabel matches the raw name.
     */
    private static final String LABEL_GRADE_THREE_JP = "3" + "\u7D1A" + "\u546A" + "\u970A";
    private static final String LABEL_GRADE_TWO_JP = "2" + "\u7D1A" + "\u546A" + "\u970A";
    private static final String LABEL_SEMI_TWO_JP = "\u6E96" + "2" + "\u7D1A" + "\u546A" + "\u970A";

    private GetoSummonStorageGrouper() {
    }

    public static void rewriteStorage(Entity spirit) {
        if (spirit == null) {
            return;
        }

        CompoundTag data = spirit.getPersistentData();
        // Caps are enforced before the read, so the slots grouped below already reflect the pruned
        // storage.
        GetoHardCapLimiter.enforceHardCaps(spirit);
        List<GetoStorageAccess.StoredSpiritSlot> slots = GetoStorageAccess.readStoredSpirits(data);
        if (slots.isEmpty()) {
            return;
        }

        boolean changed = false;
        Map<String, AggregatedSlot> grouped = new LinkedHashMap<>();
        // Slots are expected to run 1, 2, 3 in read order. Any gap, such as slots 1 and 3, marks
        // the storage for rewrite so it gets compacted.
        int expectedSlot = 1;
        for (GetoStorageAccess.StoredSpiritSlot slot : slots) {
            if (slot.slot() != expectedSlot) {
                changed = true;
            }
            expectedSlot++;

            String groupedName = groupedName(slot.spiritName());
            if (!groupedName.equals(slot.spiritName())) {
                changed = true;
            }

            String groupedKey = key(groupedName);
            AggregatedSlot existing = grouped.get(groupedKey);
            if (existing == null) {
                // The first entry of a group fixes its name and yData; later duplicates only add
                // their friendNum.
                grouped.put(groupedKey, new AggregatedSlot(groupedName, slot.yData(), slot.friendNum()));
                continue;
            }

            // Example: two slots resolving to a consumable GRADE_3 entry with friendNum 2 and 3
            // end as one slot named Cursed Spirit Grade 3 with count 5.
            existing.count += slot.friendNum();
            changed = true;
        }

        // Nothing differs, so storage is left as read apart from the second cap pass.
        if (!changed) {
            GetoHardCapLimiter.enforceHardCaps(spirit);
            return;
        }

        // Every original slot number is cleared before writing, so no old entry survives past the
        // new, possibly shorter list.
        for (GetoStorageAccess.StoredSpiritSlot slot : slots) {
            GetoStorageAccess.clearSlot(data, slot.slot());
        }

        int slotIndex = 1;
        for (AggregatedSlot value : grouped.values()) {
            // Groups beyond MAX_SLOT are not written, and their counts are lost.
            if (slotIndex > GetoStorageAccess.MAX_SLOT) {
                break;
            }
            GetoStorageAccess.writeSlot(data, slotIndex,
                    new GetoStorageAccess.StoredSpiritSlot(slotIndex, value.yData(), value.name(), value.count()));
            slotIndex++;
        }
        GetoHardCapLimiter.enforceHardCaps(spirit);
    }

    /**
     * Null or blank names become empty and are kept. Names with no registry entry, or with one
     * that is not riff-raff consumable, keep their trimmed form with formatting intact.
     */
    private static String groupedName(String rawName) {
        String name = rawName == null ? "" : rawName.trim();
        if (name.isEmpty()) {
            return name;
        }

        GetoLowGradeSpiritRegistry.LowGradeSpiritEntry lowGrade = GetoLowGradeSpiritRegistry.resolve(name);
        if (lowGrade == null || !lowGrade.riffRaffConsumable()) {
            return name;
        }

        boolean japanese = isJapaneseGradeLabel(name);
        // A switch expression over an enum must cover each constant, so a new category needs a
        // case here before this compiles.
        return switch (lowGrade.category()) {
            case SEMI_2 -> japanese ? LABEL_SEMI_TWO_JP : LABEL_SEMI_TWO_EN;
            case GRADE_2 -> japanese ? LABEL_GRADE_TWO_JP : LABEL_GRADE_TWO_EN;
            case GRADE_3 -> japanese ? LABEL_GRADE_THREE_JP : LABEL_GRADE_THREE_EN;
        };
    }

    /**
     * True when the name contains any of the three escaped fragments tested below.
     */
    private static boolean isJapaneseGradeLabel(String name) {
        if (name == null || name.isBlank()) {
            return false;
        }
        return name.contains("\u7D1A\u546A\u970A")
                || name.contains("\u6E96")
                || name.contains("\u7279\u7D1A");
    }

    /**
     * Grouping key: formatting removed, lowercased with Locale.ROOT, whitespace runs collapsed to
     * one space, then trimmed. For example, a colour code followed by "Cursed  Spirit " becomes
     * "cursed spirit".
     */
    private static String key(String value) {
        return normalized(value).replaceAll("\\s+", " ").trim();
    }

    private static String normalized(String value) {
        return stripFormatting(value).toLowerCase(Locale.ROOT);
    }

    private static String stripFormatting(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        StringBuilder cleaned = new StringBuilder(value.length());
        boolean skipCode = false;
        // A format character at the very end, with nothing after it, is dropped on its own.
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (skipCode) {
                skipCode = false;
                continue;
            }
            if (ch == FORMAT_CODE) {
                skipCode = true;
                continue;
            }
            cleaned.append(ch);
        }
        return cleaned.toString();
    }

    /**
     * Mutable accumulator for one group; count grows as duplicate entries merge into it.
     */
    private static final class AggregatedSlot {
        private final String name;
        private final double yData;
        private double count;

        private AggregatedSlot(String name, double yData, double count) {
            this.name = name;
            this.yData = yData;
            this.count = count;
        }

        private String name() {
            return name;
        }

        private double yData() {
            return yData;
        }

        private double count() {
            return count;
        }
    }
}
