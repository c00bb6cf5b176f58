/*
 * Immutable record bundling an expiry time, an EntryPayload, a size, a Flag, a priority and a
 * sequence number, and exposing the flag and size through Layout.
 */
package app.model;

public class ExpiringEntry implements Layout {

	public final long expiry;
	public final EntryPayload pack;
	public final Dimensions size;
	public final Flag flag;
	public final int priority;
	public final int sequence;

	public ExpiringEntry(long expiry, EntryPayload pack, Dimensions size, Flag flag,
	                     int priority, int sequence) {
		this.expiry = expiry;
		this.pack = pack;
		this.size = size;
		this.flag = flag;
		this.priority = priority;
		this.sequence = sequence;
	}

	@Override
	public Flag getFlag() {
		return flag;
	}

	@Override
	public Dimensions getSize() {
		return size;
	}

	public EntryPayload getPack() {
		return pack;
	}

	public long getExpiry() {
		return expiry;
	}

	/**
	 * Only an expiry strictly earlier than reference counts as expired: expiry 100 is not expired
	 * at reference 100 but is at reference 101.
	 */
	public boolean isExpired(long reference) {
		return this.expiry < reference;
	}
}
