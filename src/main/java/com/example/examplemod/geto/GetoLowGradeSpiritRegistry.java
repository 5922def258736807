/*
 * Maps cursed-spirit names in many spellings to shared entries that hold a display name, a grade
 * category and a riff-raff consumable flag. The static block registers each spirit under its
 * display name, its aliases and several forms built from each entity id number, and every key is
 * normalized first: formatting codes are removed, the text is lower-cased, and only letters and
 * digits are kept. resolve normalizes its input the same way, builds up to six variants with
 * trailing digits and known prefixes stripped, and returns the entry for the first variant that is
 * a key. A key registered again later overwrites the entry stored earlier.
 */
package com.example.examplemod.geto;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Low-grade cursed spirit metadata, looked up by normalized name aliases.
 */
public final class GetoLowGradeSpiritRegistry {
    /**
     * Insertion order is kept for allEntriesByAlias, and many keys point to the same entry object.
     */
    private static final Map<String, LowGradeSpiritEntry> LOW_GRADE_BY_ALIAS = new LinkedHashMap<>();
    /**
     * The section sign introduces a formatting code in Minecraft text.
     */
    private static final char FORMAT_CODE = '\u00A7';
    /**
     * Prefixes are in normalized form with no dots or colons, because they are matched after
     * normalize. For example, "entity.jujutsucraft.cursed_spirit_grade_23" normalizes to
     * "entityjujutsucraftcursedspiritgrade23".
     */
    private static final String[] STRIPPABLE_PREFIXES = {
        "entityjujutsucraft",
        "jujutsucraft",
        "entity",
        "item"
    };

    static {
        // Arguments are display name, category, entity id numbers, then aliases. Each id yields
        // five raw keys that collapse to three distinct normalized ones; for 27 these are
        // "cursedspiritgrade27", "jujutsucraftcursedspiritgrade27" and
        // "entityjujutsucraftcursedspiritgrade27".
        registerConsumable("Cursed Spirit Grade Semi 2", LowGradeCategory.SEMI_2, new int[]{27, 210, 211, 212, 216},
                "cursed spirit grade semi 2", "grade semi 2 cursed spirit", "\u6e962\u7d1a\u546a\u970a",
                "\u6e96\uff12\u7d1a\u546a\u970a");
        registerConsumable("Cursed Spirit Grade 2", LowGradeCategory.GRADE_2,
                new int[]{21, 24, 25, 26, 28, 29, 213, 214, 215}, "cursed spirit grade 2", "grade 2 cursed spirit",
                "cursed spirit 2", "2 grade cursed spirit", "2 cursed spirit", "grade2cursedspirit",
                "cursedspiritgrade2", "cursedspirit2", "2\u7d1a\u546a\u970a", "\uff12\u7d1a\u546a\u970a");
        registerConsumable("Cursed Spirit Grade 2 (Worm)", LowGradeCategory.GRADE_2, new int[]{23},
                "cursed spirit grade 2 worm", "worm", "grade 2 worm", "2\u7d1a\u546a\u970a \u828b\u866b",
                "\u828b\u866b");
        registerConsumable("Kou GUY", LowGradeCategory.GRADE_2, new int[]{22}, "kou guy", "kouguy", "\u8757guy");
        registerConsumable("Cursed Spirit Grade 3", LowGradeCategory.GRADE_3,
                new int[]{31, 32, 33, 34, 35, 37, 38, 39, 310, 312, 313, 314, 316, 318, 319, 320, 321, 322, 323},
                "cursed spirit grade 3", "grade 3 cursed spirit", "cursed spirit 3", "3 grade cursed spirit",
                "3 cursed spirit", "grade3cursedspirit", "cursedspiritgrade3", "cursedspirit3", "3\u7d1a\u546a\u970a",
                "\uff13\u7d1a\u546a\u970a");
        registerConsumable("Cursed Spirit Grade 3 (Ray)", LowGradeCategory.GRADE_3, new int[]{311},
                "cursed spirit grade 3 ray", "ray", "grade 3 ray", "3\u7d1a\u546a\u970a \u30a8\u30a4", "\u30a8\u30a4");
        registerConsumable("Cursed Spirit Grade 3 (Millipede)", LowGradeCategory.GRADE_3, new int[]{315},
                "cursed spirit grade 3 millipede", "millipede", "grade 3 millipede",
                "3\u7d1a\u546a\u970a \u30e4\u30b9\u30c7", "\u30e4\u30b9\u30c7");
        registerConsumable("Cursed Spirit Grade 3 (Centipede)", LowGradeCategory.GRADE_3, new int[]{36},
                "cursed spirit grade 3 centipede", "centipede", "grade 3 centipede",
                "3\u7d1a\u546a\u970a \u30e0\u30ab\u30c7", "\u30e0\u30ab\u30c7");
        // This is the single entry registered through registerBlocked, so it resolves by name but
        // isRiffRaffConsumable reports false for it.
        registerBlocked("Cursed Spirit Grade 3 (Squid)", LowGradeCategory.GRADE_3, new int[]{317},
                "cursed spirit grade 3 squid", "squid", "grade 3 squid", "3\u7d1a\u546a\u970a \u30a4\u30ab",
                "\u30a4\u30ab");
    }

