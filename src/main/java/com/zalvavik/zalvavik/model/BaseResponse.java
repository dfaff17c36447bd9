package com.zalvavik.zalvavik.model;

/** The server's envelope: every answer carries its payload in data. */
public class BaseResponse<T> {
    private int status;
    private String message;
    private T data;

    public int getStatus() { return status; }
    public String getMessage() { return message; }
    public T getData() { return data; }
}
