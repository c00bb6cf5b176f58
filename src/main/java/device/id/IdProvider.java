package device.id;

/**
 * Source of this device's id; null when there is none.
 */
public interface IdProvider {
    String getId();
}
