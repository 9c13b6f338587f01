package app.ideas.label;

import android.os.Bundle;
import android.view.View;

import com.welbeto.songnote.model.Idea;

import l.c.m0;

/**
 * Ideas list that shows only favorites. Ideas added from here start as favorites.
 */
public class NewFavoriteIdeasFragment extends IdeasFragment {
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		addButton.setOnClickListener(new IdeaFavoriteClickListener(this));
	}

	@Override
	public l.b.c<m0<Idea>> ideasObservable() {
		return getViewModel().ideaDataModel.getFavoriteIdeas();
	}
}
