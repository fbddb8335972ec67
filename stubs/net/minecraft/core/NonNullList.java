// Stand-in for Minecraft's NonNullList: a fixed-size list with a default element.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;

public class NonNullList<E> extends AbstractList<E> {
    private final Object[] elements;

    private NonNullList(int size, E defaultValue) {
        elements = new Object[size];
        Arrays.fill(elements, defaultValue);
    }

    /**
     * Unlike Minecraft's withSize, a null default value is not rejected here.
     */
    public static <E> NonNullList<E> withSize(int size, E defaultValue) { return new NonNullList<>(size, defaultValue); }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) { return (E) elements[index]; }

    @SuppressWarnings("unchecked")
    @Override
    public E set(int index, E value) {
        E old = (E) elements[index];
        elements[index] = java.util.Objects.requireNonNull(value);
        return old;
    }

    @Override
    public int size() { return elements.length; }
}
