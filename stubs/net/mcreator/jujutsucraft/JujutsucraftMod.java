// Stand-in of the JujutsuCraft mod's main class (host of the mod): its network channel, its effects
// and its player variables.
package net.mcreator.jujutsucraft;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.network.SelectTechniqueButtonMessage;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod(JujutsucraftMod.MODID)
public class JujutsucraftMod {
    public static final String MODID = "jujutsucraft";
    public static final SimpleChannel PACKET_HANDLER = new SimpleChannel(new ResourceLocation(MODID, MODID));

    public JujutsucraftMod() {
        JujutsucraftModMobEffects.REGISTRY.register(FMLJavaModLoadingContext.get().getModEventBus());
        // Registers only a handler; Forge's SimpleChannel.registerMessage also needs an encoder
        // and a decoder.
        PACKET_HANDLER.registerMessage(0, SelectTechniqueButtonMessage.class, SelectTechniqueButtonMessage::handleData);
        MinecraftForge.EVENT_BUS.register(new JujutsucraftModVariables());
    }
}
