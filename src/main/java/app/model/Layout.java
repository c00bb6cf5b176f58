/*
 * Contract for types that expose a Flag and a Dimensions size.
 */
package app.model;

public interface Layout {
	Flag getFlag();
	Dimensions getSize();
}