    private GetoLowGradeSpiritRegistry() {
    }

    /**
     * Returns null for a null or blank name or when no variant is a key. For example, "Centipede2"
     * normalizes to "centipede2", which misses; its stripped variant "centipede" then matches.
     */
    public static LowGradeSpiritEntry resolve(String spiritName) {
        if (spiritName == null || spiritName.isBlank()) {
            return null;
        }
        for (String candidate : normalizedCandidates(spiritName)) {
            LowGradeSpiritEntry direct = LOW_GRADE_BY_ALIAS.get(candidate);
            if (direct != null) {
                return direct;
            }
        }
        return null;
    }

    /**
     * False both for unknown names and for entries registered as blocked.
     */
    public static boolean isRiffRaffConsumable(String spiritName) {
        LowGradeSpiritEntry entry = resolve(spiritName);
        return entry != null && entry.riffRaffConsumable();
    }

    /**
     * The returned map is a read-only view of the live map, not a copy.
     */
    public static Map<String, LowGradeSpiritEntry> allEntriesByAlias() {
        return Collections.unmodifiableMap(LOW_GRADE_BY_ALIAS);
    }

    private static void registerConsumable(String displayName,
                                           LowGradeCategory category,
                                           int[] entityIds,
                                           String... aliases) {
        register(displayName, category, true, entityIds, aliases);
    }

    private static void registerBlocked(String displayName,
                                        LowGradeCategory category,
                                        int[] entityIds,
                                        String... aliases) {
        register(displayName, category, false, entityIds, aliases);
    }

    /**
     * The display name is itself registered as a key alongside the aliases.
     */
    private static void register(String displayName,
                                 LowGradeCategory category,
                                 boolean riffRaffConsumable,
                                 int[] entityIds,
                                 String... aliases) {
        LowGradeSpiritEntry entry = new LowGradeSpiritEntry(displayName, category, riffRaffConsumable);
        putAlias(displayName, entry);
        for (String alias : aliases) {
            putAlias(alias, entry);
        }
        // Entity ids are optional; a null array adds only the name-based keys.
        if (entityIds == null) {
            return;
        }
        for (int entityId : entityIds) {
            putEntityIdAliases(entityId, entry);
        }
    }

    private static void putEntityIdAliases(int entityId, LowGradeSpiritEntry entry) {
        String suffix = Integer.toString(entityId);
        putAlias("cursed_spirit_grade_" + suffix, entry);
        putAlias("jujutsucraft:cursed_spirit_grade_" + suffix, entry);
        putAlias("entity.jujutsucraft.cursed_spirit_grade_" + suffix, entry);
        putAlias("cursed spirit grade " + suffix, entry);
        putAlias("cursedspiritgrade" + suffix, entry);
    }

