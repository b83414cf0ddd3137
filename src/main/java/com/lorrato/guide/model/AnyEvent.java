package com.lorrato.guide.model;

/**
 * An event carrying one text, posted on the EventBus (the current city from LocationUtils).
 */
public class AnyEvent {

    private String discribe;

    public AnyEvent(String discribe) {
        this.discribe = discribe;
    }

    public String getDiscribe() {
        return discribe;
    }
}
