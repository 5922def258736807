// Stand-in of Minecraft's LivingEntity (host of the mod): health, effects, kill credit and death,
// which posts Forge's LivingDeathEvent.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private float health = 20.0F;
    private LivingEntity killCredit;
    private boolean dead;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** addEffect */
    public boolean m_7292_(MobEffectInstance effect) {
        // Replaces any instance and returns true, where Minecraft merges with the current one.
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    /** getEffect */
    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    /** getKillCredit */
    public LivingEntity m_21232_() {
        return killCredit;
    }

    /** hurt: the attacker takes the kill credit, and health at zero dies */
    public boolean m_6469_(DamageSource source, float amount) {
        if (dead) {
            return false;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            killCredit = attacker;
        }
        health -= amount;
        if (health <= 0.0F) {
            m_6667_(source);
        }
        return true;
    }

    /** die */
    public void m_6667_(DamageSource source) {
        if (dead) {
            return;
        }
        dead = true;
        // Cancelling the event does not stop the death here, unlike Forge's Minecraft.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        // Always empty for non-players, unlike Minecraft.
        return ItemStack.EMPTY;
    }
}
