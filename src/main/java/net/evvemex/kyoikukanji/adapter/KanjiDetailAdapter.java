/*
 * Feeds a RecyclerView with the detail screen for one kanji: a main card with its stroke SVG and
 * meaning, a mnemonic card filled by swapping a fragment into its container, then one card per
 * example. setKanjiData must be called before any item appears, because the item count is zero
 * while no detail is set. The adapter is also the callback for the main card's touch listener,
 * turning horizontal swipes into listener requests for the next or previous kanji of the same
 * level. It is the callback for each example's controller too, using the list of bound example
 * holders to clear highlights in the other examples.
 */
package net.evvemex.kyoikukanji.adapter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import android.graphics.drawable.PictureDrawable;

import java.util.ArrayList;
import java.util.List;

import net.evvemex.kyoikukanji.R;
import net.evvemex.kyoikukanji.adapter.card.KanjiCardViewHolder;
import net.evvemex.kyoikukanji.adapter.card.KanjiExampleCardViewHolder;
import net.evvemex.kyoikukanji.adapter.card.KanjiMnemonicCardViewHolder;
import net.evvemex.kyoikukanji.adapter.card.KyoikuViewHolder;
import net.evvemex.kyoikukanji.controller.KanjiDetailTouchListener;
import net.evvemex.kyoikukanji.controller.KanjiExampleController;
import net.evvemex.kyoikukanji.fragment.KanjiMnemonicActivity;
import net.evvemex.kyoikukanji.model.KanjiDetail;
import net.evvemex.kyoikukanji.model.KanjiDetailExample;
import net.evvemex.kyoikukanji.model.KyoikuKanji;
import net.evvemex.kyoikukanji.util.Helper;
import net.evvemex.kyoikukanji.util.KanjiDataSingleton;

