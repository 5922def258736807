/*
 * Extends the technique-selection screen. After init returns, it narrows and relabels the existing
 * Geto button and adds a Geto+ button. Pressing Geto+ sends a button message carrying the
 * clone-Geto ID to the server and also calls the same static handler locally, where
 * SelectTechniqueButtonMessageMixin routes that ID to the clone selection.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.geto.GetoCloneTechnique;

import java.util.HashMap;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.client.gui.SelectTechniqueScreen;
import net.mcreator.jujutsucraft.network.SelectTechniqueButtonMessage;
import net.mcreator.jujutsucraft.world.inventory.SelectTechniqueMenu;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SelectTechniqueScreen.class, remap = false)
public abstract class SelectTechniqueScreenMixin extends AbstractContainerScreen<SelectTechniqueMenu> {

    protected SelectTechniqueScreenMixin(SelectTechniqueMenu container, Inventory inventory, Component text) {
        super(container, inventory, text);
    }

    @Shadow
    private int x;
    @Shadow
    private int y;
    @Shadow
    private int z;
    @Shadow
    private Player entity;
    @Shadow
    Button button_geto1;
    @Shadow
    @Final
    private static HashMap<String, String> textstate;

    /**
     * Both the plain name and m_7856_ are listed so that one of them matches, and require = 0 lets
     * the screen load even if neither does.
     */
    @Inject(method = {"init()V", "m_7856_()V"}, at = @At("RETURN"), require = 0)
    private void getoFix$addCloneGetoButton(CallbackInfo ci) {
        // If the shadowed Geto button was never created, neither change is made and no Geto+
        // button appears.
        if (this.button_geto1 == null) {
            return;
        }

        this.button_geto1.m_93674_(38);
        this.button_geto1.m_93666_(Component.m_237113_("Geto"));

        // Positioned from the screen's f_97735_ and f_97736_ offsets plus 373 and 65, with a size
        // of 39 by 20; the existing button was narrowed to 38 just above.
        Button cloneButton = Button.m_253074_(Component.m_237113_("Geto+"), b -> this.getoFix$pressCloneGetoButton())
                .m_252987_(this.f_97735_ + 373, this.f_97736_ + 65, 39, 20)
                .m_253136_();
        this.m_142416_(cloneButton);
    }

    private void getoFix$pressCloneGetoButton() {
        // The request is a copy, so the message and the local call do not hold the shared static
        // map itself; a null textstate becomes an empty map.
        HashMap<String, String> request = textstate == null ? new HashMap<>() : new HashMap<>(textstate);
        JujutsucraftMod.PACKET_HANDLER.sendToServer(new SelectTechniqueButtonMessage(GetoCloneTechnique.CLONE_GETO_SELECT_BUTTON_ID, this.x, this.y, this.z, request));
        // Uses the same ID and arguments as the packet, so the intercepted handler also runs on
        // this side.
        SelectTechniqueButtonMessage.handleButtonAction(this.entity, GetoCloneTechnique.CLONE_GETO_SELECT_BUTTON_ID, this.x, this.y, this.z, request);
    }
}
