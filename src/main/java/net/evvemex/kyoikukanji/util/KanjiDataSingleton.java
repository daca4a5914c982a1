package net.evvemex.kyoikukanji.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evvemex.kyoikukanji.api.ApiConnectivity;
import net.evvemex.kyoikukanji.api.ApiErrorHandler;
import net.evvemex.kyoikukanji.api.ApiInterface;
import net.evvemex.kyoikukanji.model.KyoikuKanji;

import retrofit.client.Response;

/**
 * Holds the kanji list of each level and the SvgHolder that caches their SVG files, shared by
 * every screen.
 */
public class KanjiDataSingleton {
    private static KanjiDataSingleton sInstance;

    private Context mContext;
    private final SvgHolder mSvgHolder = new SvgHolder();
    private final Map<Integer, List<KyoikuKanji>> mKyoikuKanjiLists = new HashMap<>();

    public interface KanjiDataSingletonListener {
        void downloadCompleted();
    }

    public static synchronized KanjiDataSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new KanjiDataSingleton();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
        mSvgHolder.setContext(context);
    }

    public SvgHolder getSvgHolder() {
        return mSvgHolder;
    }

    /**
     * Never null: a level whose list was not set yet gives an empty list.
     */
    public List<KyoikuKanji> getKyoikuKanjiList(int level) {
        List<KyoikuKanji> list = mKyoikuKanjiLists.get(level);
        return list != null ? list : new ArrayList<KyoikuKanji>();
    }

    /**
     * Stores the list, then, off the main thread, downloads the SVG of every kanji that the
     * SvgHolder does not hold as valid. The listener hears downloadCompleted once every file of
     * the list is there.
     */
    public void setKyoikuKanjiList(final int level, final List<KyoikuKanji> list,
                                   final KanjiDataSingletonListener listener) {
        mKyoikuKanjiLists.put(level, list);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSvgHolder.contentsToCheck(list.size());
                try {
                    ApiInterface api = ApiConnectivity.connect(new ApiErrorHandler(mContext));
                    for (KyoikuKanji kanji : list) {
                        if (!mSvgHolder.isContentValid(level, kanji.getIndex())) {
                            Response response = api.getSvgFor(level, kanji.getIndex());
                            mSvgHolder.setContent(level, kanji.getIndex(), response.getBody().in());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mSvgHolder.allClear() && listener != null) {
                    listener.downloadCompleted();
                }
            }
        }).start();
    }

    /**
     * Null when the level's list holds no kanji with that index.
     */
    public KyoikuKanji getKyoikuKanjiById(int level, int index) {
        for (KyoikuKanji kanji : getKyoikuKanjiList(level)) {
            if (kanji.getIndex() == index) {
                return kanji;
            }
        }
        return null;
    }

    public KyoikuKanji getNextOrderedKanji(int level, int index) {
        return getOrderedKanji(level, index, 1);
    }

    public KyoikuKanji getPreviousOrderedKanji(int level, int index) {
        return getOrderedKanji(level, index, -1);
    }

    /**
     * The kanji at step places from the one with that index in the level's list, or null when
     * there is no such kanji or past either end.
     */
    private KyoikuKanji getOrderedKanji(int level, int index, int step) {
        List<KyoikuKanji> list = getKyoikuKanjiList(level);
        KyoikuKanji kanji = getKyoikuKanjiById(level, index);
        int position = list.indexOf(kanji) + step;
        if (kanji == null || position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }
}
