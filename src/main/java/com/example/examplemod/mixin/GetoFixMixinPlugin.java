/*
 * Mixin config plugin that decides, for each mixin and target pair, whether the mixin is applied,
 * and reports those decisions to GetoBootDiagnostics. Mixins in the always-apply set are applied
 * and reported at once. Mixins outside the optional set are also applied, but only the critical
 * ones are reported. Mixins in the optional set are applied only when their target class's
 * bytecode can be loaded, so a missing target skips them instead of failing.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.debug.GetoBootDiagnostics;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

public class GetoFixMixinPlugin implements IMixinConfigPlugin {
    /**
     * Mixins whose target class may be absent; each one is applied only when readClassNode finds
     * its target.
     */
    private static final Set<String> OPTIONAL_TARGET_MIXINS = Set.of(
            "com.example.examplemod.mixin.UtilityJujutsuModCaptureMixin",
            "com.example.examplemod.mixin.UtilityJujutsuModInvoker",
            "com.example.examplemod.mixin.UtilityJujutsuModAddSpiritMixin"
    );
    /**
     * Checked first in shouldApplyMixin, so these skip the bytecode lookup and are always applied
     * and reported with the last flag true.
     */
    private static final Set<String> ALWAYS_APPLY_PSEUDO_MIXINS = Set.of(
            "com.example.examplemod.mixin.JujutsucraftVGetPlayerSelectCurseTechniqueNameProcedureMixin",
            "com.example.examplemod.mixin.JujutsucraftVModItemsCompatMixin",
            "com.example.examplemod.mixin.JujutsucraftVSetupAnimationsCompatMixin"
    );
    /**
     * Membership here only controls reporting; these mixins are applied like any other mixin
     * outside the optional set.
     */
    private static final Set<String> CRITICAL_MIXINS = Set.of(
            "com.example.examplemod.mixin.CursedTechniqueGetoProcedureMixin",
            "com.example.examplemod.mixin.OTechniqueNameProcedureMixin",
            "com.example.examplemod.mixin.GetoHappySetProcedureMixin",
            "com.example.examplemod.mixin.Test2ProcedureDebugMixin",
            "com.example.examplemod.mixin.SkillUzumakiProcedureDebugMixin",
            "com.example.examplemod.mixin.SkillUzumakiMiniProcedureDebugMixin"
    );

    @Override
    public void onLoad(String mixinPackage) {
        GetoBootDiagnostics.onMixinPluginLoad(mixinPackage);
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (ALWAYS_APPLY_PSEUDO_MIXINS.contains(mixinClassName)) {
            GetoBootDiagnostics.onMixinDecision(mixinClassName, targetClassName, true, true);
            return true;
        }
        if (!OPTIONAL_TARGET_MIXINS.contains(mixinClassName)) {
            if (CRITICAL_MIXINS.contains(mixinClassName)) {
                GetoBootDiagnostics.onMixinDecision(mixinClassName, targetClassName, true, false);
            }
            return true;
        }
        boolean apply = readClassNode(targetClassName) != null;
        GetoBootDiagnostics.onMixinDecision(mixinClassName, targetClassName, apply, true);
        return apply;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        // no-op
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those the config file lists.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // no-op
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // no-op
    }

    /**
     * Looks the target up through the mixin service's bytecode provider, first under the dotted
     * name. If that throws and the name contains dots, it tries again under the slash-separated
     * internal form, and if both tries fail it returns null. For example, com.a.B is tried as
     * given, then as com/a/B.
     */
    private static ClassNode readClassNode(String targetClassName) {
        if (targetClassName == null || targetClassName.isBlank()) {
            return null;
        }
        String internal = targetClassName.replace('.', '/');
        try {
            return MixinService.getService().getBytecodeProvider().getClassNode(targetClassName, false);
        } catch (Throwable ignored) {
            // A name with no dots has the same internal form, so a second lookup would only repeat
            // the one that failed.
            if (internal.equals(targetClassName)) {
                return null;
            }
            try {
                return MixinService.getService().getBytecodeProvider().getClassNode(internal, false);
            } catch (Throwable ignored2) {
                return null;
            }
        }
    }
}
