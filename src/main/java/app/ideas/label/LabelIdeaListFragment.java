/*
 * Idea list fragment restricted to one label. It keeps the label name across recreation in the
 * saved state under "item" and gives the base class a Flowable of ideas with that label from the
 * view model's data model. Once the base view is created, the add button gets a label-specific
 * click listener.
 */
package app.ideas.label;

import android.os.Bundle;
import android.view.View;

import com.welbeto.songnote.model.Idea;

import io.reactivex.Flowable;
import io.realm.RealmResults;

public class LabelIdeaListFragment extends IdeasFragment {

    /**
     * Empty until set or restored; this is the value passed to getIdeasByLabel.
     */
    public String labelName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate so the label is already in place if the base class calls
        // ideasObservable during creation; a missing value falls back to the empty string.
        if (savedInstanceState != null) {
            labelName = savedInstanceState.getString("item");
            if (labelName == null) {
                labelName = "";
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("item", labelName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addButton.setOnClickListener(new AddLabelClickListener(this));
    }

    @Override
    public Flowable<RealmResults<Idea>> ideasObservable() {
        return getViewModel().ideaDataModel.getIdeasByLabel(labelName);
    }
}
