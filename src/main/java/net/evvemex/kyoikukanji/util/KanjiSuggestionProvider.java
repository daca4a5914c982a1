package net.evvemex.kyoikukanji.util;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import net.evvemex.kyoikukanji.model.KyoikuKanji;

/**
 * Suggests the kanji of the level that IndexFragment last showed whose searches contain the
 * typed text. A picked suggestion carries the kanji's index as its data and the level as its
 * extra data, which MainActivity.onNewIntent reads.
 */
public class KanjiSuggestionProvider extends ContentProvider {
    public static int mStaticLevel = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The typed text is the last path segment of the suggestion query.
        String typed = uri.getLastPathSegment().toLowerCase();
        MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA});
        for (KyoikuKanji kanji : KanjiDataSingleton.getInstance().getKyoikuKanjiList(mStaticLevel)) {
            for (String search : kanji.getSearches()) {
                if (search.toLowerCase().contains(typed)) {
                    cursor.addRow(new Object[]{kanji.getIndex(), kanji.getSearches().get(0),
                            kanji.getSearches().get(1), kanji.getIndex(), mStaticLevel});
                    break;
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
