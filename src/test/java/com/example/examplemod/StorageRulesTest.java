/*
 * Drives the grouping, hard-cap and capture rules on fixture players; each test writes slots
 * through put, runs one rule and compares stored(player), whose entries read slot:name*count.
 */
package com.example.examplemod;

import static com.example.examplemod.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.examplemod.geto.GetoHardCapLimiter;
import com.example.examplemod.geto.GetoStorageAccess;
import com.example.examplemod.geto.GetoSummonStorageGrouper;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Storage grouping, single and hard caps, and the capture conditions. */
class StorageRulesTest {

    /**
     * Writes one record at the given slot key, with the slot number repeated inside it.
     */
    private static void put(Entity entity, int slot, double yData, String name, double count) {
        GetoStorageAccess.writeSlot(entity.getPersistentData(), slot, new GetoStorageAccess.StoredSpiritSlot(slot, yData, name, count));
    }

    @Test
    void grouperRenumbersGapsAndMergesNamesBlindToFormatCodesCaseAndSpaces() {
        ServerPlayer player = player(118);
        // Slots 1 and 3 differ only by format code, case and spacing, so they merge into slot 1 as
        // 1+2=3; slots 5 and 7 join as Cursed Spirit Grade 2, 1+3=4, in slot 2.
        put(player, 1, 1, "\u00A7aFoo  Bar", 1);
        put(player, 3, 1, "foo bar", 2);
        put(player, 5, 1, "Cursed Spirit Grade 2 (Worm)", 1);
        put(player, 7, 1, "Kou GUY", 3);
        GetoSummonStorageGrouper.rewriteStorage(player);
        assertEquals(List.of("1:\u00A7aFoo  Bar*3", "2:Cursed Spirit Grade 2*4"), stored(player));

        ServerPlayer gapOnly = player(118);
        // A lone spirit in slot 4 moves to slot 1.
        put(gapOnly, 4, 1, "Hanami", 1);
        GetoSummonStorageGrouper.rewriteStorage(gapOnly);
        assertEquals(List.of("1:Hanami*1"), stored(gapOnly));
    }

    @Test
    void japaneseGradeLabelsGroupApartFromEnglishOnes() {
        ServerPlayer player = player(118);
        // Slots 1 and 3 merge as 1+2=3, apart from the English label.
        put(player, 1, 1, "3\u7d1a\u546a\u970a \u30a8\u30a4", 1);
        put(player, 2, 1, "Cursed Spirit Grade 3", 1);
        put(player, 3, 1, "\uff13\u7d1a\u546a\u970a", 2);
        GetoSummonStorageGrouper.rewriteStorage(player);
        assertEquals(List.of("1:3\u7d1a\u546a\u970a*3", "2:Cursed Spirit Grade 3*1"), stored(player));
    }

    @Test
    void hardCapsKeepOneOfEachSingleCapKindFoundByNameOrTechniqueId() {
        ServerPlayer player = player(118);
        put(player, 1, 1, "Jogo", 2);
        put(player, 2, 1, "Hanami", 1);
        // Technique id 4.0 marks slot 3 as a second copy of a kind already kept, found by id not
        // name.
        put(player, 3, 4.0D, "Volcano Head", 1);
        put(player, 4, 1, "Cursed Spirit Grade 3", 5);
        // The first pass trims Jogo to one and drops slot 3, returning true; the grade-3 slot
        // keeps its number and count, and a second pass returns false.
        assertTrue(GetoHardCapLimiter.enforceHardCaps(player));
        assertEquals(List.of("1:Jogo*1", "2:Hanami*1", "4:Cursed Spirit Grade 3*5"), stored(player));
        assertFalse(GetoHardCapLimiter.enforceHardCaps(player));
    }

    @Test
    void captureSkipsBaseGetoHoldersOtherAttackersUnflaggedSpiritsAndTheManipulationDimension() {
        ServerPlayer base = player(18);
        // A base holder ends with one copy, so the mod's capture adds none beyond the host's.
        kill(base, spirit(SERVER, "cursed_spirit_grade_31", "Cursed Spirit Grade 3"));
        assertEquals(List.of("1:Cursed Spirit Grade 3*1"), stored(base));

        ServerPlayer clone = player(118);
        Level manipulation = new Level(ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation("jujutsucraft", "cursed_spirit_manipulation_dimension")), false);
        kill(clone, spirit(manipulation, "jogo", "Jogo"));
        LivingEntity unflagged = spirit(SERVER, "hanami", "Hanami");
        unflagged.getPersistentData().m_128379_("CursedSpirit", false);
        kill(clone, unflagged);
        LivingEntity shot = spirit(SERVER, "hanami", "Hanami");
        shot.m_6469_(new DamageSource(clone), 1.0F);
        // The killing blow comes from an arrow entity, so the clone's earlier hit does not make
        // the kill its own.
        shot.m_6469_(new DamageSource(new Entity(new EntityType<>("entity.minecraft.arrow"), SERVER)), 1000.0F);
        assertEquals(List.of(), stored(clone));
        // The control kill is stored, so each rejection above came from its own condition.
        kill(clone, spirit(SERVER, "hanami", "Hanami"));
        assertEquals(List.of("1:Hanami*1"), stored(clone));
    }
}
