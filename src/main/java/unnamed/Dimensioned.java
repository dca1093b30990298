/*
 * Declares width and height queries for objects that have a size.
 */
package unnamed;

public interface Dimensioned {
    float getWidth();
    float getHeight();
}
