// Stand-in of UtilityJujutsuMod (host of the mod): stores a cursed spirit killed by a player who
// holds the base Geto technique in that player's spirit storage.
package com.utilityjujutsumod;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("utilityjujutsumod")
public class UtilityJujutsuMod {
    public UtilityJujutsuMod() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        onCursedSpiritDeath(event.getEntity(), event);
    }

    public void onCursedSpiritDeath(LivingEntity cursedSpirit, LivingDeathEvent event) {
        if (cursedSpirit.m_9236_().m_5776_() || !cursedSpirit.getPersistentData().m_128471_("CursedSpirit")) {
            return;
        }
        if (cursedSpirit.m_21232_() instanceof Player player) {
            JujutsucraftModVariables.PlayerVariables vars = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new JujutsucraftModVariables.PlayerVariables());
            if (vars.PlayerCurseTechnique == 18 || vars.PlayerCurseTechnique2 == 18) {
                addSpiritToGeto(player, cursedSpirit, event);
            }
        }
    }

    /** Writes the spirit into the first free storage slot: its kind (technique id, else 1), name and count. */
    private void addSpiritToGeto(Player player, LivingEntity cursedSpirit, LivingDeathEvent event) {
        CompoundTag data = player.getPersistentData();
        int slot = 1;
        while (data.m_128459_("geto_spirit_" + slot) != 0) {
            slot++;
        }
        double technique = cursedSpirit.getPersistentData().m_128459_("CursedTechnique");
        data.m_128347_("geto_spirit_" + slot, technique > 0 ? technique : 1);
        data.m_128359_("geto_spirit_name_" + slot, cursedSpirit.m_5446_().getString());
        data.m_128347_("geto_spirit_num_" + slot, 1);
    }
}
