// Stand-in of Forge's EventBus (host of the mod): listeners found by SubscribeEvent and called by
// the type of their one parameter.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                listeners.add(new Listener(target, method, method.getParameterTypes()[0]));
            }
        }
    }

    @Override
    public boolean post(Event event) {
        // Calls every listener of a matching type in registration order, even once canceled; Forge
        // orders them by priority and skips canceled events unless a listener asks for them.
        for (Listener listener : listeners) {
            if (!listener.eventType().isInstance(event)) {
                continue;
            }
            try {
                listener.method().invoke(listener.target(), event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                if (e.getCause() instanceof Error error) {
                    throw error;
                }
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }

    private record Listener(Object target, Method method, Class<?> eventType) {
    }
}
