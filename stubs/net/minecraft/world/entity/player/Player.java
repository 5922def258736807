// Stand-in of Minecraft's Player (host of the mod): inventory, abilities, items in hand, the messages
// shown to the player, and a tick that posts Forge's PlayerTickEvent around it.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private ItemStack offhand = ItemStack.EMPTY;
    /** What the client shows of m_5661_, in order. */
    public final List<Component> shownMessages = new ArrayList<>();

    /**
     * No game profile, so getName gives the type key, where Minecraft gives the profile name.
     */
    public Player(Level level) {
        super(EntityType.f_20532_, level);
    }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
        // Recorded whatever actionBar is, where Minecraft's base Player does nothing.
        shownMessages.add(message);
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : offhand;
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.m_6836_(inventory.f_35977_, stack);
        } else {
            offhand = stack;
        }
    }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
