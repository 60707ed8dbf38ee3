package com.valraria.weestimate;

/**
 * DataBinding Base Resource class used as a reference for binding.
 */
public class BR {
    /**
     * Id 0 stands for every bound property, so all bindings refresh.
     */
    public static final int _all = 0;
}
