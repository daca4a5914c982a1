/*
 * Plain RecyclerView holder that adds nothing to the base class.
 */
package net.evvemex.kyoikukanji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
