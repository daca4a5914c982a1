/*
 * Holds one kanji's detail and carries it between screens as a Parcel. writeToParcel writes the
 * fields in a fixed order, and CREATOR reads them back in that same order. The nested Kanji
 * object, with its examples and their components, travels as a single Serializable value, so every
 * class it holds implements Serializable.
 */
package net.evvemex.kyoikukanji.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * A kanji's detail as the API returns it ("kanji" and "error"), plus the level, id and SVG id
 * that the detail screen attaches. It travels in a Bundle, so it is Parcelable.
 */
public class KanjiDetail implements Parcelable {
    private Kanji kanji;
    private boolean error;
    private int kanjiLevel;
    private int kanjiId;
    private String kanjiSvgString;

    /**
     * Kanji implements Serializable so writeToParcel can write the whole nested object, its
     * example list included, in one writeSerializable call.
     */
    public static class Kanji implements Serializable {
        private String meaning;
        private String mnemonic;
        private List<KanjiDetailExample> examples;

        public String getMeaning() {
            return meaning;
        }

        public String getMnemonic() {
            return mnemonic;
        }

        public List<KanjiDetailExample> getExamples() {
            return examples;
        }
    }

    public Kanji getKanji() {
        return kanji;
    }

    public boolean isError() {
        return error;
    }

    public void setKanjiLevelAndId(int level, int id) {
        kanjiLevel = level;
        kanjiId = id;
    }

    public void setKanjiSvgString(String svgString) {
        kanjiSvgString = svgString;
    }

    public int getKanjiLevel() {
        return kanjiLevel;
    }

    public int getKanjiId() {
        return kanjiId;
    }

    public String getKanjiSvgString() {
        return kanjiSvgString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel holds no field names, so these writes must stay in the same order as the reads
        // in createFromParcel. Adding a field means adding it to both at the same position.
        dest.writeSerializable(kanji);
        // The boolean goes in as 1 or 0. It is read back as "== 1", so any other int would become
        // false.
        dest.writeInt(error ? 1 : 0);
        dest.writeInt(kanjiLevel);
        dest.writeInt(kanjiId);
        dest.writeString(kanjiSvgString);
    }

    public static final Creator<KanjiDetail> CREATOR = new Creator<KanjiDetail>() {
        @Override
        public KanjiDetail createFromParcel(Parcel in) {
            // The fields are set directly on a default instance, because the class has only its
            // implicit constructor and no setters for kanji or error.
            KanjiDetail detail = new KanjiDetail();
            detail.kanji = (Kanji) in.readSerializable();
            detail.error = in.readInt() == 1;
            detail.kanjiLevel = in.readInt();
            detail.kanjiId = in.readInt();
            detail.kanjiSvgString = in.readString();
            return detail;
        }

        @Override
        public KanjiDetail[] newArray(int size) {
            return new KanjiDetail[size];
        }
    };
}
