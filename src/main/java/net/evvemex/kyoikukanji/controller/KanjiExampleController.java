/*
 * Maps a tap on a KanjiExampleTextView to one component of a KanjiDetailExample. onTouch estimates
 * the tapped character index from the touch position relative to the measured text width, and
 * probableCharacter walks the components to find the one covering that index, highlights it and
 * shows its reading and meaning in a snackbar. registerSelfAsListener must run before touches
 * arrive, because probableCharacter draws on the stored view.
 */
package net.evvemex.kyoikukanji.controller;

import android.graphics.Rect;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import net.evvemex.kyoikukanji.adapter.KanjiDetailAdapter;
import net.evvemex.kyoikukanji.model.KanjiDetailExample;
import net.evvemex.kyoikukanji.model.KanjiExampleComponent;
import net.evvemex.kyoikukanji.view.KanjiExampleTextView;

public class KanjiExampleController implements View.OnTouchListener
{
    private KanjiDetailExample mKanjiDetailExample;
    private int mIndex;
    private KanjiDetailAdapter.KanjiDetailAdapterListener mListener;
    private KanjiExampleControllerCallback mCallback;
    private KanjiExampleTextView mKanjiExampleTextView;

    public interface KanjiExampleControllerCallback
    {
        void removeAllHighlights();
        void textHighlighted(int index);
    }

    public KanjiExampleController(KanjiDetailExample kde, int index, KanjiDetailAdapter.KanjiDetailAdapterListener listener, KanjiExampleControllerCallback callback)
    {
        mKanjiDetailExample = kde;
        mIndex = index;
        mListener = listener;
        mCallback = callback;
    }

    public void registerSelfAsListener(KanjiExampleTextView kanjiExampleTextView)
    {
        mKanjiExampleTextView = kanjiExampleTextView;
        mKanjiExampleTextView.setOnTouchListener(this);
    }

    /**
     * tally holds the index of the last character of the previous components; with components "ab"
     * and "cd" and index 2, the first covers 0 to 1 and fails, then the second covers 2 to 3 and
     * is highlighted with tally 1. The component must also contain the tapped character.
     */
    public void probableCharacter(int index, char touchPoint)
    {
        int tally = -1;
        for (KanjiExampleComponent kec : mKanjiDetailExample.getComponents()){
            int lastCharSelectedLit = tally + kec.getText().length();
            String touchedText = new StringBuffer().append(touchPoint).toString();
            if (kec.getText().contains(touchedText)) {
                if (index <= lastCharSelectedLit && tally < index) {
                    mKanjiExampleTextView.setHighlight(kec.getText(),tally);
                    // Callback and snackbar fire only when a listener was supplied; the highlight
                    // is set either way.
                    if (mListener != null) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(kec.getReading()).append(" - ").append(kec.getMeaning());
                        mCallback.textHighlighted(mIndex);
                        mListener.startSnackbar(sb.toString());
                    }
                    break;
                }
            }
            tally = lastCharSelectedLit;
        }
    }

    /**
     * Clears every highlight and dismisses the snackbar, again only when a listener exists.
     */
    public void hidComponentView()
    {
        if (mListener != null) {
            mCallback.removeAllHighlights();
            mListener.dismissSnackbar();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!(v instanceof KanjiExampleTextView)) {
                    return true;
                }
                Rect bounds = new Rect();
                KanjiExampleTextView kanjiExampleTextView = ((KanjiExampleTextView) v);
                TextPaint textPaint = kanjiExampleTextView.getPaint();
                String textViewValue = kanjiExampleTextView.getText().toString();
                // Obtain bounds of TextView
                textPaint.getTextBounds(textViewValue, 0, kanjiExampleTextView.getText().length(), bounds);
                // Relative horizontal position of the touch within the text
                double pctClick = (event.getX() - kanjiExampleTextView.getPaddingLeft()) / bounds.width();
                // Check height for multiline text
                if (event.getY() > bounds.height() * 1.5 && kanjiExampleTextView.getHeight() > bounds.height() * 2) {
                    // a touch on the second line is shifted by the view width
                    pctClick = (event.getX() - kanjiExampleTextView.getPaddingLeft()*3 + (kanjiExampleTextView.getWidth())) / bounds.width();
                }

                if (pctClick < 1 && pctClick > 0) {
                    // Character index scales the fraction by text length: 0.5 across four
                    // characters gives index 2. Fractions outside 0 to 1 fall to the branch that
                    // clears the highlight.
                    int selectChar = (int) Math.floor(pctClick * kanjiExampleTextView.getText().length());
                    char selectCharGlyph = kanjiExampleTextView.getText().charAt(selectChar);
                    probableCharacter(selectChar, selectCharGlyph);
                }
                // tapped off the boundary of the View element
                else {
                    kanjiExampleTextView.removeHighlight();
                    hidComponentView();
                }

                break;
            // All other actions are consumed so the view keeps receiving the gesture.
            default:
                return true;
        }

        return true;
    }
}
