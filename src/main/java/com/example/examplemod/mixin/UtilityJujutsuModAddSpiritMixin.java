/*
 * Hooks the optional utility mod's addSpiritToGeto for players who hold the clone technique.
 * Before the add runs, it builds name and type strings for the spirit. It cancels the add when one
 * of those strings is a single-cap grade and the player already stores a single-cap spirit
 * matching any of them. After the add returns, it applies the single-cap rule to every candidate,
 * regroups the player's summon storage, then enforces the hard caps, in that order.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.debug.GetoProcedureDebugTracer;
import com.example.examplemod.geto.GetoCloneTechnique;
import com.example.examplemod.geto.GetoHardCapLimiter;
import com.example.examplemod.geto.GetoStorageAccess;
import com.example.examplemod.geto.GetoSummonStorageGrouper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The plugin lists this mixin as optional, so it is applied only when the target class can be
 * read.
 */
@Pseudo
@Mixin(targets = "com.utilityjujutsumod.UtilityJujutsuMod", remap = false)
public abstract class UtilityJujutsuModAddSpiritMixin {

    @Inject(
            method = "addSpiritToGeto(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraftforge/event/entity/living/LivingDeathEvent;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void getoFix$rejectDuplicateSingleCapOnUtilityAdd(Player player, LivingEntity cursedSpirit, LivingDeathEvent deathEvent, CallbackInfo ci) {
        if (player == null || cursedSpirit == null || player.m_9236_().m_5776_()) {
            return;
        }
        if (!GetoCloneTechnique.hasCloneTechnique(player)) {
            return;
        }

        List<String> candidates = getoFix$spiritIdentityCandidates(cursedSpirit);
        // Only the first candidate with a single-cap grade is used, and only for the trace; if no
        // candidate has that grade, the add goes ahead.
        String singleCapCandidate = getoFix$firstSingleCapCandidate(candidates);
        if (singleCapCandidate.isBlank()) {
            return;
        }

        // The stored-spirit check tries every candidate, not only the single-cap one, so a match
        // on any name or ID form blocks the add.
        if (!getoFix$hasAnySingleCap(player.getPersistentData(), candidates)) {
            return;
        }

        GetoProcedureDebugTracer.trace(
                "UtilityJujutsuMod",
                "REJECT_DUPLICATE_SINGLE_CAP",
                player.m_9236_(),
                player,
                "spirit=" + singleCapCandidate
        );
        // Cancelling at HEAD skips the whole add, and the RETURN hook below does not run for a
        // call cancelled this way.
        ci.cancel();
    }

    @Inject(
            method = "addSpiritToGeto(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraftforge/event/entity/living/LivingDeathEvent;)V",
            at = @At("RETURN"),
            require = 0
    )
    private void getoFix$enforceHardCapsAfterUtilityAdd(Player player, LivingEntity cursedSpirit, LivingDeathEvent deathEvent, CallbackInfo ci) {
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }
        if (!GetoCloneTechnique.hasCloneTechnique(player)) {
            return;
        }
        // A null spirit skips only the per-candidate step; the storage rewrite and cap enforcement
        // below still run.
        if (cursedSpirit != null) {
            List<String> candidates = getoFix$spiritIdentityCandidates(cursedSpirit);
            for (String candidate : candidates) {
                if (candidate != null && !candidate.isBlank()) {
                    GetoStorageAccess.enforceSingleCapForSelection(player.getPersistentData(), candidate);
                }
            }
        }
        // Regrouping runs before the hard caps, so the limits are checked against the rewritten
        // storage.
        GetoSummonStorageGrouper.rewriteStorage(player);
        GetoHardCapLimiter.enforceHardCaps(player);
    }

    private static boolean getoFix$hasAnySingleCap(CompoundTag data, List<String> candidates) {
        if (data == null || candidates == null || candidates.isEmpty()) {
            return false;
        }
        for (String candidate : candidates) {
            if (candidate == null || candidate.isBlank()) {
                continue;
            }
            if (GetoStorageAccess.hasSingleCapSpiritOfType(data, candidate)) {
                return true;
            }
        }
        return false;
    }

    private static String getoFix$firstSingleCapCandidate(List<String> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return "";
        }
        for (String candidate : candidates) {
            if (candidate == null || candidate.isBlank()) {
                continue;
            }
            if (GetoStorageAccess.isSingleCapGradeSpirit(candidate)) {
                return candidate;
            }
        }
        return "";
    }

    /**
     * Gathers up to six strings in a fixed order: the spirit's two name getters, the entity type's
     * toString and m_20675_ values, then the registry key in full and its m_135815_ part. This
     * order decides which single-cap candidate is found first.
     */
    private static List<String> getoFix$spiritIdentityCandidates(LivingEntity spirit) {
        List<String> candidates = new ArrayList<>(8);
        if (spirit == null) {
            return candidates;
        }
        getoFix$addCandidate(candidates, spirit.m_5446_().getString());
        getoFix$addCandidate(candidates, spirit.m_7755_().getString());

        EntityType<?> type = spirit.m_6095_();
        if (type != null) {
            getoFix$addCandidate(candidates, type.toString());
            getoFix$addCandidate(candidates, type.m_20675_());

            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
            if (key != null) {
                getoFix$addCandidate(candidates, key.toString());
                getoFix$addCandidate(candidates, key.m_135815_());
            }
        }

        return candidates;
    }

    /**
     * Trims before testing and storing, so values that differ only in surrounding spaces count as
     * one candidate, and blank values are dropped.
     */
    private static void getoFix$addCandidate(List<String> target, String value) {
        if (target == null || value == null) {
            return;
        }
        String clean = value.trim();
        if (clean.isBlank()) {
            return;
        }
        if (!target.contains(clean)) {
            target.add(clean);
        }
    }
}
