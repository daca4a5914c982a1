/*
 * RecyclerView adapter for the navigation drawer: one row per level, up to the available_level
 * count read from default SharedPreferences at construction, plus an optional trailing Quiz row.
 * Each holder records whether its row is a level or the quiz and forwards clicks to the listener
 * with its adapter position and item view type. The listener must be set before rows are created,
 * because each holder copies it once in its constructor.
 */
package net.evvemex.kyoikukanji.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.evvemex.kyoikukanji.R;

public class IndexDrawerAdapter extends RecyclerView.Adapter<IndexDrawerAdapter.ViewHolder> {
    public static final int TYPE_LEVEL = 1234;
    public static final int TYPE_QUIZ = 5678;

    /**
     * Count of level rows; -1 when the preference is absent.
     */
    private int mAvailableIndex = -1;//This variable use for show level list.

    private Context mContext;

    private boolean needToShowQuiz = true;

    private IndexDrawerAdapter.ViewHolder.IndexDrawerAdapterItemClickListener mListener;

    public IndexDrawerAdapter(boolean needToShowQuiz, Context context) {
        mContext = context;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        mAvailableIndex = settings.getInt("available_level", -1);
        this.needToShowQuiz = needToShowQuiz;
    }

    @Override
    public IndexDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.left_drawer_list_item, parent, false);
        return new IndexDrawerAdapter.ViewHolder(view, mContext, mListener);
    }

    @Override
    public void onBindViewHolder(IndexDrawerAdapter.ViewHolder holder, int position) {
        // Positions 0 to mAvailableIndex-1 are levels labelled from 1; e.g. with 3 levels,
        // positions 0-2 show Level 1-3 and position 3 shows Quiz.
        if (position < mAvailableIndex) {
            holder.textView.setText("Level " + (position + 1));
            holder.viewType = TYPE_LEVEL;
        } else {
            holder.textView.setText("Quiz");
            holder.viewType = TYPE_QUIZ;
        }
        holder.setEnabled(true);
        holder.textView.setEnabled(true);
        holder.textView.setClickable(true);
        holder.textView.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * E.g. 3 levels give 4 rows with the quiz and 3 without; -1 gives 0 either way.
     */
    @Override
    public int getItemCount() {
        // The quiz adds one row after the last level.
        // No rows when no level is known: available_level is -1 until /now has stored a count.
        return Math.max(0, needToShowQuiz ? mAvailableIndex + 1 : mAvailableIndex);
    }

    @Override
    public int getItemViewType(int position) {
        // Same split as onBindViewHolder, since position + 1 <= count equals position < count.
        return position + 1 <= mAvailableIndex ? TYPE_LEVEL : TYPE_QUIZ;
    }

    public void setIndexDrawerAdapterListener(IndexDrawerAdapter.ViewHolder.IndexDrawerAdapterItemClickListener listener) {
        mListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        IndexDrawerAdapter.ViewHolder.IndexDrawerAdapterItemClickListener mListener;
        int viewType;

        /**
         * Starts false, so clicks are ignored until onBindViewHolder enables the holder.
         */
        boolean enabled = false;

        Context context;

        public ViewHolder(View itemView, Context context, IndexDrawerAdapter.ViewHolder.IndexDrawerAdapterItemClickListener listener) {
            super(itemView);
            this.context = context;
            mListener = listener;

            textView = (TextView) itemView.findViewById(R.id.rowText);

            // Both the row and its text view listen, so a tap on either reaches onClick.
            itemView.setOnClickListener(this);
            this.textView.setOnClickListener(this);
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onClick(View v) {
            if (!enabled) {
                return;
            }

            // getItemViewType reports the adapter's TYPE_LEVEL or TYPE_QUIZ for this position; a
            // null listener here throws NullPointerException.
            mListener.onLeftDrawerClick(this.getAdapterPosition(), this.getItemViewType());
        }

        public interface IndexDrawerAdapterItemClickListener {
            void onLeftDrawerClick(int position, int viewType);
        }
    }
}
