// Stand-in of Forge's ModLoader (host of the mod): constructs each @Mod class with its own mod bus,
// then fires the registry events on every mod bus.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {
    }

    public static List<Object> loadMods(Class<?>... modClasses) throws ReflectiveOperationException {
        List<Object> mods = new ArrayList<>();
        List<IEventBus> modBuses = new ArrayList<>();
        for (Class<?> modClass : modClasses) {
            if (!modClass.isAnnotationPresent(Mod.class)) {
                throw new IllegalArgumentException(modClass + " is not a @Mod class");
            }
            IEventBus modBus = new EventBus();
            FMLJavaModLoadingContext.begin(modBus);
            mods.add(modClass.getDeclaredConstructor().newInstance());
            modBuses.add(modBus);
        }
        for (IEventBus modBus : modBuses) {
            // One RegisterEvent per bus; Forge posts one for each registry.
            modBus.post(new RegisterEvent());
        }
        return mods;
    }
}