    /**
     * An alias that normalizes to empty, such as pure punctuation, is skipped. An equal key
     * overwrites the earlier mapping, so the last registration wins; "Kou GUY" and "kouguy" both
     * become "kouguy".
     */
    private static void putAlias(String alias, LowGradeSpiritEntry entry) {
        String normalized = normalize(alias);
        if (normalized.isBlank()) {
            return;
        }
        LOW_GRADE_BY_ALIAS.put(normalized, entry);
    }

    /**
     * A LinkedHashSet drops duplicate variants and keeps this order: the full normalized name
     * first, then the digit-stripped form, then the prefix-stripped forms.
     */
    private static Iterable<String> normalizedCandidates(String spiritName) {
        Set<String> candidates = new LinkedHashSet<>();
        String normalized = normalize(spiritName);
        addCandidate(candidates, normalized);

        String strippedTrailingDigits = stripTrailingDigits(normalized);
        addCandidate(candidates, strippedTrailingDigits);

        String strippedPrefixes = stripKnownPrefixes(normalized);
        addCandidate(candidates, strippedPrefixes);
        addCandidate(candidates, stripTrailingDigits(strippedPrefixes));

        String strippedPrefixesAfterDigits = stripKnownPrefixes(strippedTrailingDigits);
        addCandidate(candidates, strippedPrefixesAfterDigits);
        addCandidate(candidates, stripTrailingDigits(strippedPrefixesAfterDigits));
        return candidates;
    }

    private static void addCandidate(Set<String> candidates, String candidate) {
        if (candidate == null || candidate.isBlank()) {
            return;
        }
        candidates.add(candidate);
    }

    /**
     * Repeatedly removes the first listed prefix that matches until none does. A prefix equal to
     * the whole string is kept, so the result is never emptied. For example,
     * "entityjujutsucraftitemworm" becomes "itemworm" and then "worm".
     */
    private static String stripKnownPrefixes(String normalized) {
        if (normalized == null || normalized.isBlank()) {
            return "";
        }

        String current = normalized;
        boolean changed;
        do {
            changed = false;
            for (String prefix : STRIPPABLE_PREFIXES) {
                if (current.startsWith(prefix) && current.length() > prefix.length()) {
                    current = current.substring(prefix.length());
                    changed = true;
                    break;
                }
            }
        } while (changed);
        return current;
    }

    /**
     * Removes every trailing ASCII digit, so "centipede12" becomes "centipede" and an all-digit
     * string becomes empty.
     */
    private static String stripTrailingDigits(String normalized) {
        if (normalized == null || normalized.isBlank()) {
            return "";
        }

        int end = normalized.length();
        while (end > 0) {
            char ch = normalized.charAt(end - 1);
            if (ch < '0' || ch > '9') {
                break;
            }
            end--;
        }
        return end <= 0 ? "" : normalized.substring(0, end);
    }

    /**
     * Formatting codes are removed before lower-casing. Spaces, underscores, dots, colons and
     * parentheses are all dropped, but letters and digits of any script are kept, so "Cursed
     * Spirit Grade 3 (Ray)" becomes "cursedspiritgrade3ray".
     */
    private static String normalize(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String lower = stripFormatting(value).toLowerCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char ch = lower.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * A section sign at the very end of the string has no following code, so the skip simply ends
     * the loop.
     */
    private static String stripFormatting(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == FORMAT_CODE) {
                // Drop the section sign together with the formatting code that follows it.
                i++;
                continue;
            }
            builder.append(ch);
        }
        return builder.toString();
    }

    public enum LowGradeCategory {
        SEMI_2,
        GRADE_2,
        GRADE_3
    }

    /**
     * Immutable value object; one instance is shared by every key that a single register call
     * adds.
     */
    public static final class LowGradeSpiritEntry {
        private final String displayName;
        private final LowGradeCategory category;
        private final boolean riffRaffConsumable;

        public LowGradeSpiritEntry(String displayName, LowGradeCategory category, boolean riffRaffConsumable) {
            this.displayName = displayName;
            this.category = category;
            this.riffRaffConsumable = riffRaffConsumable;
        }

        public String displayName() {
            return displayName;
        }

        public LowGradeCategory category() {
            return category;
        }

        public boolean riffRaffConsumable() {
            return riffRaffConsumable;
        }
    }
}
