/*
 * Logs one info line per call with the count, name, key, reason and player name, or null when
 * there is no player. JobsTest matches text such as 'Consumed 1 x Hanami (hanami) for
 * base_or_riffraff_uzumaki'.
 */
package com.example.examplemod.debug;

import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records spirits consumed on purpose, such as those an Uzumaki turned into extracted techniques.
 */
public final class GetoStorageStateDebugger {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetoStorageStateDebugger.class);

    private GetoStorageStateDebugger() {
    }

    public static void recordExplicitConsumption(Player player, String spiritName, String spiritKey, int count, String reason) {
        LOGGER.info("Consumed {} x {} ({}) for {} by {}", count, spiritName, spiritKey, reason,
                player == null ? "null" : player.m_7755_().getString());
    }
}
