package com.belvevik.luul.model;

/**
 * A percentage, 0 to 100, as the progress bars show it.
 */
public class Percent {

    private final int value;

    public Percent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
