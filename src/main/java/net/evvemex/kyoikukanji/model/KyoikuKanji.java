package net.evvemex.kyoikukanji.model;

import java.util.List;

/**
 * One kanji of a grade's list, as the API's all-kanji endpoint returns it. Element 1 of searches
 * is the English meaning that the quiz asks for.
 */
public class KyoikuKanji {
    private int index;
    private int level;
    private String svgId;
    private List<String> searches;

    public int getIndex() {
        return index;
    }

    public int getLevel() {
        return level;
    }

    public String getSvgId() {
        return svgId;
    }

    public List<String> getSearches() {
        return searches;
    }
}
