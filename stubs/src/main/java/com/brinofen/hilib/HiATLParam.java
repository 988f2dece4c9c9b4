/* Stand-in for the platform class com.brinofen.hilib.HiATLParam: a component's named arguments. */
package com.brinofen.hilib;

import java.util.HashMap;
import java.util.Map;

public class HiATLParam {
    private final Map<String, String> values = new HashMap<String, String>();

    public String get(String name) {
        return values.get(name);
    }

    public void put(String name, String value) {
        values.put(name, value);
    }
}
