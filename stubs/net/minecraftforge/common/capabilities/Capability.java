// Stand-in of Forge's Capability (host of the mod): the key of a capability.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
}
