package net.evvemex.kyoikukanji.model;

/**
 * The API's present state: the date of its last update as DDMMYYYY, the number of levels it
 * serves, and a note on what changed.
 */
public class NowInfo {
    private String lastUpdate;
    private int availableLevel;
    private String updateText;

    public String getLastUpdate() {
        return lastUpdate;
    }

    public int getAvailableLevel() {
        return availableLevel;
    }

    public String getUpdateText() {
        return updateText;
    }
}
