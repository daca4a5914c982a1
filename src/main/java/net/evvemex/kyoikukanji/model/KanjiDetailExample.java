package net.evvemex.kyoikukanji.model;

import java.io.Serializable;
import java.util.List;

/**
 * An example word of a kanji, with its meaning and its components.
 */
public class KanjiDetailExample implements Serializable {
    private String text;
    private String meaning;
    private List<KanjiExampleComponent> components;

    public String getText() {
        return text;
    }

    public String getMeaning() {
        return meaning;
    }

    public List<KanjiExampleComponent> getComponents() {
        return components;
    }
}
