// Stand-in of Minecraft's DamageSource (host of the mod): who dealt the damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity attacker;

    /**
     * One entity and no damage type, unlike Minecraft.
     */
    public DamageSource(Entity attacker) {
        this.attacker = attacker;
    }

    /** getEntity */
    public Entity m_7639_() {
        return attacker;
    }
}
