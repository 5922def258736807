/*
 * Plays the cast rules through HostFixture and asserts on storage, held items, shown messages,
 * persistent data and player variables. Every test builds its own players, so only the booted host
 * and the shared levels carry over between tests.
 */
package com.example.examplemod;

import static com.example.examplemod.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.examplemod.geto.GetoExtractionState;
import com.example.examplemod.mixin.GetoFixMixinPlugin;

import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The cast rules: single special target and cost, the extraction state, stale state and the plugin. */
class CastRulesTest {

    @Test
    void singleSpecialReleasedBeforeMaximumPutsTheSpiritBack() {
        ServerPlayer player = summoner("Jogo", "Jogo", "Cursed Spirit Grade 3");
        beginSingleSpecial(player);
        // Five held ticks end the skill before the maximum, so both slots come back and no item is
        // given.
        castUzumaki(player, 5);
        assertEquals(List.of("1:Jogo*1", "2:Cursed Spirit Grade 3*1"), stored(player));
        assertEquals(List.of(), held(player));
    }

    @Test
    void singleSpecialChargesNothingInCreativeAndASelectedCostAbove300AddsPower() {
        ServerPlayer creative = summoner("Jogo", "Jogo");
        vars(creative).PlayerCursePower = 0;
        // Setting f_35937_ is the creative case here: power stays 0, the cooldown lasts 1 tick,
        // and skill moves from 1811 to 1815.
        creative.m_150110_().f_35937_ = true;
        beginSingleSpecial(creative);
        assertEquals(0.0D, vars(creative).PlayerCursePower);
        assertEquals(1, creative.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get()).m_19557_());
        assertEquals(1815.0D, creative.getPersistentData().m_128459_("skill"));

        ServerPlayer costly = summoner("Jogo", "Jogo");
        vars(costly).PlayerCursePower = 10;
        vars(costly).PlayerSelectCurseTechniqueCost = 400;
        beginSingleSpecial(costly);
        // The gap is charged as power minus (300 minus cost): 10 - (300 - 400) = 110, so a cost
        // above 300 adds power.
        assertEquals(110.0D, vars(costly).PlayerCursePower);
    }

    @Test
    void specialTargetPrefersFriendNumThenNameAndFallsBackToTheOnlyExtractable() {
        ServerPlayer byFriend = summoner("Jogo", "Jogo", "Hanami*2");
        // friend_num 2 picks Hanami over the selected name Jogo; while the cast runs, only the
        // target remains in storage.
        byFriend.getPersistentData().m_128347_("friend_num", 2);
        beginSingleSpecial(byFriend);
        assertEquals(List.of("2:Hanami*2"), stored(byFriend));

        ServerPlayer onlyOne = summoner("Nobody", "Jogo", "Cursed Spirit Grade 3");
        beginSingleSpecial(onlyOne);
        assertEquals(List.of("1:Jogo*1"), stored(onlyOne));

        ServerPlayer twoUnmatched = summoner("Nobody", "Jogo", "Hanami");
        // With two extractable spirits and no match, the cast is refused with a message and
        // storage is left untouched.
        beginSingleSpecial(twoUnmatched);
        assertEquals(List.of("No valid cursed spirit is selected."), shown(twoUnmatched));
        assertEquals(List.of("1:Jogo*1", "2:Hanami*1"), stored(twoUnmatched));
    }

    private static void use(ServerPlayer player, ItemStack stack) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        stack.m_41682_(SERVER, player, InteractionHand.MAIN_HAND);
    }

    @Test
    void reArmingKeepsThePreviousLoadoutAndShortCastsAreNotConsumed() {
        ServerPlayer player = player(118);
        vars(player).PlayerCurseTechnique2 = 7;
        use(player, extractedItem("Jogo", 4));
        // Arming a second item replaces technique 2 with 14 but keeps the loadout saved by the
        // first arm.
        use(player, extractedItem("Hanami", 14));
        assertEquals(14.0D, vars(player).PlayerCurseTechnique2);
        player.getPersistentData().m_128347_("skill", 1);
        // Three ticks with skill 1 and then skill 0 make too short a cast, so the extraction stays
        // armed.
        for (int tick = 0; tick < 3; tick++) {
            player.m_8119_();
        }
        player.getPersistentData().m_128347_("skill", 0);
        player.m_8119_();
        assertTrue(GetoExtractionState.isExtractionActive(player));
        GetoExtractionState.clearExtraction(player);
        // Clearing restores the loadout from before arming: 118, no second technique, and the
        // original 7 rather than 4 or 14.
        assertEquals(List.of(118.0D, false, 7.0D),
                List.of(vars(player).PlayerCurseTechnique, vars(player).SecondTechnique, vars(player).PlayerCurseTechnique2));
    }

    @Test
    void aForeignPrimaryTechniqueEndsTheExtractionAndKeepsThatPrimary() {
        ServerPlayer player = player(118);
        use(player, extractedItem("Jogo", 4));
        // A primary other than 118 ends the extraction on the next tick; that primary stays, and
        // technique 2 is left at 0.
        vars(player).PlayerCurseTechnique = 5;
        player.m_8119_();
        assertFalse(GetoExtractionState.isExtractionActive(player));
        assertEquals(List.of(5.0D, false, 0.0D),
                List.of(vars(player).PlayerCurseTechnique, vars(player).SecondTechnique, vars(player).PlayerCurseTechnique2));
    }

    @Test
    void staleUzumakiStateIsClearedOnlyWithoutSneaking() {
        ServerPlayer sneaking = player(118);
        ServerPlayer standing = player(118);
        for (ServerPlayer player : List.of(sneaking, standing)) {
            CompoundTag data = player.getPersistentData();
            data.m_128379_("use_uzumaki", true);
            data.m_128359_("geto_fix_uzumaki_override_mode", "special");
            data.m_128347_("skill", 1810);
        }
        sneaking.m_20260_(true);
        castTick(sneaking);
        castTick(standing);
        // Only the standing player is reset. Skill 1810 survives, so the reset touches the Uzumaki
        // keys and not skill.
        assertTrue(sneaking.getPersistentData().m_128471_("use_uzumaki"));
        assertFalse(standing.getPersistentData().m_128471_("use_uzumaki"));
        assertEquals("", standing.getPersistentData().m_128461_("geto_fix_uzumaki_override_mode"));
        assertEquals(1810.0D, standing.getPersistentData().m_128459_("skill"));
    }

    @Test
    void pluginSkipsAnOptionalMixinWhoseTargetIsAbsent() {
        GetoFixMixinPlugin plugin = new GetoFixMixinPlugin();
        // The first argument is the target and the second the mixin. The capture mixin is skipped
        // only when its target is absent, while the screen mixin, which is not optional, applies
        // regardless.
        assertFalse(plugin.shouldApplyMixin("com.utilityjujutsumod.Absent", "com.example.examplemod.mixin.UtilityJujutsuModCaptureMixin"));
        assertTrue(plugin.shouldApplyMixin("com.utilityjujutsumod.UtilityJujutsuMod", "com.example.examplemod.mixin.UtilityJujutsuModCaptureMixin"));
        assertTrue(plugin.shouldApplyMixin("net.mcreator.Absent", "com.example.examplemod.mixin.SelectTechniqueScreenMixin"));
    }
}
