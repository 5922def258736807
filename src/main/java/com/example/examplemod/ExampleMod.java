/*
 * Builds one deferred item register bound to the mod event bus and registers the mod instance on
 * the Forge event bus, which is what delivers player ticks to onPlayerTick. Each qualifying tick
 * calls the Uzumaki hooks first and the extraction state second, always in that order.
 */
package com.example.examplemod;

import com.example.examplemod.geto.GetoExtractionState;
import com.example.examplemod.geto.GetoUzumakiHooks;
import com.example.examplemod.item.ExtractedTechniqueCursedSpiritBallItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the Extracted Technique item and drives the Uzumaki and extraction state on every
 * server player tick.
 */
@Mod(ExampleMod.MODID)
public class ExampleMod {
    public static final String MODID = "examplemod";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    /**
     * The RegistryObject holds no item until the register has fired on the mod event bus, so
     * callers such as HostFixture.extractedItem can call get() only after mod loading.
     */
    public static final RegistryObject<Item> EXTRACTED_CURSE_TECHNIQUE_BALL =
            ITEMS.register("extracted_curse_technique_ball", ExtractedTechniqueCursedSpiritBallItem::new);

    public ExampleMod() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Both hooks read state the server keeps, so only the end of a server player's tick runs them.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            GetoUzumakiHooks.onServerPlayerTick(player);
            GetoExtractionState.onServerPlayerTick(player);
        }
    }
}
