/*
 * A generic value pair whose equality and hash code are delegated to its elements, made null-safe
 * through java.util.Objects.
 */
package com.sap.jvm.util.pair;

import java.util.Objects;

/**
 * An immutable pair of objects (either may be null), with value equality.
 */
public final class ObjectPair<F, S> {

    private final F first;
    private final S second;

    public ObjectPair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check cannot see type arguments, so an ObjectPair<String, String> and an
        // ObjectPair<Object, Object> with equal elements are equal.
        if (!(obj instanceof ObjectPair)) {
            return false;
        }
        ObjectPair<?, ?> other = (ObjectPair<?, ?>) obj;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode returns 0 for null, so (null, null) hashes to 0 and (null, x) hashes to
        // x's hash code.
        return 31 * Objects.hashCode(first) + Objects.hashCode(second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
