/*
 * Builds one debug line per call from procedure, stage, side and entity, adding the extra text
 * after a space only when it is given.
 */
package com.example.examplemod.debug;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Procedure traces, written at debug level so they only show when that level is on.
 */
public final class GetoProcedureDebugTracer {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetoProcedureDebugTracer.class);

    private GetoProcedureDebugTracer() {
    }

    public static void trace(String procedure, String stage, LevelAccessor level, Entity entity, String extra) {
        // Skips the name lookup and all string work when debug is off.
        if (!LOGGER.isDebugEnabled()) {
            return;
        }
        // A null level is logged as unknown, whereas RuntimeCompat counts it as server side.
        String side = level == null ? "unknown" : level.m_5776_() ? "client" : "server";
        String who = entity == null ? "null" : entity.m_7755_().getString();
        LOGGER.debug("[{}] {} side={} entity={}{}", procedure, stage, side, who, extra == null ? "" : " " + extra);
    }
}
