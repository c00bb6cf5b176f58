package app.model;

/**
 * What an ExpiringEntry carries until it expires; the entry only holds it and hands it back.
 */
public interface EntryPayload {
}
