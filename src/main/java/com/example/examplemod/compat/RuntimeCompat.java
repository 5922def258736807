/*
 * The entity overload goes through the level overload, so an entity's side is whatever m_5776_
 * reports on the level that m_9236_ returns, and getLevel gives back that same level or null.
 */
package com.example.examplemod.compat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/**
 * Null-safe side and level lookups. A null entity or level counts as server side.
 */
public final class RuntimeCompat {
    private RuntimeCompat() {
    }

    public static boolean isClientSide(Entity entity) {
        return entity != null && isClientSide(entity.m_9236_());
    }

    public static boolean isClientSide(LevelAccessor level) {
        return level != null && level.m_5776_();
    }

    public static Level getLevel(Entity entity) {
        return entity == null ? null : entity.m_9236_();
    }
}
