/*
 * Holds two untyped references in final fields; the referenced objects themselves stay mutable.
 */
package com.util;

public final class Pair
    
{

    public final Object first;
    public final Object second;

    public Pair(Object first, Object second)
    {
        this.first = first;
        this.second = second;
    }
}
