/*
 * Holds a response payload of type T together with a message string, exposed through getters and
 * setters.
 */
package de.belrovel.global.backend;

public class Response<T> {

    protected T data;
    protected String r_message;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getR_message() {
        return r_message;
    }

    public void setR_message(String r_message) {
        this.r_message = r_message;
    }
}
