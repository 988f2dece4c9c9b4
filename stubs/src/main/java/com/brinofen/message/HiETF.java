/* Stand-in for the platform class com.brinofen.message.HiETF: a node of the message body. */
package com.brinofen.message;

import java.util.LinkedHashMap;
import java.util.Map;

public class HiETF {
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final Map<String, HiETF> children = new LinkedHashMap<String, HiETF>();

    public void setChildValue(String name, String value) {
        values.put(name, value);
    }

    public String getChildValue(String name) {
        return values.get(name);
    }

    public HiETF getChildNode(String name) {
        return children.get(name);
    }

    public HiETF addNode(String name) {
        HiETF node = new HiETF();
        children.put(name, node);
        return node;
    }

    /** The node's values as NAME=VALUE, one a line. */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append(System.lineSeparator());
        }
        return sb.toString();
    }
}
