// Stand-in of JujutsuCraft's effect registry (host of the mod): the cooldown effects.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsucraftModMobEffects {
    public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, JujutsucraftMod.MODID);
    /**
     * Bare effects with no category or colour; Minecraft's MobEffect constructor requires both.
     */
    public static final RegistryObject<MobEffect> COOLDOWN_TIME = REGISTRY.register("cooldown_time", MobEffect::new);
    public static final RegistryObject<MobEffect> COOLDOWN_TIME_COMBAT = REGISTRY.register("cooldown_time_combat", MobEffect::new);
}
