package cn.lorleria.esopkanban.entity;

public class BaseEntity<T> {
    private int Code;
    private String Info;
    private T Data;

    public int getCode() {
        return Code;
    }

    public String getInfo() {
        return Info;
    }

    public T getData() {
        return Data;
    }
}
