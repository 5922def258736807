// Stand-in of Minecraft's Entity (host of the mod): persistent data, tick count, position, sneaking,
// names, type, level and the capabilities attached when it is created.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public class Entity extends CapabilityProvider {
    /** tickCount */
    public int f_19797_;
    private final EntityType<?> type;
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private double x;
    private double y;
    private double z;
    private boolean shiftKeyDown;
    private Component customName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        gatherCapabilities();
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** setShiftKeyDown */
    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** setCustomName */
    public void m_6593_(Component name) {
        this.customName = name;
    }

    /** getName */
    public Component m_7755_() {
        return customName != null ? customName : Component.m_237115_(type.m_20675_());
    }

    /** getDisplayName */
    public Component m_5446_() {
        // Plain name here, while Minecraft adds team formatting and a hover event.
        return m_7755_();
    }

    /** tick */
    public void m_8119_() {
        f_19797_++;
    }
}
