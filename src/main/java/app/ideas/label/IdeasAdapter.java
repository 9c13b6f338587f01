/*
 * RecyclerView adapter that shows each idea as a row with its title, a subtitle of what the idea
 * contains, a formatted duration, an instrument icon and a favorite star. Each bind attaches a new
 * star listener, which reports changes through itemListener; the owner sets that field after
 * construction. The ideas field can be replaced and the adapter notified, and a null list shows no
 * rows.
 */
package app.ideas.label;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbeto.songnote.R;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.model.Instrument;

import java.util.List;

public class IdeasAdapter extends RecyclerView.Adapter<IdeasAdapter.IdeaViewHolder> {
	public Context context;
	public List<Idea> ideas;
	/**
	 * May stay null; star clicks then only change the icon.
	 */
	public IdeaChangeListener itemListener;

	public IdeasAdapter(Context context, List<Idea> ideas) {
		this.ideas = ideas;
		this.context = context;
	}

	@Override
	public IdeaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_idea, parent, false);
		return new IdeaViewHolder(v);
	}

	@Override
	public void onBindViewHolder(IdeaViewHolder holder, final int position) {
		final Idea idea = ideas.get(position);

		// The subtitle joins "audio" and "jalrino" with " | ". It is empty when the idea has
		// neither.
		StringBuilder subtitle = new StringBuilder();
		if (idea.hasAudio()) {
			subtitle.append(context.getResources().getString(R.string.idea_view_subtitle_audio));
		}

		if (idea.hasJalrino()) {
			if (subtitle.length() != 0) {
				subtitle.append(" | ");
			}

			subtitle.append(context.getResources().getString(R.string.idea_view_subtitle_jalrino));
		}

		holder.title.setText(idea.getTitle());
		holder.subtitle.setText(subtitle.toString());
		TextView duration = holder.duration;

		// The duration is treated as milliseconds and split into hours, minutes and seconds; for
		// example, 3725000 gives 1 h, 2 min and 5 s.
		int seconds = idea.getDuration() / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds - (hours * 3600)) / 60;
		seconds = seconds - (hours * 3600) - (minutes * 60);

		String durationText = "";

		// Hours appear only when positive, and only then are minutes padded to two digits: 3725000
		// becomes 1:02:05, while 65000 becomes 1:05.
		if (hours > 0) {
			durationText = durationText + String.valueOf(hours) + ":";

			if (minutes < 10) {
				durationText = durationText + "0";
			}
		}

		durationText = durationText + String.valueOf(minutes) + ":";

		if (seconds < 10) {
			durationText = durationText + "0";
		}

		durationText = durationText + String.valueOf(seconds);

		duration.setText(durationText);

		final ImageView starSubView = holder.icon;
		starSubView.setImageResource(Instrument.getImageResource(idea.getInstrument()));
		// A new listener is made per bind, so a recycled holder reports the idea it now shows.
		holder.starButton.setOnClickListener(new IdeaStarClickListener(this, holder, idea));

		// The star is set on every bind because holders are reused and would otherwise keep the
		// previous row's icon.
		final ImageButton starBtn = holder.starButton;
		if (idea.getFavorite()) {
			starBtn.setImageResource(R.drawable.ic_star);
		} else {
			starBtn.setImageResource(R.drawable.ic_star_outline);
		}
	}

	@Override
	public int getItemCount() {
		if (ideas == null) {
			return 0;
		}

		return ideas.size();
	}

	public static class IdeaViewHolder extends RecyclerView.ViewHolder {
		public TextView title;
		public TextView subtitle;
		public TextView duration;
		public ImageButton starButton;
		public ImageView icon;

		public IdeaViewHolder(View itemView) {
			super(itemView);

			title = itemView.findViewById(R.id.tvTitle);
			subtitle = itemView.findViewById(R.id.tvSubtitle);
			duration = itemView.findViewById(R.id.tvDuration);
			starButton = itemView.findViewById(R.id.imageButtonStar);
			icon = itemView.findViewById(R.id.imageViewIdeaIcon);
		}
	}
}
