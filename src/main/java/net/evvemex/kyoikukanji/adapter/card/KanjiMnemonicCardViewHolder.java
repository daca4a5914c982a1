/*
 * Holder for the mnemonic card, whose content the adapter supplies through a fragment.
 */
package net.evvemex.kyoikukanji.adapter.card;

import android.view.View;
import android.widget.FrameLayout;

public class KanjiMnemonicCardViewHolder extends KyoikuViewHolder {

    public FrameLayout container;

    public KanjiMnemonicCardViewHolder(View itemView) {
        super(itemView);
    }
}
