/*
 * Loads the host mods and this mod once in a static initializer. It then offers builders for
 * players, spirits and extracted items, drivers that play ticks and casts, and readers that turn
 * storage, inventory and messages into strings. SERVER, CLIENT and the TYPES cache are static, so
 * every test in the run shares them.
 */
package com.example.examplemod;

import com.example.examplemod.geto.GetoStorageAccess;
import com.utilityjujutsumod.UtilityJujutsuMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueGetoProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/** The host booted once with the mod, as Forge would, and the player actions the tests play. */
final class HostFixture {
    static final Level SERVER = new Level(Level.f_46428_, false);
    static final Level CLIENT = new Level(Level.f_46428_, true);
    /**
     * Caches each spirit EntityType by id, so its registry entry is made only once per run.
     */
    private static final Map<String, EntityType<LivingEntity>> TYPES = new HashMap<>();

    static {
        try {
            // UtilityJujutsuMod is loaded so that the optional capture mixin finds its target and
            // applies.
            ModLoader.loadMods(JujutsucraftMod.class, UtilityJujutsuMod.class, ExampleMod.class);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure aborts class initialization, so every test that uses the
            // fixture fails rather than running on a half-loaded host.
            throw new ExceptionInInitializerError(e);
        }
    }

    private HostFixture() {
    }

    static ServerPlayer player(double technique) {
        ServerPlayer player = new ServerPlayer(SERVER);
        vars(player).PlayerCurseTechnique = technique;
        return player;
    }

    static JujutsucraftModVariables.PlayerVariables vars(Entity entity) {
        // Returns null when the entity lacks the capability, so callers then fail with a
        // NullPointerException.
        return entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    static void select(Player player, double technique, String name) {
        vars(player).PlayerSelectCurseTechnique = technique;
        vars(player).PlayerSelectCurseTechniqueName = name;
    }

    /** A clone-Geto player with 300 cursed energy, the spirits stored and a summon selected. */
    static ServerPlayer summoner(String selected, String... spirits) {
        ServerPlayer player = player(118);
        store(player, spirits);
        select(player, 12, selected);
        vars(player).PlayerCursePower = 300;
        return player;
    }

    /** Sneaking in the summon selection window, then standing up again. */
    static void beginSingleSpecial(ServerPlayer player) {
        player.m_20260_(true);
        // Sneaking must be on during the tick that sees skill 1811; it is turned off afterwards so
        // later ticks run standing.
        player.getPersistentData().m_128347_("skill", 1811);
        castTick(player);
        player.m_20260_(false);
    }

    static LivingEntity spirit(Level level, String id, String name) {
        EntityType<LivingEntity> type = TYPES.computeIfAbsent(id, key -> {
            EntityType<LivingEntity> created = new EntityType<>("entity.jujutsucraft." + key);
            ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("jujutsucraft", key), created);
            return created;
        });
        LivingEntity spirit = new LivingEntity(type, level);
        spirit.m_6593_(Component.m_237113_(name));
        spirit.getPersistentData().m_128379_("CursedSpirit", true);
        return spirit;
    }

    static void kill(Player killer, LivingEntity victim) {
        // The killer is the damage source; JobsTest relies on this to credit the kill to that
        // player's storage.
        victim.m_6469_(new DamageSource(killer), 1000.0F);
    }

    /** Writes the spirits into slots 1..n, each as "name" or "name*count". */
    static void store(Entity entity, String... spirits) {
        for (int i = 0; i < spirits.length; i++) {
            String[] parts = spirits[i].split("\\*");
            // Example: 'Hanami*2' gives name Hanami and count 2, while plain 'Jogo' gives count 1.
            double count = parts.length > 1 ? Double.parseDouble(parts[1]) : 1.0D;
            GetoStorageAccess.writeSlot(entity.getPersistentData(), i + 1,
                    new GetoStorageAccess.StoredSpiritSlot(i + 1, 1.0D, parts[0], count));
        }
    }

    /** The storage as "slot:name*count". */
    static List<String> stored(Entity entity) {
        return GetoStorageAccess.readStoredSpirits(entity.getPersistentData()).stream()
                .map(slot -> slot.slot() + ":" + slot.spiritName() + "*" + (int) slot.friendNum()).toList();
    }

    /** One server tick of a Geto skill: the host's Geto procedure, then the player's tick. */
    static void castTick(ServerPlayer player) {
        // The host procedure runs at the player's position before the player tick, so its mixins
        // and the tick hooks both see the same tick.
        CursedTechniqueGetoProcedure.execute(SERVER, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
        player.m_8119_();
    }

    /** Holds the Uzumaki key for the given ticks, then releases it and ticks until the skill ends. */
    static void castUzumaki(ServerPlayer player, int heldTicks) {
        player.getPersistentData().m_128347_("skill", 1815);
        player.getPersistentData().m_128379_("PRESS_Z", true);
        for (int tick = 0; tick < heldTicks; tick++) {
            castTick(player);
        }
        player.getPersistentData().m_128379_("PRESS_Z", false);
        // Runs at most ten release ticks; the loop stops as soon as skill reads 0.
        for (int tick = 0; tick < 10 && player.getPersistentData().m_128459_("skill") != 0; tick++) {
            castTick(player);
        }
    }

    static List<String> shown(Player player) {
        return player.shownMessages.stream().map(Component::getString).toList();
    }

    static List<String> held(Player player) {
        // Lists each non-empty stack as its name plus the stored technique id, for example
        // 'Extracted Technique(Jogo) id=4.0'.
        return player.m_150109_().f_35974_.stream().filter(stack -> !stack.m_41619_())
                .map(stack -> stack.m_41611_().getString() + " id=" + stack.m_41783_().m_128459_("geto_fix_item_technique_id"))
                .toList();
    }

    static ItemStack extractedItem(String spirit, double techniqueId) {
        ItemStack stack = new ItemStack(ExampleMod.EXTRACTED_CURSE_TECHNIQUE_BALL.get());
        // These two tag values are what the item checks when used; JobsTest shows that a stack
        // without them is refused as invalid.
        stack.m_41784_().m_128359_("geto_fix_item_spirit_name", spirit);
        stack.m_41784_().m_128347_("geto_fix_item_technique_id", techniqueId);
        return stack;
    }

    static String log() throws IOException {
        // Reads the whole log of the run, so a contains check also sees lines written by earlier
        // tests.
        return Files.readString(Path.of("target", "test-mod.log"));
    }
}
