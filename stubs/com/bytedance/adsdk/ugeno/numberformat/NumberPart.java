package com.bytedance.adsdk.ugeno.numberformat;

/**
 * Small replacement for the Pangle UGen SDK's NumberPart (not served): one typed piece of a
 * formatted number ("integer", "fraction", "currency", "compact", "literal", ...) with its span.
 */
public class NumberPart {
    private String type;
    private String text;
    private final int start;
    private int end;

    public NumberPart(String type, String text, int start, int end) {
        this.type = type;
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
