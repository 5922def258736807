// Stand-in of Forge's IForgeRegistry (host of the mod): values by id, and ids by value.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<T> {
    void register(ResourceLocation key, T value);

    ResourceLocation getKey(T value);

    T getValue(ResourceLocation key);
}
