/*
 * Wraps one string payload, set at construction and then only read.
 */
package de.belrovel.bestbrokers.events;

public class MessagePush {
    private String data;

    public MessagePush(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
