package consumer;

/**
 * An action that takes one value, as registered through ListenerRegistrar.addListener.
 */
public interface ValueConsumer<T> {
    void accept(T value);
}
