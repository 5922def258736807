// Stand-in of Minecraft's UseAnim (host of the mod).
package net.minecraft.world.item;

/**
 * Holds only NONE and EAT; Minecraft's enum has more.
 */
public enum UseAnim {
    NONE,
    EAT
}
