package net.evvemex.kyoikukanji.util;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the request that the screens' ad views load.
 */
public class KyoikuKanjiAdBuilder {
    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
}
