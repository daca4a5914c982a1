package net.evvemex.kyoikukanji.model;

import java.io.Serializable;

/**
 * One part of an example word; the parts run in order through the example's text.
 */
public class KanjiExampleComponent implements Serializable {
    private String text;
    private String reading;
    private String meaning;

    public String getText() {
        return text;
    }

    public String getReading() {
        return reading;
    }

    public String getMeaning() {
        return meaning;
    }
}
