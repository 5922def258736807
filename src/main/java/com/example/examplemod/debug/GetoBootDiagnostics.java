/*
 * Writes each boot event as an info line on a logger named after this class, and keeps no state or
 * filtering of its own.
 */
package com.example.examplemod.debug;

import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Boot records: the mixin plugin loading, each of its decisions, and the first hit of each critical
 * hook (the hooks themselves report only their first hit).
 */
public final class GetoBootDiagnostics {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetoBootDiagnostics.class);

    private GetoBootDiagnostics() {
    }

    public static void onMixinPluginLoad(String mixinPackage) {
        LOGGER.info("Mixin plugin loaded for package {}", mixinPackage);
    }

    public static void onMixinDecision(String mixinClassName, String targetClassName, boolean apply, boolean optionalTarget) {
        // Produces lines such as 'Mixin A -> B: apply (optional target)'; JobsTest searches the
        // log for exactly this shape.
        LOGGER.info("Mixin {} -> {}: {}{}", mixinClassName, targetClassName, apply ? "apply" : "skip",
                optionalTarget ? " (optional target)" : "");
    }

    public static void onCriticalHookHit(String hook, Entity entity) {
        // A null entity is logged as the text null.
        LOGGER.info("Critical hook hit: {} entity={}", hook, entity == null ? "null" : entity.m_7755_().getString());
    }
}
