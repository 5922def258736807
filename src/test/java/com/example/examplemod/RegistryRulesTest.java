/*
 * Checks the registry lookups by feeding raw names or ids and comparing the resolved entry's
 * displayName, or expecting null where nothing may match.
 */
package com.example.examplemod;

import static com.example.examplemod.geto.GetoSpecialTechniqueRegistry.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.examplemod.geto.GetoLowGradeSpiritRegistry;

import org.junit.jupiter.api.Test;

/** The two registries every spirit-name and technique-id lookup goes through. */
class RegistryRulesTest {

    @Test
    void strictLookupTakesOnlyPrefixAndTrailingDigitVariantsWhileLooseAlsoTakesContainedAliases() {
        // Strict lookup drops the leading grade label and the trailing 3, leaving Rainbow Dragon.
        assertEquals("Rainbow Dragon", resolveSingleCap("Cursed Spirit Grade 1 Rainbow Dragon 3").displayName());
        // Extra words after the name defeat strict lookup; only loose lookup accepts input that
        // merely contains an alias.
        assertNull(resolveSingleCap("Rainbow Dragon Hatchling"));
        assertEquals("Rainbow Dragon", resolveSingleCapLoose("Rainbow Dragon Hatchling").displayName());
        assertNull(resolveUsableExtraction("Hanako-san the ghost"));
        assertEquals("Hanako-san", resolveUsableExtractionLoose("Hanako-san the ghost").displayName());
    }

    @Test
    void aliasesUnderFiveCharactersMatchOnlyExactly() {
        // Eso has three characters, so only the whole input may match it; Esoteric contains it yet
        // finds nothing.
        assertEquals("Eso/Kechizu", resolveExtraction("Eso").displayName());
        assertNull(resolveExtraction("Esoteric"));
        assertNull(resolveSpecial("Jogo's Volcano"));
    }

    @Test
    void nonLatinAliasesMatchAndNamesWithNothingLeftAfterNormalizingMatchNothing() {
        assertEquals("Rainbow Dragon", resolveSingleCapLoose("\u8679\u9F8D").displayName());
        assertNull(resolveSingleCapLoose("\u30B4\u30D6\u30EA\u30F3"));
        // Punctuation-only names leave nothing to compare and must return null.
        assertNull(resolveSpecial("???"));
        assertNull(resolveUsableExtractionLoose("--"));
    }

    @Test
    void techniqueIdsMatchWithin035OfTheirRoundedValue() {
        // 604.3 lies 0.3 from its rounded value 604, inside 0.35, so it finds Forest; 604.4 lies
        // 0.4 away and fails.
        assertEquals("Forest", resolveExtractionByTechniqueId(604.3D).displayName());
        assertNull(resolveExtractionByTechniqueId(604.4D));
        assertNull(resolveExtractionByTechniqueId(604.5D));
        assertNull(resolveSingleCapByTechniqueId(Double.NaN));
    }

    @Test
    void lowGradeLookupStripsPrefixesAndTrailingDigitsAndBlockedEntriesAreNeverConsumed() {
        // The entity prefix and trailing 2 are stripped, leaving squid; squid then resolves yet is
        // blocked from consumption.
        assertEquals("Cursed Spirit Grade 3 (Squid)", GetoLowGradeSpiritRegistry.resolve("entity.jujutsucraft.squid2").displayName());
        assertFalse(GetoLowGradeSpiritRegistry.isRiffRaffConsumable("squid"));
        assertEquals(GetoLowGradeSpiritRegistry.LowGradeCategory.SEMI_2,
                GetoLowGradeSpiritRegistry.resolve("jujutsucraft:cursed_spirit_grade_27").category());
        assertTrue(GetoLowGradeSpiritRegistry.isRiffRaffConsumable("jujutsucraft:cursed_spirit_grade_27"));
        assertNull(GetoLowGradeSpiritRegistry.resolve("Jogo"));
    }
}
