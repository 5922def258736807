// Stand-in of Minecraft's MobEffect (host of the mod): a kind of effect, registered by id.
package net.minecraft.world.effect;

public class MobEffect {
}
