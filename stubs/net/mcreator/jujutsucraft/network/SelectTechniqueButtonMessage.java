// Stand-in of JujutsuCraft's technique-screen button message (host of the mod): the stock button 20
// gives the base Geto technique (18).
package net.mcreator.jujutsucraft.network;

import java.util.HashMap;

import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class SelectTechniqueButtonMessage {
    private final int buttonID;
    private final int x;
    private final int y;
    private final int z;
    private final HashMap<String, String> textstate;

    public SelectTechniqueButtonMessage(int buttonID, int x, int y, int z, HashMap<String, String> textstate) {
        this.buttonID = buttonID;
        this.x = x;
        this.y = y;
        this.z = z;
        this.textstate = textstate;
    }

    public static void handleData(SelectTechniqueButtonMessage message, ServerPlayer sender) {
        handleButtonAction(sender, message.buttonID, message.x, message.y, message.z, message.textstate);
    }

    public static void handleButtonAction(Player entity, int buttonID, int x, int y, int z, HashMap<String, String> textstate) {
        Level world = entity.m_9236_();
        if (world.m_5776_()) {
            return;
        }
        if (buttonID == 20) {
            JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new JujutsucraftModVariables.PlayerVariables());
            vars.PlayerCurseTechnique = 18;
            vars.noChangeTechnique = true;
            vars.syncPlayerVariables(entity);
            KeyChangeTechniqueOnKeyPressedProcedure.execute(world, x, y, z, entity);
        }
    }
}
