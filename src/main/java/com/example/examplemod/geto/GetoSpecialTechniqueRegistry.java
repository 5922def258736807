/*
 * Maps spirit names to technique entries (a display name plus a numeric technique ID) through
 * static tables that the static initializer fills once: three curated alias maps (special,
 * extraction, single-cap), two maps keyed by rounded technique ID, and a concurrent map of
 * extraction aliases recorded at runtime. Every key and query passes through normalize, so lookups
 * compare only lower-cased letters and digits. Loose lookups try the exact key and then a
 * longest-alias substring match. Strict lookups try only a few exact variants, with trailing
 * digits or one leading cursed-spirit prefix removed. After class initialization, only the
 * observed map changes.
 */
package com.example.examplemod.geto;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GetoSpecialTechniqueRegistry {
    /**
     * Each alias map holds one key per normalized alias and per display name, all pointing at the
     * same entry object. Iteration follows registration order, which decides equal-length ties in
     * the fuzzy pass.
     */
    private static final Map<String, SpiritTechniqueEntry> SPECIAL_BY_ALIAS = new LinkedHashMap<>();
    private static final Map<String, SpiritTechniqueEntry> EXTRACTION_BY_ALIAS = new LinkedHashMap<>();
    /**
     * Keyed by technique ID rounded to int. putIfAbsent keeps the first entry registered for a
     * given ID.
     */
    private static final Map<Integer, SpiritTechniqueEntry> EXTRACTION_BY_TECHNIQUE = new LinkedHashMap<>();
    private static final Map<String, SpiritTechniqueEntry> SINGLE_CAP_BY_ALIAS = new LinkedHashMap<>();
    private static final Map<Integer, SpiritTechniqueEntry> SINGLE_CAP_BY_TECHNIQUE = new LinkedHashMap<>();
    /**
     * Written at runtime by rememberObservedExtraction and read by
     * resolveExtractionIncludingObserved. Being a ConcurrentHashMap, it accepts writes from
     * several threads, but it has no fixed iteration order, so equal-length fuzzy ties here have
     * no set winner.
     */
    private static final Map<String, SpiritTechniqueEntry> OBSERVED_EXTRACTION_BY_ALIAS = new ConcurrentHashMap<>();
    /**
     * The prefixes are already in normalized form. Order matters because stripKnownSpiritPrefixes
     * stops at the first match: the grade-specific prefixes come before the bare "cursedspirit",
     * so "cursedspiritgrade2mouse" becomes "mouse" rather than "grade2mouse".
     */
    private static final String[] KNOWN_SPIRIT_PREFIXES = new String[] {
            "specialgradecursedspirit",
            "cursedspecialgrade",
            "cursedspiritgradespecial",
            "cursedspiritgradesemi1",
            "cursedspiritgradesemi2",
            "cursedspiritgrade1",
            "cursedspiritgrade2",
            "cursedspiritgrade3",
            "cursedspirit"
    };

    static {
        // registerSpecial puts the entry into all three alias maps and both ID maps. Jogo
        // therefore resolves through the special, extraction and single-cap lookups, and ID 4
        // finds it by technique ID.
        registerSpecial("Jogo", 4.0D, "jogo", "special grade cursed spirit jogo", "cursed spirit special grade jogo", "special grade cursed spirit: jogo", "cursed spirit special grade: jogo");
        registerSpecial("Hanami", 14.0D, "hanami", "special grade cursed spirit hanami", "cursed spirit special grade hanami", "special grade cursed spirit: hanami", "cursed spirit special grade: hanami");
        registerSpecial("Mahito", 15.0D, "mahito", "special grade cursed spirit mahito", "cursed spirit special grade mahito", "special grade cursed spirit: mahito", "cursed spirit special grade: mahito");
        // "rika2" and "rika 2" both normalize to "rika2", so the second put stores the same entry
        // again. Aliases shorter than five characters, such as "rika", can only match exactly.
        registerSpecial("Rika", 5.0D, "rika", "rika2", "rika 2");
        registerSpecial("Dagon", 8.0D, "dagon", "special grade cursed spirit dagon", "cursed spirit special grade dagon", "special grade cursed spirit: dagon", "cursed spirit special grade: dagon");
        registerSpecial("Naoya Zenin (Cursed Spirit)", 19.0D, "naoya zenin cursed spirit", "naoya cursed spirit", "zenin naoya cursed spirit");
        registerSpecial("Kurourushi", 23.0D, "kurourushi", "special grade cursed spirit kurourushi", "cursed spirit special grade kurourushi", "special grade cursed spirit: kurourushi", "cursed spirit special grade: kurourushi");
        registerSpecial(
                "Smallpox Deity",
                25.0D,
                "smallpox deity",
                "smallpox hag",
                "smallpoxdeity",
                "smallpoxhag",
                "small pox deity",
                "small pox hag",
                "special grade cursed spirit smallpox deity",
                "special grade cursed spirit smallpox hag",
                "cursed spirit special grade smallpox deity",
                "cursed spirit special grade smallpox hag",
                "special grade cursed spirit: smallpox deity",
                "special grade cursed spirit: smallpox hag",
                "cursed spirit special grade: smallpox deity",
                "cursed spirit special grade: smallpox hag"
        );
        registerSpecial("Insect", 605.0D, "insect", "pterygote insect", "pterygoteinsect", "special grade cursed spirit insect", "cursed spirit special grade insect", "special grade cursed spirit: insect", "cursed spirit special grade: insect");
        registerSpecial("Ganesha", 607.0D, "ganesha", "special grade cursed spirit ganesha", "cursed spirit special grade ganesha", "special grade cursed spirit: ganesha", "cursed spirit special grade: ganesha");
        registerSpecial(
                "Tamamo-no-Mae Incarnate",
                603.0D,
                "tamamo-no-mae incarnate",
                "tamamo no mae incarnate",
                "tamamonomaeincarnate",
                "tamamo-no-maeincarnate",
                "special grade cursed spirit tamamo-no-mae incarnate",
                "special grade cursed spirit tamamo no mae incarnate",
                "cursed spirit special grade tamamo-no-mae incarnate",
                "cursed spirit special grade tamamo no mae incarnate",
                "special grade cursed spirit: tamamo-no-mae incarnate",
                "special grade cursed spirit: tamamo no mae incarnate"
        );

        // The three-argument registerExtractionOnly passes true for singleCap. These entries
        // therefore also land in the single-cap alias and ID maps, not only in the extraction
        // maps.
        registerExtractionOnly("Akuro-o Otake", 624.0D,
                "akuro-o otake",
                "akuro o otake",
                "akuroootake",
                "akuro-o-otake",
                "akuro-o-otaka",
                "akuro o otaka",
                "akuroootaka",
                "cursed spirit grade special akuro-o otake",
                "cursed spirit grade special akuro o otake",
                "cursed spirit grade special akuro-o-otake",
                "cursed spirit grade special akuro-o otaka",
                "cursed spirit grade special akuro o otaka",
                "cursed spirit grade special akuro-o-otaka",
                "special grade cursed spirit akuro-o otake",
                "special grade cursed spirit akuro o otake",
                "special grade cursed spirit: akuro-o otake",
                "special grade cursed spirit: akuro o otake",
                "special grade cursed spirit akuro-o otaka",
                "special grade cursed spirit akuro o otaka",
                "special grade cursed spirit: akuro-o otaka",
                "special grade cursed spirit: akuro o otaka",
                "akuro-o-otake's axe",
                "akuro-o otake's axe",
                "akuro-o-otaka's axe",
                "akuro-o otaka's axe");
        registerExtractionOnly("Samurai in Armor", 623.0D,
                "samurai in armor",
                "samurai in armor's sword",
                "samurai in armors sword",
                "samuraiarmor",
                "samurai in armor sword");
        registerExtractionOnly("Hanako-san", 625.0D, "hanako-san", "hanako san", "hanakosan", "hanako");
        registerExtractionOnly("Mouse", 626.0D, "mouse");

        // Rainbow Dragon goes only into the single-cap maps, so special and extraction lookups
        // cannot return it. ID 13 is found only through resolveSingleCapByTechniqueId.
        registerSingleCapOnly("Rainbow Dragon", 13.0D,
                "rainbow dragon",
                "rainbowdragon",
                "cursed spirit grade 1 rainbow dragon",
                "grade 1 rainbow dragon",
                "1 grade cursed spirit rainbow dragon",
                "1級呪霊 虹龍",
                "虹龍",
                "홍룡");
        registerExtractionOnly("Forest", 604.0D, "forest", "cursed spirit grade 1 forest");
        registerExtractionOnly("Mammoth", 606.0D, "mammoth", "cursed spirit grade semi 1 mammoth");
        registerExtractionOnly("Kuchisake-onna", 608.0D,
                "kuchisake-onna",
                "kuchisake onna",
                "kuchisakeonna",
                "cursed spirit grade 1 kuchisake-onna",
                "cursed spirit grade 1 kuchisake onna");
        registerExtractionOnly("Bayer", 609.0D, "bayer", "bayer the q combatants strongest fighter");
        registerExtractionOnly("Bag-mask", 610.0D, "bag-mask", "bag mask", "bagmask");
        registerExtractionOnly("Eso/Kechizu", 612.0D, "eso/kechizu", "eso kechizu", "esokechizu", "eso", "kechizu");
        registerExtractionOnly("Whack-a-Mole", 613.0D, "whack-a-mole", "whack a mole", "whackamole", "cursed spirit grade 1 whack a mole");
        registerExtractionOnly("Neck-Necklace", 614.0D, "neck-necklace", "neck necklace", "necknecklace");
        registerExtractionOnly("Blindness", 602.0D, "blindness", "cursed spirit grade 1 blindness");
        // "ore" is under five characters, so the fuzzy pass skips it and it matches only exactly.
        // "crystalore" still catches longer names that contain it.
        registerExtractionOnly("Crystal Ore", 47.0D,
                "crystal ore", "crystal-ore", "crystalore", "crystal curse",
                "ore", "cursed spirit grade 1 crystalore", "cursed spirit grade 1 crystal ore", "cursed spirit grade 1 ore");
    }

    private GetoSpecialTechniqueRegistry() {
    }

    /**
     * Uses the loose special lookup. A name whose normalized form contains a special alias of five
     * or more characters counts, e.g. "Mahito Clone" contains "mahito".
     */
    public static boolean isSpecialSpirit(String spiritName) {
        return resolveSpecial(spiritName) != null;
    }

    public static SpiritTechniqueEntry resolve(String spiritName) {
        return resolveSpecial(spiritName);
    }

    public static SpiritTechniqueEntry resolveSpecial(String spiritName) {
        return resolveFromMap(SPECIAL_BY_ALIAS, spiritName);
    }

    /**
     * Loose lookup over the curated extraction aliases only; observed aliases are not consulted
     * here.
     */
    public static SpiritTechniqueEntry resolveExtraction(String spiritName) {
        return resolveFromMap(EXTRACTION_BY_ALIAS, spiritName);
    }

    public static SpiritTechniqueEntry resolveSingleCap(String spiritName) {
        // No substring fallback for single cap spirits: only a bounded set of
        // exact-normalized candidates (trailing digits, known prefixes) is accepted.
        return resolveFromMapStrict(SINGLE_CAP_BY_ALIAS, spiritName);
    }

    /**
     * The strict pass runs first, so an exact variant wins over a longer substring hit. The fuzzy
     * pass runs only when no variant matches.
     */
    public static SpiritTechniqueEntry resolveSingleCapLoose(String spiritName) {
        SpiritTechniqueEntry strict = resolveSingleCap(spiritName);
        if (strict != null) return strict;
        return resolveFromMap(SINGLE_CAP_BY_ALIAS, spiritName);
    }

    /**
     * Rounds the ID to the nearest int and accepts it only within 0.35 of that int. Zero,
     * negative, NaN and infinite IDs give null.
     */
    public static SpiritTechniqueEntry resolveSingleCapByTechniqueId(double techniqueId) {
        if (techniqueId <= 0.0D || Double.isNaN(techniqueId) || Double.isInfinite(techniqueId)) {
            return null;
        }
        // Example: 13.3 rounds to 13, which is 0.3 away, so Rainbow Dragon is returned. 13.4 and
        // 12.6 both round to 13 but are 0.4 away, so they give null. A value beyond int range
        // wraps in the cast, but its distance from the wrapped key is then at least about 2^32, so
        // it also gives null.
        int rounded = (int) Math.round(techniqueId);
        SpiritTechniqueEntry entry = SINGLE_CAP_BY_TECHNIQUE.get(rounded);
        if (entry == null || Math.abs(techniqueId - rounded) > 0.35D) {
            return null;
        }
        return entry;
    }

    public static SpiritTechniqueEntry resolveExtractionByTechniqueId(double techniqueId) {
        if (techniqueId <= 0.0D || Double.isNaN(techniqueId) || Double.isInfinite(techniqueId)) {
            return null;
        }
        // Same rounding and 0.35 tolerance as the single-cap ID lookup, applied to the extraction
        // ID map.
        int rounded = (int) Math.round(techniqueId);
        SpiritTechniqueEntry entry = EXTRACTION_BY_TECHNIQUE.get(rounded);
        if (entry == null || Math.abs(techniqueId - rounded) > 0.35D) {
            return null;
        }
        return entry;
    }

    public static boolean isSingleCapSpirit(String spiritName) {
        return resolveSingleCap(spiritName) != null;
    }

    /**
     * Strict match against curated extraction aliases; observed aliases are not consulted.
     */
    public static SpiritTechniqueEntry resolveUsableExtraction(String spiritName) {
        // No fuzzy fallback here: a substring match would accept an unrelated
        // spirit name merely because it contains another alias.
        SpiritTechniqueEntry entry = resolveFromMapStrict(EXTRACTION_BY_ALIAS, spiritName);
        // An entry whose ID is zero or negative counts as unusable and gives null.
        return entry != null && entry.techniqueId() > 0.0D ? entry : null;
    }

    public static SpiritTechniqueEntry resolveUsableExtractionLoose(String spiritName) {
        // Fuzzy lookup in the curated extraction aliases, then in the observed cache.
        SpiritTechniqueEntry entry = resolveExtractionIncludingObserved(spiritName);
        return entry != null && entry.techniqueId() > 0.0D ? entry : null;
    }

    /**
     * The curated fuzzy pass runs first. Any curated hit, even a substring one, is returned before
     * the observed map is checked, including when that map holds an exact key.
     */
    public static SpiritTechniqueEntry resolveExtractionIncludingObserved(String spiritName) {
        SpiritTechniqueEntry entry = resolveExtraction(spiritName);
        if (entry != null) {
            return entry;
        }
        return resolveFromMap(OBSERVED_EXTRACTION_BY_ALIAS, spiritName);
    }

    /**
     * Records an extraction alias seen at runtime under both the alias and the display name. When
     * the display name is null or blank, the trimmed alias becomes the display name. When both are
     * blank, or the ID is zero or negative, nothing is stored.
     */
    public static void rememberObservedExtraction(String alias, String displayName, double techniqueId) {
        if (techniqueId <= 0.0D) {
            return;
        }
        String cleanDisplayName = displayName == null ? "" : displayName.trim();
        if (cleanDisplayName.isBlank()) {
            cleanDisplayName = alias == null ? "" : alias.trim();
        }
        if (cleanDisplayName.isBlank()) {
            return;
        }
        SpiritTechniqueEntry entry = new SpiritTechniqueEntry(cleanDisplayName, techniqueId);
        // Both keys point at one new entry, and put replaces any earlier observed entry under the
        // same key. Example: alias "Mouse 3" with a blank display name stores keys "mouse3" and
        // "mouse".
        putObservedAlias(alias, entry);
        putObservedAlias(cleanDisplayName, entry);
    }

    private static SpiritTechniqueEntry resolveFromMap(Map<String, SpiritTechniqueEntry> byAlias, String spiritName) {
        // Null or blank names, and names with nothing left after normalizing, never match, in
        // either the exact or the fuzzy pass.
        String normalizedName = normalize(spiritName);
        if (normalizedName.isEmpty()) {
            return null;
        }
        SpiritTechniqueEntry direct = byAlias.get(normalizedName);
        if (direct != null) {
            return direct;
        }

        // Fuzzy pass: scans every alias and keeps the longest one that contains the query or is
        // contained in it. Because the comparison is strict greater-than, the earliest alias of a
        // given length wins ties.
        SpiritTechniqueEntry best = null;
        int bestAliasLength = 0;
        for (Map.Entry<String, SpiritTechniqueEntry> candidate : byAlias.entrySet()) {
            String alias = candidate.getKey();
            // Aliases under five characters are left out of the fuzzy pass, so short names like
            // "jogo" or "eso" cannot match as substrings.
            if (alias.length() < 5) {
                continue;
            }
            // Example: "mahitoclone" contains "mahito" (6) and returns Mahito. A query "mahi" is
            // contained in both "mahito" and the longer "specialgradecursedspiritmahito"; the
            // longer alias wins, and both give the same entry.
            if ((normalizedName.contains(alias) || alias.contains(normalizedName)) && alias.length() > bestAliasLength) {
                best = candidate.getValue();
                bestAliasLength = alias.length();
            }
        }
        return best;
    }

    /**
     * Safer lookup for single-cap and usable-extraction queries.
     *
     * This allows only a tiny, deterministic set of normalized variants such as
     * trailing digits and a leading cursed-spirit prefix, each matched exactly.
     * No substring/contains fallback is allowed.
     */
    private static SpiritTechniqueEntry resolveFromMapStrict(Map<String, SpiritTechniqueEntry> byAlias, String spiritName) {
        // Null or blank names give null before any candidate is built.
        if (spiritName == null || spiritName.isBlank()) {
            return null;
        }
        // Candidates are tried in insertion order, and the first exact hit is returned.
        for (String normalizedCandidate : normalizedCandidatesForStrictLookup(spiritName)) {
            SpiritTechniqueEntry direct = byAlias.get(normalizedCandidate);
            if (direct != null) {
                return direct;
            }
        }
        return null;
    }

    /**
     * Returns a read-only view, not a copy, so callers see the same contents the registry uses.
     */
    public static Map<String, SpiritTechniqueEntry> allSpecialEntriesByAlias() {
        return Collections.unmodifiableMap(SPECIAL_BY_ALIAS);
    }

    public static Map<String, SpiritTechniqueEntry> allExtractionEntriesByAlias() {
        return Collections.unmodifiableMap(EXTRACTION_BY_ALIAS);
    }

    public static Map<String, SpiritTechniqueEntry> allSingleCapEntriesByAlias() {
        return Collections.unmodifiableMap(SINGLE_CAP_BY_ALIAS);
    }

    /**
     * Being a view, it shows aliases remembered after the call as well.
     */
    public static Map<String, SpiritTechniqueEntry> allObservedExtractionEntriesByAlias() {
        return Collections.unmodifiableMap(OBSERVED_EXTRACTION_BY_ALIAS);
    }

    /**
     * Gives "" for null or blank input and for input with no letters or digits, such as "--:";
     * every lookup treats "" as no match.
     */
    public static String normalize(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String lower = value.toLowerCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char ch = lower.charAt(i);
            // Everything but letters and digits is dropped, so case, spaces, hyphens, colons and
            // apostrophes never distinguish aliases. For example, "Special Grade Cursed Spirit:
            // Jogo" and "special grade cursed spirit jogo" share one key. Non-Latin letters are
            // kept, so the non-ASCII aliases get keys of their own.
            if (Character.isLetterOrDigit(ch)) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * One shared entry goes into all three alias maps and both technique-ID maps.
     */
    private static void registerSpecial(String displayName, double techniqueId, String... aliases) {
        SpiritTechniqueEntry entry = new SpiritTechniqueEntry(displayName, techniqueId);
        putAliases(SPECIAL_BY_ALIAS, entry, displayName, aliases);
        putAliases(EXTRACTION_BY_ALIAS, entry, displayName, aliases);
        putAliases(SINGLE_CAP_BY_ALIAS, entry, displayName, aliases);
        registerExtractionTechnique(entry, techniqueId);
        registerSingleCapTechnique(entry, techniqueId);
    }

    private static void registerExtractionOnly(String displayName, double techniqueId, String... aliases) {
        registerExtractionOnly(displayName, techniqueId, true, aliases);
    }

    /**
     * Registers only in the single-cap alias and ID maps, leaving the special and extraction maps
     * untouched.
     */
    private static void registerSingleCapOnly(String displayName, double techniqueId, String... aliases) {
        SpiritTechniqueEntry entry = new SpiritTechniqueEntry(displayName, techniqueId);
        putAliases(SINGLE_CAP_BY_ALIAS, entry, displayName, aliases);
        registerSingleCapTechnique(entry, techniqueId);
    }

    /**
     * Always fills the extraction alias and ID maps; the single-cap maps are filled only when
     * singleCap is true.
     */
    private static void registerExtractionOnly(String displayName, double techniqueId, boolean singleCap, String... aliases) {
        SpiritTechniqueEntry entry = new SpiritTechniqueEntry(displayName, techniqueId);
        putAliases(EXTRACTION_BY_ALIAS, entry, displayName, aliases);
        registerExtractionTechnique(entry, techniqueId);
        if (singleCap) {
            putAliases(SINGLE_CAP_BY_ALIAS, entry, displayName, aliases);
            registerSingleCapTechnique(entry, techniqueId);
        }
    }

    private static void registerExtractionTechnique(SpiritTechniqueEntry entry, double techniqueId) {
        // Zero, negative, NaN and infinite IDs get no ID mapping; alias mappings are unaffected.
        if (entry == null || techniqueId <= 0.0D || Double.isNaN(techniqueId) || Double.isInfinite(techniqueId)) {
            return;
        }
        // Whole-number IDs map to themselves, e.g. 603.0 goes to key 603. If two entries round to
        // the same key, the first one registered keeps it.
        EXTRACTION_BY_TECHNIQUE.putIfAbsent((int) Math.round(techniqueId), entry);
    }

    private static void registerSingleCapTechnique(SpiritTechniqueEntry entry, double techniqueId) {
        if (entry == null || techniqueId <= 0.0D || Double.isNaN(techniqueId) || Double.isInfinite(techniqueId)) {
            return;
        }
        SINGLE_CAP_BY_TECHNIQUE.putIfAbsent((int) Math.round(techniqueId), entry);
    }

    /**
     * The display name becomes a key too. Put overwrites, so a later registration whose alias
     * normalizes to an existing key takes over that key in this map.
     */
    private static void putAliases(Map<String, SpiritTechniqueEntry> target, SpiritTechniqueEntry entry, String displayName, String... aliases) {
        target.put(normalize(displayName), entry);
        for (String alias : aliases) {
            target.put(normalize(alias), entry);
        }
    }

    private static void putObservedAlias(String alias, SpiritTechniqueEntry entry) {
        String normalizedAlias = normalize(alias);
        if (normalizedAlias.isBlank()) {
            return;
        }
        OBSERVED_EXTRACTION_BY_ALIAS.put(normalizedAlias, entry);
        // Also stores the name without trailing digits, so "mouse3" is found later as "mouse" or
        // as "mouse7" (whose strict candidates include "mouse").
        String stripped = stripTrailingDigits(normalizedAlias);
        if (!stripped.isBlank() && !stripped.equals(normalizedAlias)) {
            OBSERVED_EXTRACTION_BY_ALIAS.put(stripped, entry);
        }
    }

    /**
     * Strips only ASCII digits 0-9 from the end. Examples: "mouse12" becomes "mouse", and an
     * all-digit input such as "12" becomes "".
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
     * Removes at most one prefix: the first in list order that leaves a non-blank remainder. An
     * input equal to a prefix, such as "cursedspirit", is returned unchanged.
     */
    private static String stripKnownSpiritPrefixes(String normalized) {
        if (normalized == null || normalized.isBlank()) {
            return "";
        }
        for (String prefix : KNOWN_SPIRIT_PREFIXES) {
            if (normalized.startsWith(prefix)) {
                String stripped = normalized.substring(prefix.length());
                if (!stripped.isBlank()) {
                    return stripped;
                }
            }
        }
        return normalized;
    }

    /**
     * Builds the strict variants. Example: "Cursed Spirit Grade 2 Mouse 3" gives, in order,
     * "cursedspiritgrade2mouse3", "cursedspiritgrade2mouse", "mouse3" and "mouse"; the last is a
     * registered alias. The digit-then-prefix steps add nothing new here and are removed as
     * duplicates.
     */
    private static Iterable<String> normalizedCandidatesForStrictLookup(String spiritName) {
        LinkedHashSet<String> candidates = new LinkedHashSet<>();
        String normalized = normalize(spiritName);
        addStrictCandidate(candidates, normalized);
        String noTrailingDigits = stripTrailingDigits(normalized);
        addStrictCandidate(candidates, noTrailingDigits);
        String noKnownPrefix = stripKnownSpiritPrefixes(normalized);
        addStrictCandidate(candidates, noKnownPrefix);
        addStrictCandidate(candidates, stripTrailingDigits(noKnownPrefix));
        String noTrailingThenPrefix = stripKnownSpiritPrefixes(noTrailingDigits);
        addStrictCandidate(candidates, noTrailingThenPrefix);
        addStrictCandidate(candidates, stripTrailingDigits(noTrailingThenPrefix));
        return candidates;
    }

    /**
     * Blank variants are skipped, and the LinkedHashSet drops repeats while keeping first-seen
     * order.
     */
    private static void addStrictCandidate(Set<String> target, String candidate) {
        if (target == null || candidate == null || candidate.isBlank()) {
            return;
        }
        target.add(candidate);
    }

    /**
     * Immutable pair of display name and technique ID. Registration stores one instance under many
     * keys and in several maps, so lookups through different aliases return the same object.
     */
    public static final class SpiritTechniqueEntry {
        private final String displayName;
        private final double techniqueId;

        public SpiritTechniqueEntry(String displayName, double techniqueId) {
            this.displayName = displayName;
            this.techniqueId = techniqueId;
        }

        public String displayName() {
            return this.displayName;
        }

        public double techniqueId() {
            return this.techniqueId;
        }
    }
}
