// Stand-in of JujutsuCraft's player variables (host of the mod): the capability attached to every
// player, with the technique fields the mod reads and writes.
package net.mcreator.jujutsucraft.network;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class JujutsucraftModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>();

    @SubscribeEvent
    public void onAttachCapabilities(AttachCapabilitiesEvent<?> event) {
        if (event.getObject() instanceof Player) {
            // Forge's addCapability takes a ResourceLocation and an ICapabilityProvider; this stub
            // takes the capability and a bare value.
            event.addCapability(PLAYER_VARIABLES_CAPABILITY, new PlayerVariables());
        }
    }

    public static class PlayerVariables {
        public double PlayerCurseTechnique = 0;
        public double PlayerCurseTechnique2 = 0;
        public boolean SecondTechnique = false;
        public boolean noChangeTechnique = false;
        public double PlayerSelectCurseTechnique = 0;
        public String PlayerSelectCurseTechniqueName = "";
        public double PlayerSelectCurseTechniqueCost = 0;
        public double PlayerCursePower = 0;

        /** Sends the variables to the player's client; the stand-in host runs no client connection. */
        public void syncPlayerVariables(Entity entity) {
        }
    }
}
