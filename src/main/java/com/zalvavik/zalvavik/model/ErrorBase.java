package com.zalvavik.zalvavik.model;

/** A refused request: the server's (or the network's) message. */
public class ErrorBase {
    private int status;
    private String msg;

    public ErrorBase() { }

    public ErrorBase(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() { return status; }
    public String getMsg() { return msg; }
}
