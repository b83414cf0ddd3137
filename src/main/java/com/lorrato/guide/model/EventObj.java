/*
 * Event value pairing an int type with a tag, both set in the constructor.
 */
package com.lorrato.guide.model;

public class EventObj {
    public int type;

    public String tag;

    public EventObj(int type, String tag) {
        this.type = type;
        this.tag = tag;
    }
}
