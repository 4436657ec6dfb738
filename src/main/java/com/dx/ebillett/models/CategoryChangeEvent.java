/*
 * Carries only its source object to CategoryChangeListener implementations.
 */
package com.dx.ebillett.models;

import java.util.EventObject;

public class CategoryChangeEvent extends EventObject {

    public CategoryChangeEvent(Object source) {
        super(source);
    }
}
