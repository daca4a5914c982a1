/*
 * Base holder for all cards that keeps the item view so the adapter can hide or show a card;
 * INVISIBLE keeps the card's layout space.
 */
package net.evvemex.kyoikukanji.adapter.card;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class KyoikuViewHolder extends RecyclerView.ViewHolder {

    private View mView;

    public KyoikuViewHolder(View v) {
        super(v);
        mView = v;
    }

    public void invisibilize() {
        if(mView != null) {
            mView.setVisibility(View.INVISIBLE);
        }
    }

    public void visibilize() {
        if(mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }
}
