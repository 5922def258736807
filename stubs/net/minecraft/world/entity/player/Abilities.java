// Stand-in of Minecraft's player Abilities (host of the mod).
package net.minecraft.world.entity.player;

public class Abilities {
    /** instabuild: creative mode */
    public boolean f_35937_;
}