public class KanjiDetailAdapter extends RecyclerView.Adapter<KyoikuViewHolder>
        implements KanjiExampleController.KanjiExampleControllerCallback, KanjiDetailTouchListener.KanjiDetailTouchListenerCallback {
    /**
     * Distinct view-type keys: getItemViewType maps positions to them, and onCreateViewHolder
     * inflates the matching card layout.
     */
    public static final int CARD_TYPE_KANJI_MAIN = 15;
    public static final int CARD_TYPE_MNEMONIC = 26;
    public static final int CARD_TYPE_EXAMPLES = 38;

    /**
     * Holder created most recently; onCreateViewHolder returns it.
     */
    KyoikuViewHolder mViewHolder;
    KanjiDataSingleton mKanjiDataSingleton;

    KanjiDetail mKanjiDetail;

    Context mContext;
    private Bundle mKanjiDetailBundle;
    private KanjiDetailAdapterListener mListener;
    /**
     * Example holders collected as they are bound, walked by the highlight callbacks to clear text
     * highlights.
     */
    private List<KanjiExampleCardViewHolder> mExampleViewHolders = new ArrayList<KanjiExampleCardViewHolder>();
    /**
     * Example index of the last highlighted text, -1 until any example has been highlighted.
     */
    private int mLastClickedTextComponent = -1;

    Spannable mSpannable;

    public KanjiDetailAdapter(Context context, KanjiDetailAdapterListener listener) {
        super();
        mContext = context;
        mListener = listener;
        mKanjiDataSingleton = KanjiDataSingleton.getInstance();
    }

    public void setText(Spannable spannable) {
        mSpannable = spannable;
    }

    /**
     * Also packs the detail into a bundle under a fixed key, which is set as the mnemonic
     * fragment's arguments when position 1 is bound.
     */
    public void setKanjiData(KanjiDetail kanjiDetail) {
        mKanjiDetail = kanjiDetail;
        mKanjiDetailBundle = new Bundle();
        mKanjiDetailBundle.putParcelable("kanji_detail_bundle", mKanjiDetail);
    }

    /**
     * Clears the highlight on every example holder bound so far.
     */
    public void resetTextHighlight() {
        removeAllHighlights();
    }

    @Override
    public KyoikuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        Context context = parent.getContext();
        View rowView;

        /*
        Cardview: SVG card
         */
        if(viewType == CARD_TYPE_KANJI_MAIN) {
            // The main card's image view is sized from the screen pixel size computed by
            // getScreenSizePixels.
            rowView = LayoutInflater.from(context).inflate(R.layout.kanji_main_card, parent, false);
            int[] size = new int[2];
            getScreenSizePixels(size);
            // Attach touch listener for flick events
            rowView.setOnTouchListener(new KanjiDetailTouchListener(rowView, this));
            mViewHolder = new KanjiCardViewHolder(rowView, size);
        }

        /*
        Cardview: Mnemonic card
         */
        else if(viewType == CARD_TYPE_MNEMONIC) {
            rowView = LayoutInflater.from(context).inflate(R.layout.kanji_mnemonic_card, parent, false);
            mViewHolder = new KanjiMnemonicCardViewHolder(rowView);
        }

        /*
        Cardview: Example
         */
        else if(viewType == CARD_TYPE_EXAMPLES) {
            rowView = LayoutInflater.from(context).inflate(R.layout.kanji_example_item, parent, false);
            mViewHolder = new KanjiExampleCardViewHolder(rowView);
        }

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(KyoikuViewHolder holder, int position) {
        // Position 0 is the main card, and it stays unbound while no detail is set.
        if(position == 0) { // Current Kanji
            if(mKanjiDetail != null) {
                // Setting SVG
                KanjiCardViewHolder kanjiCardViewHolder = (KanjiCardViewHolder) holder;
                /**
                 * Code to check if it's available in the cache
                 */

                if(mKanjiDataSingleton.getSvgHolder().isContentAvailable(mKanjiDetail.getKanjiLevel(), mKanjiDetail.getKanjiId())) {
                    // setLayerType only exists from Honeycomb on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Cached SVG content for this level and id takes priority; a software
                        // layer is set so the picture drawable is drawn without hardware
                        // acceleration.
                        kanjiCardViewHolder.mKanjiImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    kanjiCardViewHolder.mKanjiImageView.setImageDrawable(
                            Helper.getPictureDrawable(
                                    mKanjiDataSingleton.getSvgHolder().getContent(mKanjiDetail.getKanjiLevel(), mKanjiDetail.getKanjiId())
                            )
                    );
                } else {
                    /**
                     * Set a Drawable resource to the ImageView based on kanjiSvgString()
                     */
                    int res = Helper.getRawResourceFromString(mKanjiDetail.getKanjiSvgString());
                    // -1 means no raw resource matches the SVG string, so the blank kanji drawable
                    // is shown instead.
                    if (res != -1) {
                        try {
                            SVG picture = SVG.getFromResource(mContext.getResources(), res);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                kanjiCardViewHolder.mKanjiImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                            }
                            kanjiCardViewHolder.mKanjiImageView.setImageDrawable(new PictureDrawable(picture.renderToPicture()));
                        } catch (SVGParseException e) {
                            // On a parse failure the image view keeps whatever drawable it already
                            // had.
                            e.printStackTrace();
                        }
                    } else {
                        kanjiCardViewHolder.mKanjiImageView.setImageResource(R.drawable.kanji_blank);
                    }
                }

                kanjiCardViewHolder.mMeaningTextView.setText(mKanjiDetail.getKanji().getMeaning());
            }
        } else if(position == 1) {
            // Position 1 ignores the holder's views and replaces the fragment in the mnemonic
            // container instead; mContext must be an Activity for this cast to work.
            FragmentTransaction transaction = ((Activity)mContext).getFragmentManager().beginTransaction();
            KanjiMnemonicActivity mnemonicActivity = new KanjiMnemonicActivity();

            /*
            Set Arguments for Fragment
             */
            if(mKanjiDetailBundle != null) {
                mnemonicActivity.setArguments(mKanjiDetailBundle);
            }
            transaction.replace(R.id.mnemonic_card_container, mnemonicActivity);
            transaction.commit();
        } else if(position >= 2 && (position - 2) < mKanjiDetail.getKanji().getExamples().size()) {
            // Example positions start at 2, so position minus 2 indexes the example list; for
            // example, position 4 binds example 2.
            holder.visibilize();
            KanjiExampleCardViewHolder exampleHolder = (KanjiExampleCardViewHolder) holder;
            KanjiDetailExample kanjiDetailExample = mKanjiDetail.getKanji().getExamples().get(position - 2);
            exampleHolder.setThisCardPosition(position - 2);
            exampleHolder.mExampleText.setSpannableString(kanjiDetailExample.getText());
            exampleHolder.mExampleMeaningText.setText(kanjiDetailExample.getMeaning());
            if(mListener != null) {
                // A new controller is made on each bind and registered on the example text, with
                // this adapter as its callback.
                KanjiExampleController exampleController = new KanjiExampleController(kanjiDetailExample, position - 2, mListener, this);
                exampleController.registerSelfAsListener(exampleHolder.mExampleText);
            }
            mExampleViewHolders.add(exampleHolder);
        } else {
            // The extra trailing position is bound as a hidden card that still takes up layout
            // space.
            holder.invisibilize();
        }
    }

    /**
     * With three examples this returns 6: the main card at 0, the mnemonic at 1, examples at 2 to
     * 4 and a hidden card at 5.
     */
    @Override
    public int getItemCount() {
        // main card, mnemonic card, one card per example, plus one extra
        return mKanjiDetail == null ? 0 : mKanjiDetail.getKanji().getExamples().size() + 2 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return CARD_TYPE_KANJI_MAIN;
        } else if(position == 1) {
            return CARD_TYPE_MNEMONIC;
        } else if (position >= 2 && position < getItemCount()) {
            return CARD_TYPE_EXAMPLES;
        }

        // Positions outside the item count fall back to the main card type.
        return CARD_TYPE_KANJI_MAIN;
    }

    /**
     * Fills size with the screen width and height in pixels: the width is dp width times density,
     * and the height is scaled by the display's aspect ratio. For example, 360 dp at density 3
     * gives a width of 1080, and on a 1080 by 1920 display the height is 1920; adding 0.5 before
     * the cast rounds to the nearest pixel.
     */
    private void getScreenSizePixels(int size[]) {
        // Configuration
        Resources r = mContext.getResources();
        Configuration c = r.getConfiguration();
        DisplayMetrics m = r.getDisplayMetrics();

        double width = (double)c.screenWidthDp * (double)m.density;

        size[0] = (int) (width + 0.5);
        size[1] = (int) ((double)m.heightPixels * width / (double) m.widthPixels + 0.5);

    }

    /**
     * Clears the other examples' highlights only when the highlighted component changes after an
     * earlier one. For example, highlighting 0 first clears nothing, and then highlighting 1
     * clears every holder whose card position is not 1.
     */
    @Override
    public void textHighlighted(int componentPosition) {
        if(componentPosition != mLastClickedTextComponent && mLastClickedTextComponent != -1) {
            for(KanjiExampleCardViewHolder holder : mExampleViewHolders) {
                if(holder.getThisCardPosition() != componentPosition) {
                    holder.mExampleText.removeHighlight();
                }
            }
        }
        mLastClickedTextComponent = componentPosition;
    }

    @Override
    public void removeAllHighlights() {
        for(KanjiExampleCardViewHolder holder : mExampleViewHolders) {
            holder.mExampleText.removeHighlight();
        }
    }

    /**
     * Left swipes ask for the next kanji of the current level and right swipes for the previous
     * one. Nothing is requested when the level has no kanji, no neighbour is returned or there is
     * no listener.
     */
    @Override
    public void swipeDirection(int direction) {
        if(mListener != null) {
            mListener.dismissSnackbar();
        }
        int kanjiLevel = mKanjiDetail.getKanjiLevel();
        int id = mKanjiDetail.getKanjiId();
        int sizeOfKanji = mKanjiDataSingleton.getKyoikuKanjiList(kanjiLevel).size();

        if(sizeOfKanji == 0) return;
        switch(direction) {
            case KanjiDetailTouchListener.LEFT_DIRECTION:
                // Check if there is a next item
                KyoikuKanji nextKanji = mKanjiDataSingleton.getNextOrderedKanji(kanjiLevel, id);
                if(nextKanji != null && mListener != null) {
                    mListener.requestForNewData(nextKanji.getIndex(), nextKanji.getSvgId());
                }
                break;
            case KanjiDetailTouchListener.RIGHT_DIRECTION:
                // Check if there is a previous item
                KyoikuKanji previousKanji = mKanjiDataSingleton.getPreviousOrderedKanji(kanjiLevel, id);
                if(previousKanji != null && mListener != null) {
                    mListener.requestForNewData(previousKanji.getIndex(), previousKanji.getSvgId());
                }
                break;
            default: break;
        }
    }

    /**
     * Implemented by the host screen: requestForNewData receives the chosen kanji's index and SVG
     * id, and dismissSnackbar is called at the start of every swipe.
     */
    public interface KanjiDetailAdapterListener {
        void requestForNewData(int kanjiIndex, String svgString);
        void startSnackbar(String message);
        void dismissSnackbar();
    }

}
