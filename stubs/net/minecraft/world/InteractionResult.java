// Stand-in of Minecraft's InteractionResult (host of the mod).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
