/*
 * Each test drives one feature through HostFixture and the booted host: start-up wiring and
 * mixins, the Geto+ button, spirit capture, summoning with hard caps, the three Uzumaki variants,
 * the extracted item, cancel, label overrides, the sneaking fallback and the debug log. Results
 * are read from the host's player variables, persistent data, inventory, shown messages and the
 * log file, so each test checks behaviour as a player would meet it.
 */
package com.example.examplemod;

import static com.example.examplemod.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.examplemod.item.ExtractedTechniqueCursedSpiritBallItem;

import java.util.List;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.client.gui.SelectTechniqueScreen;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.GetoCancelTechniqueProcedure;
import net.mcreator.jujutsucraft.procedures.OTechniqueNameProcedure;
import net.mcreator.jujutsucraft.world.inventory.SelectTechniqueMenu;
import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

/** One test a job, each played through the host as the game plays it. */
class JobsTest {

    @Test
    void startRegistersTheItemDrivesBothTickHooksAndAppliesEveryMixin() throws Exception {
        ServerPlayer player = player(118);
        assertInstanceOf(ExtractedTechniqueCursedSpiritBallItem.class,
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("examplemod", "extracted_curse_technique_ball")));
        CompoundTag data = player.getPersistentData();
        // Leftover cast keys are planted before one tick. The cleared cast flag shows that
        // GetoUzumakiHooks ran, and the emptied override mode shows that GetoExtractionState ran.
        data.m_128379_("geto_fix_uzumaki_cast_active", true);
        data.m_128359_("geto_fix_uzumaki_override_mode", "riffraff");
        data.m_128379_("geto_fix_uzumaki_override_started", true);
        player.m_8119_();
        assertFalse(data.m_128471_("geto_fix_uzumaki_cast_active"), "GetoUzumakiHooks tick");
        assertEquals("", data.m_128461_("geto_fix_uzumaki_override_mode"), "GetoExtractionState tick");

