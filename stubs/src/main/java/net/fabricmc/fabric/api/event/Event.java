// Stand-in for Fabric API net.fabricmc.fabric.api.event.Event: listeners in registration order, called through one
// invoker that applies the event's result rule (built by the event from the live listener list).
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
    }

    public T invoker() {
        return invoker;
    }
}
