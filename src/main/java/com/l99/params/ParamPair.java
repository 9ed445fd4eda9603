package com.l99.params;

import java.io.Serializable;

/**
 * One named request parameter (name, value) gathered by a screen and sent by ApiClient as a form
 * field; Serializable so that a list of them can travel in an Intent to the uploader.
 */
public class ParamPair<T> implements Serializable {
    private final String name;
    private final T value;

    public ParamPair(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }
}
