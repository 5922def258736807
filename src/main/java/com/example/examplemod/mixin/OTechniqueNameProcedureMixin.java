/*
 * Injects twice into the host's technique name procedure: at HEAD only to log the first call, and
 * at RETURN to replace the computed label. With require = 0, an injection point that does not
 * match does not stop loading. remap = false keeps the target names as written.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.debug.GetoBootDiagnostics;
import com.example.examplemod.geto.GetoExtractionState;
import com.example.examplemod.geto.GetoUzumakiHooks;

import net.mcreator.jujutsucraft.procedures.OTechniqueNameProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = OTechniqueNameProcedure.class, remap = false)
public class OTechniqueNameProcedureMixin {
    /**
     * Static and never reset, so only the first HEAD hit in a run reaches boot diagnostics.
     */
    private static volatile boolean getoFix$headHookLogged = false;

    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Ljava/lang/String;", at = @At("HEAD"), require = 0)
    private static void getoFix$debugHead(Entity entity, CallbackInfoReturnable<String> cir) {
        if (!getoFix$headHookLogged) {
            getoFix$headHookLogged = true;
            GetoBootDiagnostics.onCriticalHookHit("OTechniqueNameProcedureMixin#HEAD", entity);
        }
    }

    /**
     * An active override label wins. Otherwise the sneak preview is shown, the single special one
     * before the riff-raff one, and each is given the text the host computed.
     */
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Ljava/lang/String;", at = @At("RETURN"), cancellable = true, require = 0)
    private static void getoFix$overrideUzumakiName(Entity entity, CallbackInfoReturnable<String> cir) {
        String currentName = cir.getReturnValue();
        String label = GetoExtractionState.currentUzumakiOverrideName(entity);
        // Example from JobsTest: a sneaking player with Hanami selected and no override gets
        // 'Maximum: Uzumaki(Hanami)'.
        if (label == null) {
            label = GetoUzumakiHooks.previewSneakSingleSpecialUzumakiName(entity, currentName);
        }
        if (label == null) {
            label = GetoUzumakiHooks.previewSneakRiffRaffUzumakiName(entity, currentName);
        }
        // When every source gives null, the host's label stays, so a standing player with spirits
        // and the Uzumaki selected still sees plain 'Maximum: Uzumaki'.
        if (label != null) {
            cir.setReturnValue(label);
        }
    }
}
