/*
 * Pair whose two references, x and y, are fixed at construction.
 */
package com.dorsavia.eventcast.helpers;

public class Tuple<X, Y> {
    public final X x;
    public final Y y;

    public Tuple(X x, Y y) {
        this.x = x;
        this.y = y;
    }
}
