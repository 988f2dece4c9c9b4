/* Stand-in for the platform class com.brinofen.message.HiMessage. */
package com.brinofen.message;

public class HiMessage {
    private final HiETF body = new HiETF();

    public HiETF getETFBody() {
        return body;
    }
}
