/*
 * Holds a single value alongside a baseline copy taken at construction or at the last
 * clearChanges, and calls fireChange whenever setValue is used.
 */
package com.dx.gui;

public class ObjectChange<T> extends AbstractChange {
    private T origValue;
    private T value;

    public ObjectChange(T value) {
        this.value = value;
        origValue = value;
    }

    public ObjectChange(T value, ChangeListener listener)
    {
        this.value = value;
        origValue = value;
        addChangeListener(listener);
    }

    public void setValue(T value) {
        this.value = value;
        // Fires even when the new value equals the old one.
        fireChange();
    }

    public boolean isChanged() {
        // Null-safe comparison using equals: two nulls count as unchanged, and so does a distinct
        // but equal object.
        return (origValue == null && value != null) || (origValue != null && value == null) || (origValue != null && value != null && !origValue.equals(value));
    }

    public void clearChanges() {
        origValue = value;
    }

    public T getValue() { return value; }
}
