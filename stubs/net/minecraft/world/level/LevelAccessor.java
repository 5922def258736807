// Stand-in of Minecraft's LevelAccessor (host of the mod): what procedures get as their world.
package net.minecraft.world.level;

public interface LevelAccessor {
    /** isClientSide */
    boolean m_5776_();
}
