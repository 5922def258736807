// Stand-in of JujutsuCraft's technique-selection screen (host of the mod), with its Geto button.
package net.mcreator.jujutsucraft.client.gui;

import java.util.HashMap;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.network.SelectTechniqueButtonMessage;
import net.mcreator.jujutsucraft.world.inventory.SelectTechniqueMenu;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class SelectTechniqueScreen extends AbstractContainerScreen<SelectTechniqueMenu> {
    private final static HashMap<String, String> textstate = new HashMap<>();
    private final Level world;
    private int x;
    private int y;
    private int z;
    private Player entity;
    Button button_geto1;

    public SelectTechniqueScreen(SelectTechniqueMenu container, Inventory inventory, Component text) {
        super(container, inventory, text);
        this.world = container.world;
        this.x = container.x;
        this.y = container.y;
        this.z = container.z;
        this.entity = container.entity;
        this.f_97726_ = 420;
        this.f_97727_ = 240;
    }

    @Override
    public void m_7856_() {
        super.m_7856_();
        button_geto1 = Button.m_253074_(Component.m_237113_("Suguru Geto"), e -> {
            JujutsucraftMod.PACKET_HANDLER.sendToServer(new SelectTechniqueButtonMessage(20, x, y, z, textstate));
            SelectTechniqueButtonMessage.handleButtonAction(entity, 20, x, y, z, textstate);
        }).m_252987_(this.f_97735_ + 373, this.f_97736_ + 45, 78, 20).m_253136_();
        this.m_142416_(button_geto1);
    }
}
