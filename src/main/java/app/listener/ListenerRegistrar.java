/*
 * Generic self-type T lets addListener return the implementing registrar for chaining.
 */
package app.listener;

import consumer.ValueConsumer;

public interface ListenerRegistrar<T extends ListenerRegistrar<T>> {
    <U> T addListener(Class<U> eventType, ValueConsumer<? super U> action);
}
