// Stand-in of Forge's CapabilityProvider (host of the mod): the capabilities that listeners of
// AttachCapabilitiesEvent attached to this object when it was created.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class CapabilityProvider {
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();

    protected final void gatherCapabilities() {
        AttachCapabilitiesEvent<CapabilityProvider> event = new AttachCapabilitiesEvent<>(this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilities.putAll(event.getCapabilities());
    }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        T instance = (T) capabilities.get(capability);
        return instance == null ? LazyOptional.empty() : LazyOptional.of(() -> instance);
    }
}
