// Stand-in of Forge's ForgeRegistries (host of the mod): the registries the mod and its host use.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new MapRegistry<>();
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new MapRegistry<>();
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new MapRegistry<>();

    private ForgeRegistries() {
    }

    private static final class MapRegistry<T> implements IForgeRegistry<T> {
        private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
        private final Map<T, ResourceLocation> keyOf = new LinkedHashMap<>();

        @Override
        public synchronized void register(ResourceLocation key, T value) {
            if (byKey.containsKey(key)) {
                throw new IllegalStateException("Duplicate registration of " + key);
            }
            byKey.put(key, value);
            keyOf.put(value, key);
        }

        @Override
        public synchronized ResourceLocation getKey(T value) {
            return keyOf.get(value);
        }

        @Override
        public synchronized T getValue(ResourceLocation key) {
            // An unknown id gives null, unlike Forge, where a defaulted registry such as ITEMS
            // returns its default value.
            return byKey.get(key);
        }
    }
}
