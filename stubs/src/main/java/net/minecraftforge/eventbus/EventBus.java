// Stand-in for Forge's EventBus: calls each @SubscribeEvent method whose parameter accepts the event.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new ArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    // A class registers its static handlers, an object its instance handlers
    @Override
    public void register(Object target) {
        Class<?> type = target instanceof Class<?> clazz ? clazz : target.getClass();
        List<String> names = new ArrayList<>();
        for (Method method : type.getMethods()) {
            // Parameters are not checked here, while Forge's bus refuses a handler that does not
            // take exactly one event.
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == (target instanceof Class)) {
                listeners.add(new Listener(Modifier.isStatic(method.getModifiers()) ? null : target, method));
                names.add(method.getName());
            }
        }
        System.out.println("[" + name + "] Registered handlers of " + type.getName() + ": " + String.join(", ", names));
    }

    @Override
    public boolean post(Event event) {
        // Handlers run in registration order with no priorities, unlike Forge's bus, which orders
        // them by priority.
        for (Listener listener : List.copyOf(listeners)) {
            if (event.isCanceled()) {
                break;
            }
            if (listener.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    listener.method.invoke(listener.owner, event);
                } catch (InvocationTargetException exception) {
                    throw new RuntimeException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        }
        return event.isCanceled();
    }

    private record Listener(Object owner, Method method) {
    }
}
