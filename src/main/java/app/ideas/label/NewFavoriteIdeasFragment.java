/*
 * Ideas list limited to favorite ideas; its add button creates ideas marked as favorite, and
 * everything else comes from the base fragment.
 */
package app.ideas.label;

import android.os.Bundle;
import android.view.View;

import com.welbeto.songnote.model.Idea;

import io.reactivex.Flowable;
import io.realm.RealmResults;

public class NewFavoriteIdeasFragment extends IdeasFragment {
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		addButton.setOnClickListener(new IdeaFavoriteClickListener(this));
	}

	@Override
	public Flowable<RealmResults<Idea>> ideasObservable() {
		return getViewModel().ideaDataModel.getFavoriteIdeas();
	}
}
