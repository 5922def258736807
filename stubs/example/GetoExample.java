// Example of the mod in the stand-in host (not part of the mod): the host boots the mod as Forge
// would, then a player opens the technique screen and presses Geto+, kills two cursed spirits and
// casts a regular Uzumaki through the host's Geto procedure until it ends.
package example;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.geto.GetoStorageAccess;
import com.utilityjujutsumod.UtilityJujutsuMod;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.client.gui.SelectTechniqueScreen;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueGetoProcedure;
import net.mcreator.jujutsucraft.world.inventory.SelectTechniqueMenu;
import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

public final class GetoExample {
    private GetoExample() {
    }

    public static void main(String[] args) throws Exception {
        ModLoader.loadMods(JujutsucraftMod.class, UtilityJujutsuMod.class, ExampleMod.class);
        Level server = new Level(Level.f_46428_, false);
        ServerPlayer player = new ServerPlayer(server);
        Player clientPlayer = new Player(new Level(Level.f_46428_, true));
        JujutsucraftMod.PACKET_HANDLER.connect(player);

        SelectTechniqueScreen screen = new SelectTechniqueScreen(new SelectTechniqueMenu(1, clientPlayer.m_150109_()),
                clientPlayer.m_150109_(), Component.m_237113_("Select technique"));
        screen.m_6575_(854, 480);
        for (Button button : screen.m_6702_()) {
            if (button.m_6035_().getString().equals("Geto+")) {
                button.m_5691_();
            }
        }
        JujutsucraftModVariables.PlayerVariables vars = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        System.out.println("Technique after Geto+: " + vars.PlayerCurseTechnique);

        kill(player, "jogo", "Jogo");
        kill(player, "cursed_spirit_grade_31", "Cursed Spirit Grade 3");
        CompoundTag data = player.getPersistentData();
        for (GetoStorageAccess.StoredSpiritSlot slot : GetoStorageAccess.readStoredSpirits(data)) {
            System.out.println("Stored spirit: " + slot);
        }

        data.m_128347_("skill", 1815);
        data.m_128379_("PRESS_Z", true);
        for (int tick = 0; tick < 40 && data.m_128459_("skill") != 0; tick++) {
            if (tick == 10) {
                data.m_128379_("PRESS_Z", false);
            }
            CursedTechniqueGetoProcedure.execute(server, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
            player.m_8119_();
        }
        for (Component message : player.shownMessages) {
            System.out.println("Shown: " + message.getString());
        }
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_()) {
                System.out.println("Holds: " + stack.m_41611_().getString() + " " + stack.m_41783_());
            }
        }
    }

    private static void kill(Player killer, String id, String name) {
        EntityType<LivingEntity> type = new EntityType<>("entity.jujutsucraft." + id);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("jujutsucraft", id), type);
        LivingEntity spirit = new LivingEntity(type, killer.m_9236_());
        spirit.m_6593_(Component.m_237113_(name));
        spirit.getPersistentData().m_128379_("CursedSpirit", true);
        spirit.m_6469_(new DamageSource(killer), 1000.0F);
    }
}
