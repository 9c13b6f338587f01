/*
 * Star button handler for one bound idea row: it flips the star icon at once and reports the
 * opposite of the idea's current favorite flag to the adapter's listener.
 */
package app.ideas.label;

import android.view.View;
import android.widget.ImageButton;

import com.welbeto.songnote.R;
import com.welbeto.songnote.model.Idea;

public final class IdeaStarClickListener implements View.OnClickListener {
        public final IdeasAdapter adapter;

        public final IdeasAdapter.IdeaViewHolder holder;

        public final Idea idea;

        public IdeaStarClickListener(IdeasAdapter adapter, IdeasAdapter.IdeaViewHolder holder, Idea idea) {
            this.adapter = adapter;
            this.holder = holder;
            this.idea = idea;
        }

        @Override
        public final void onClick(View v) {
            ImageButton imageButton = holder.starButton;
            // The icon is chosen from the flag before the change, so a non-favorite shows the
            // filled star right away, before anything is stored.
            if (!idea.getFavorite()) {
                imageButton.setImageResource(R.drawable.ic_star);
            } else {
                imageButton.setImageResource(R.drawable.ic_star_outline);
            }
            // With no listener set, only the icon changes and the idea keeps its flag.
            if (adapter.itemListener != null) {
                IdeaChangeListener ideaChangeListener = adapter.itemListener;
                ideaChangeListener.onIdeaChanged(idea, !idea.getFavorite());
            }
        }
    }
