// Stand-in of Minecraft's InteractionHand (host of the mod).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
