/*
 * Exposes the target's addSpiritToGeto through an invoker so the capture mixin can call it on the
 * same object; the plugin applies it only when that class can be read.
 */
package com.example.examplemod.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(targets = "com.utilityjujutsumod.UtilityJujutsuMod", remap = false)
public interface UtilityJujutsuModInvoker {

    @Invoker("addSpiritToGeto")
    void getoFix$invokeAddSpiritToGeto(Player player, LivingEntity cursedSpirit, LivingDeathEvent deathEvent);
}
