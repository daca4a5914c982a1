/*
 * Shows a kanji's mnemonic with bold italic emphasis. onCreateView inflates the layout and keeps
 * the text view. onActivityCreated then reads the KanjiDetail parcelable under
 * "kanji_detail_bundle" and calls setupData. setupData splits the mnemonic on "**" markers, joins
 * the pieces back into plain text and records start and end offsets for the pieces to style.
 * Without arguments the text view is left as inflated.
 */
package net.evvemex.kyoikukanji.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.evvemex.kyoikukanji.R;
import net.evvemex.kyoikukanji.model.KanjiDetail;

public class KanjiMnemonicActivity extends Fragment {


    /**
     * Set only from the fragment arguments; setupData reads it, so it must be non-null there.
     */
    private KanjiDetail mKanjiDetail;

    public TextView mMnemonicText;

    public KanjiMnemonicActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_mnemonic, container, false);
        mMnemonicText = (TextView) contentView.findViewById(R.id.mnemonic_text);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            mKanjiDetail = getArguments().getParcelable("kanji_detail_bundle");
            setupData();
        }
    }

    private void setupData() {
        /**
         * Please note that:
         * Segments without spaces between ** markers are styled bold italic
         */
        String[] mnemonicStrings = mKanjiDetail.getKanji().getMnemonic().split("\\*\\*");

        StringBuilder fullMnemonicText = new StringBuilder();
        List<Integer> offsetPositions = new ArrayList<>();
        // Running length of the rebuilt text, so each offset points into the joined string rather
        // than into the raw mnemonic with its markers.
        int currentCharPosition = 0;
        for (String text : mnemonicStrings) {
            // The choice rests on spaces alone, not on where the markers sat. For "Sun **日**
            // rises" the pieces are "Sun ", "日" and " rises": the first ends at 4, the second adds
            // offsets 4 and 5, and only 日 is styled.
            if (text.contains(" ")) {
                // Part of the mnemonic that doesn't need styling
                int addedOffset = text.length();
                currentCharPosition += addedOffset;
                fullMnemonicText.append(text);
            } else {
                offsetPositions.add(currentCharPosition);
                fullMnemonicText.append(text);
                int addedOffset = text.length();
                currentCharPosition += addedOffset;
                offsetPositions.add(currentCharPosition);
            }
        }
        Spannable mnemonicFinal = new SpannableString(fullMnemonicText.toString());
        if (offsetPositions.size() % 2 == 0) {
            for (int idx = 0; idx < offsetPositions.size(); idx++) {
                // Offsets come in start/end pairs, so each pass reads two entries and the ++idx
                // skips the end entry.
                mnemonicFinal.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), offsetPositions.get(idx), offsetPositions.get(++idx), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mMnemonicText.setText(mnemonicFinal);
    }
}
