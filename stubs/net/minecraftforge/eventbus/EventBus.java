// Stand-in for Forge's event bus (not the real library): the bus behind MinecraftForge.EVENT_BUS.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Object target, Method method, SubscribeEvent info) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            SubscribeEvent info = method.getAnnotation(SubscribeEvent.class);
            // A handler whose parameter count or type does not fit is skipped silently in this
            // stub, while Forge's bus rejects it with an IllegalArgumentException.
            if (info != null && Modifier.isStatic(method.getModifiers()) == statics && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                listeners.add(new Listener(statics ? null : target, method, info));
            }
        }
        listeners.sort(Comparator.comparing(l -> l.info.priority()));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : List.copyOf(listeners)) {
            if (l.method.getParameterTypes()[0].isInstance(event) && (!event.isCanceled() || l.info.receiveCanceled())) {
                try {
                    l.method.invoke(l.target, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return event.isCanceled();
    }

    /** Drops every handler, so that a new server start registers them anew. */
    public void unregisterAll() {
        listeners.clear();
    }
}
