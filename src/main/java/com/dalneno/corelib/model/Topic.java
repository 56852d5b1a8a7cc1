package com.dalneno.corelib.model;

/** A topic a video belongs to. */
public class Topic {
    /**
     * Both fields are public; topicId is 0 until it is set.
     */
    public int topicId;
    public String topicName;
}
