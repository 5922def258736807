/*
 * Intercepts the technique-selection button handler. For the clone-Geto button ID it runs
 * SelectGetoCloneProcedure with the handler's own arguments and cancels the stock handling; every
 * other button ID passes through unchanged.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.geto.GetoCloneTechnique;
import com.example.examplemod.procedures.SelectGetoCloneProcedure;

import java.util.HashMap;

import net.mcreator.jujutsucraft.network.SelectTechniqueButtonMessage;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SelectTechniqueButtonMessage.class, remap = false)
public class SelectTechniqueButtonMessageMixin {

    @Inject(method = "handleButtonAction(Lnet/minecraft/world/entity/player/Player;IIIILjava/util/HashMap;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void getoFix$handleCloneGetoButton(Player player, int buttonID, int x, int y, int z, HashMap textstate, CallbackInfo ci) {
        if (buttonID != GetoCloneTechnique.CLONE_GETO_SELECT_BUTTON_ID) {
            return;
        }

        // Button 48 runs the clone-technique selection instead of the stock handler.
        SelectGetoCloneProcedure.execute(player.m_9236_(), x, y, z, player, textstate);
        // Cancelling at HEAD stops the original handler from also acting on this ID, so only the
        // clone procedure responds to it.
        ci.cancel();
    }
}
