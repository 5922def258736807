// Stand-in of Forge's AttachCapabilitiesEvent (host of the mod): posted when an object is created,
// so that listeners attach their capabilities to it.
package net.minecraftforge.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.eventbus.api.Event;

public class AttachCapabilitiesEvent<T> extends Event {
    private final T object;
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();

    public AttachCapabilitiesEvent(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    /**
     * Overwrites by capability; Forge takes an id and provider, rejecting repeated ids.
     */
    public <C> void addCapability(Capability<C> capability, C instance) {
        capabilities.put(capability, instance);
    }

    public Map<Capability<?>, Object> getCapabilities() {
        return capabilities;
    }
}