        for (String target : List.of("procedures.CursedTechniqueGetoProcedure", "procedures.GetoCancelTechniqueProcedure",
                "procedures.OTechniqueNameProcedure", "procedures.SkillUzumakiMiniProcedure", "procedures.SkillUzumakiProcedure",
                "network.SelectTechniqueButtonMessage", "client.gui.SelectTechniqueScreen")) {
            // Each target class is loaded first, since a mixin is applied only when its target
            // loads.
            Class.forName("net.mcreator.jujutsucraft." + target);
        }
        Class.forName("com.utilityjujutsumod.UtilityJujutsuMod");
        for (String mixin : List.of("CursedTechniqueGetoProcedureMixin", "GetoCancelTechniqueProcedureMixin",
                "OTechniqueNameProcedureMixin", "SelectTechniqueButtonMessageMixin", "SelectTechniqueScreenMixin",
                "SkillUzumakiMiniProcedureDebugMixin", "SkillUzumakiProcedureDebugMixin", "UtilityJujutsuModAddSpiritMixin",
                "UtilityJujutsuModCaptureMixin", "UtilityJujutsuModInvoker")) {
            // Every listed mixin must report at least one application.
            assertFalse(ClassInfo.forName("com/example/examplemod/mixin/" + mixin).getAppliedMixins().isEmpty(), mixin + " applied");
        }
        String log = log();
        // Both lines come from GetoBootDiagnostics; the second shows that the optional target was
        // found and the mixin applied.
        assertTrue(log.contains("Mixin plugin loaded for package com.example.examplemod.mixin"));
        assertTrue(log.contains("UtilityJujutsuModCaptureMixin -> com.utilityjujutsumod.UtilityJujutsuMod: apply (optional target)"));
    }

    @Test
    void getoPlusButtonGivesTheCloneTechniqueAndTheStockButtonStillGivesGeto() {
        ServerPlayer server = player(0);
        Player client = new Player(CLIENT);
        // Connecting the handler lets the button's message from the client screen reach this
        // server player.
        JujutsucraftMod.PACKET_HANDLER.connect(server);
        SelectTechniqueScreen screen = new SelectTechniqueScreen(new SelectTechniqueMenu(1, client.m_150109_()),
                client.m_150109_(), Component.m_237113_("Select technique"));
        // Initializing at 854 by 480 builds the buttons that the lookups below find by their
        // labels.
        screen.m_6575_(854, 480);
        Button geto = button(screen, "Geto");
        Button getoPlus = button(screen, "Geto+");
        assertEquals(38, geto.m_5711_());
        // Geto+ sits straight under Geto: same x, 20 lower, 39 wide and 20 high, while Geto keeps
        // its width of 38.
        assertEquals(List.of(geto.m_252754_(), geto.m_252907_() + 20, 39, 20),
                List.of(getoPlus.m_252754_(), getoPlus.m_252907_(), getoPlus.m_5711_(), getoPlus.m_93694_()));

        getoPlus.m_5691_();
        // The click changes only the server's variables; the client player stays at 0.
        assertEquals(118.0D, vars(server).PlayerCurseTechnique);
        assertEquals(0.0D, vars(client).PlayerCurseTechnique);
        geto.m_5691_();
        // The stock button still works beside the new one, setting the same server player to 18.
        assertEquals(18.0D, vars(server).PlayerCurseTechnique);
    }

    private static Button button(SelectTechniqueScreen screen, String label) {
        // orElseThrow fails the test when no widget carries that exact label.
        return screen.m_6702_().stream().filter(b -> b.m_6035_().getString().equals(label)).findFirst().orElseThrow();
    }

    @Test
    void cursedSpiritsKilledByACloneGetoPlayerAreStoredCappedAndGrouped() {
        ServerPlayer player = player(118);
        kill(player, spirit(SERVER, "jogo", "Jogo"));
        // Jogo is single-cap, so the second kill adds nothing and the count stays at 1.
        kill(player, spirit(SERVER, "jogo", "Jogo"));
        kill(player, spirit(SERVER, "cursed_spirit_grade_31", "Cursed Spirit Grade 3"));
        kill(player, spirit(SERVER, "cursed_spirit_grade_311", "Cursed Spirit Grade 3 (Ray)"));
        // The two grade 3 ids, one named with a (Ray) suffix, are stored under one name with count
        // 2.
        assertEquals(List.of("1:Jogo*1", "2:Cursed Spirit Grade 3*2"), stored(player));
    }

    @Test
    void highGradeSummonIsPrunedToTheHardCapsAndSummonsRunByName() {
        ServerPlayer player = player(118);
        store(player, "Jogo*3", "Hanami*2", "Cursed Spirit Grade 3*4");
        select(player, 12, "Jogo");
        player.getPersistentData().m_128347_("skill", 1811);
        // The 1811 summon of Jogo cuts every single-cap kind to 1, Jogo from 3 and Hanami from 2,
        // and leaves the grade 3 count of 4 alone.
        castTick(player);
        assertEquals(List.of("1:Jogo*1", "2:Hanami*1", "3:Cursed Spirit Grade 3*4"), stored(player));

        select(player, 12, "Cursed Spirit Grade 3");
        player.getPersistentData().m_128347_("skill", 1817);
        castTick(player);
        // A 1817 summon by name takes one from the matching slot, so grade 3 goes from 4 to 3.
        assertEquals(List.of("1:Jogo*1", "2:Hanami*1", "3:Cursed Spirit Grade 3*3"), stored(player));
    }

    @Test
    void regularUzumakiGivesAnExtractedTechniquePerConsumedExtractableSpirit() {
        ServerPlayer player = player(118);
        store(player, "Jogo", "Cursed Spirit Grade 3", "Hanami");
        castUzumaki(player, 3);
        assertEquals(List.of(), stored(player));
        // All three spirits leave storage, but only Jogo and Hanami become items, with ids 4 and
        // 14 in slot order; grade 3 gives nothing.
        assertEquals(List.of("Extracted Technique(Jogo) id=4.0", "Extracted Technique(Hanami) id=14.0"), held(player));
        assertEquals(List.of("Extracted 2 technique item(s)."), shown(player));
    }

    @Test
    void riffRaffUzumakiConsumesOnlyLowGradeSpiritsAndAStaleCastIsFinalized() {
        ServerPlayer player = player(118);
        player.m_20260_(true);
        // Sneaking with 5 and this name selected makes the cast the riff-raff variant.
        select(player, 5, "Maximum: Uzumaki");
        store(player, "Jogo", "Cursed Spirit Grade 3");
        castUzumaki(player, 2);
        assertEquals(List.of("1:Jogo*1"), stored(player));
        // Riff-raff consumes only the grade 3 spirit; Jogo stays stored and no item is given.
        assertEquals(List.of(), held(player));

        store(player, "Jogo", "Cursed Spirit Grade 3");
        player.getPersistentData().m_128347_("skill", 1815);
        player.getPersistentData().m_128379_("PRESS_Z", true);
        castTick(player);
        player.getPersistentData().m_128379_("PRESS_Z", false);
        // Only player ticks follow the first press, with no host procedure, so the cast goes
        // stale.
        for (int tick = 0; tick < 3; tick++) {
            player.m_8119_();
        }
        // For three ticks Jogo stays out of storage while grade 3 is still there.
        assertEquals(List.of("2:Cursed Spirit Grade 3*1"), stored(player));
        player.m_8119_();
        assertEquals(0.0D, player.getPersistentData().m_128459_("skill"));
        // The fourth tick ends the stale cast: skill returns to 0, Jogo is put back, and grade 3
        // is not consumed.
        assertEquals(List.of("1:Jogo*1", "2:Cursed Spirit Grade 3*1"), stored(player));

        ServerPlayer noLowGrade = player(118);
        noLowGrade.m_20260_(true);
        select(noLowGrade, 5, "Maximum: Uzumaki");
        store(noLowGrade, "Jogo", "Hanami");
        castUzumaki(noLowGrade, 2);
        // With no low-grade spirit to take, riff-raff extracts both high-grade spirits instead.
        assertEquals(List.of("Extracted Technique(Jogo) id=4.0", "Extracted Technique(Hanami) id=14.0"), held(noLowGrade));
    }

    @Test
    void singleSpecialUzumakiChargesTheGapAndExtractsTheSelectedSpiritAtMaximum() {
        ServerPlayer player = summoner("Jogo", "Jogo", "Cursed Spirit Grade 3");
        vars(player).PlayerSelectCurseTechniqueCost = 100;
        vars(player).PlayerCursePower = 500;
        beginSingleSpecial(player);
        // The gap to 300 is charged: 500 - (300 - 100) = 300.
        assertEquals(300.0D, vars(player).PlayerCursePower);
        assertEquals(150, player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get()).m_19557_());
        // The cooldown is 150 ticks, and only the target Jogo stays in storage during the cast.
        assertEquals(List.of("1:Jogo*1"), stored(player));

        castUzumaki(player, 22);
        assertEquals(List.of("2:Cursed Spirit Grade 3*1"), stored(player));
        // Twenty-two held ticks reach the maximum: Jogo becomes an item with id 4, and grade 3
        // returns to its own slot 2.
        assertEquals(List.of("Extracted Technique(Jogo) id=4.0"), held(player));
        assertEquals(List.of("Extracted Jogo technique."), shown(player));

        ServerPlayer poor = summoner("Jogo", "Jogo", "Cursed Spirit Grade 3");
        vars(poor).PlayerCursePower = 50;
        beginSingleSpecial(poor);
        // At cost 0 the gap is 300, more than the 50 held, so the cast is refused, storage is
        // unchanged and skill is reset to 0.
        assertEquals(List.of("Not enough cursed energy."), shown(poor));
        assertEquals(List.of("1:Jogo*1", "2:Cursed Spirit Grade 3*1"), stored(poor));
        assertEquals(0.0D, poor.getPersistentData().m_128459_("skill"));
    }

    @Test
    void extractedTechniqueItemArmsOneCastAndIsConsumedByIt() {
        ServerPlayer player = player(118);
        ItemStack stack = extractedItem("Jogo", 4);
        assertEquals("Extracted Technique(Jogo)", stack.m_41611_().getString());
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        stack.m_41682_(SERVER, player, InteractionHand.MAIN_HAND);
        assertEquals(List.of("Extraction active: Jogo (one cast)"), shown(player));
        assertTrue(vars(player).SecondTechnique);
        assertEquals(4.0D, vars(player).PlayerCurseTechnique2);
        // Using the item arms it: the second technique flag is on with id 4, and the stack is used
        // up.
        assertTrue(stack.m_41619_());

        player.getPersistentData().m_128347_("skill", 1);
        for (int tick = 0; tick < 4; tick++) {
            player.m_8119_();
        }
        player.getPersistentData().m_128347_("skill", 0);
        player.m_8119_();
        // Four ticks with skill 1 and then skill 0 make a full cast, unlike the three in
        // CastRulesTest, so the extraction is consumed and the loadout returns to 118, false and
        // 0.
        assertEquals("Extracted technique consumed.", shown(player).get(1));
        assertEquals(List.of(118.0D, false, 0.0D),
                List.of(vars(player).PlayerCurseTechnique, vars(player).SecondTechnique, vars(player).PlayerCurseTechnique2));

        ItemStack blank = new ItemStack(ExampleMod.EXTRACTED_CURSE_TECHNIQUE_BALL.get());
        blank.m_41784_();
        player.m_21008_(InteractionHand.MAIN_HAND, blank);
        blank.m_41682_(SERVER, player, InteractionHand.MAIN_HAND);
        // An empty tag carries no spirit name or technique id, so the item is refused.
        assertEquals("This extraction is invalid.", shown(player).get(2));
        ServerPlayer other = player(5);
        other.m_21008_(InteractionHand.MAIN_HAND, extractedItem("Jogo", 4));
        other.m_21120_(InteractionHand.MAIN_HAND).m_41682_(SERVER, other, InteractionHand.MAIN_HAND);
        // A player on technique 5 is refused before anything is armed.
        assertEquals(List.of("Extraction can only be armed while using Geto."), shown(other));
    }

    @Test
    void cancelClearsLeftoverUzumakiState() {
        ServerPlayer player = summoner("Jogo", "Jogo", "Cursed Spirit Grade 3");
        beginSingleSpecial(player);
        assertEquals(List.of("1:Jogo*1"), stored(player));
        GetoCancelTechniqueProcedure.execute(SERVER, 0, 0, 0, player);
        CompoundTag data = player.getPersistentData();
        // Cancelling during single special drops the active flag, the override mode, and the press
        // and uzumaki flags.
        assertFalse(data.m_128471_("geto_fix_single_special_active"));
        assertEquals("", data.m_128461_("geto_fix_uzumaki_override_mode"));
        assertFalse(data.m_128471_("PRESS_Z") || data.m_128471_("uzumaki"));
        // The grade 3 spirit held aside for the cast returns to slot 2.
        assertEquals(List.of("1:Jogo*1", "2:Cursed Spirit Grade 3*1"), stored(player));
    }

    @Test
    void techniqueLabelShowsTheUzumakiOverrideAndTheSneakPreview() {
        ServerPlayer special = summoner("Jogo", "Jogo", "Cursed Spirit Grade 3");
        beginSingleSpecial(special);
        // Once single special begins, the label names its target.
        assertEquals("Maximum: Uzumaki(Jogo)", OTechniqueNameProcedure.execute(special));

        ServerPlayer riffRaff = player(118);
        store(riffRaff, "Jogo", "Cursed Spirit Grade 3");
        select(riffRaff, 5, "Maximum: Uzumaki");
        // While the player stands, the host's label passes through unchanged.
        assertEquals("Maximum: Uzumaki", OTechniqueNameProcedure.execute(riffRaff));
        riffRaff.m_20260_(true);
        assertEquals("Maximum: Uzumaki (riff-raff)", OTechniqueNameProcedure.execute(riffRaff));
        riffRaff.getPersistentData().m_128347_("skill", 1815);
        riffRaff.getPersistentData().m_128379_("PRESS_Z", true);
        castTick(riffRaff);
        riffRaff.m_20260_(false);
        // After a press tick starts the cast, the override keeps the riff-raff label even once the
        // player stands.
        assertEquals("Maximum: Uzumaki (riff-raff)", OTechniqueNameProcedure.execute(riffRaff));

        ServerPlayer preview = player(118);
        select(preview, 12, "Hanami");
        preview.m_20260_(true);
        // Nothing is stored here, yet the sneak preview still names the selected Hanami.
        assertEquals("Maximum: Uzumaki(Hanami)", OTechniqueNameProcedure.execute(preview));
    }

    @Test
    void fallbackMessageIsSuppressedWhileSneaking() {
        ServerPlayer player = player(118);
        player.m_20260_(true);
        castTick(player);
        assertEquals(List.of(), shown(player));
        player.m_20260_(false);
        castTick(player);
        // Sneaking suppresses the message on the first tick; the same tick played standing shows
        // it.
        assertEquals(List.of("This technique is still a work in progress."), shown(player));
    }

    @Test
    void diagnosticsWriteTracesHookHitsAndConsumptionRecordsToTheLog() throws Exception {
        ServerPlayer player = player(118);
        store(player, "Hanami");
        castUzumaki(player, 1);
        String log = log();
        assertTrue(log.contains("DEBUG com.example.examplemod.debug.GetoProcedureDebugTracer - [SkillUzumakiProcedure] HEAD side=server"));
        assertTrue(log.contains("Critical hook hit: CursedTechniqueGetoProcedureMixin#HEAD"));
        assertTrue(log.contains("Critical hook hit: SkillUzumakiProcedureDebugMixin#HEAD"));
        // One held tick with a single Hanami yields all four lines. This includes the debug trace,
        // which appears only when debug logging is enabled for the tracer.
        assertTrue(log.contains("Consumed 1 x Hanami (hanami) for base_or_riffraff_uzumaki"));
    }
}
