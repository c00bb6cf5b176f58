/*
 * Immutable holder for a single boolean value, fixed when constructed.
 */
package app.model;

public class Flag {
	public final boolean value;
	
	public Flag(boolean value) {
		this.value = value;
	}
}
