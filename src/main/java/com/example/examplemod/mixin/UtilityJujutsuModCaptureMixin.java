/*
 * After the utility mod's cursed-spirit death handler finishes, decides whether to add the dead
 * spirit to the killer's storage, calling addSpiritToGeto through the invoker. The add happens
 * only when the spirit has the CursedSpirit tag, the entity from m_21232_ is a player, and the
 * damage source's m_7639_ entity is that player or absent. The player must also have the clone
 * technique without the base Geto technique, and the level must not be the manipulation dimension.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.geto.GetoCloneTechnique;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.utilityjujutsumod.UtilityJujutsuMod", remap = false)
public abstract class UtilityJujutsuModCaptureMixin {

    @Inject(
            method = "onCursedSpiritDeath(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraftforge/event/entity/living/LivingDeathEvent;)V",
            at = @At("TAIL"),
            require = 0
    )
    private void getoFix$captureSpiritForCloneTechnique(LivingEntity cursedSpirit, LivingDeathEvent deathEvent, CallbackInfo ci) {
        if (cursedSpirit == null || deathEvent == null) {
            return;
        }

        Level level = cursedSpirit.m_9236_();
        if (level.m_5776_()) {
            return;
        }

        if (!cursedSpirit.getPersistentData().m_128471_("CursedSpirit")) {
            return;
        }

        LivingEntity killer = cursedSpirit.m_21232_();
        if (!(killer instanceof Player player)) {
            return;
        }

        DamageSource source = deathEvent.getSource();
        Entity attacker = source == null ? null : source.m_7639_();
        // A null attacker still passes, so a death with no causing entity is credited to the
        // player found above.
        if (attacker != null && attacker != player) {
            return;
        }

        if (!GetoCloneTechnique.hasCloneTechnique(player) || GetoCloneTechnique.hasBaseGetoTechnique(player)) {
            return;
        }

        ResourceKey<Level> manipulationDimension = ResourceKey.m_135785_(
                Registries.f_256858_,
                new ResourceLocation("jujutsucraft", "cursed_spirit_manipulation_dimension")
        );
        if (level.m_46472_() == manipulationDimension) {
            return;
        }

        ((UtilityJujutsuModInvoker) (Object) this).getoFix$invokeAddSpiritToGeto(player, cursedSpirit, deathEvent);
    }
}
