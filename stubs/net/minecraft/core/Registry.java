// Stand-in of Minecraft's Registry (host of the mod): only its type is used, as a registry key.
package net.minecraft.core;

public interface Registry<T> {
}
