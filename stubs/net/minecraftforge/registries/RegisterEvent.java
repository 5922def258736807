// Stand-in of Forge's RegisterEvent (host of the mod): posted on each mod bus to fill the registries.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
