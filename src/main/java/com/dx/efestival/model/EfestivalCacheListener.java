/*
 * Callbacks for objects added to, removed from, or changed in a cache.
 */
package com.dx.efestival.model;

public interface EfestivalCacheListener
{
    void added( Object o, Object source );
    void removed( Object o, Object source );
    void changed( Object o, Object cachedObject );
}
