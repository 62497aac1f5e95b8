/*
 * Declares an empty interface, with no methods for implementers to provide.
 */
package app.secondary;

public interface Secondary {
}
