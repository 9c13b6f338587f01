/*
 * Rebuilds the navigation menu's label group from each emitted label list and keeps the activity's
 * section in step with the selected label. Each label gets a checkable item whose id is its
 * position in the list.
 */
package app.ideas.label;

import android.util.Log;
import android.view.MenuItem;

import com.welbeto.songnote.R;
import com.welbeto.songnote.model.Label;
import com.welbeto.songnote.ui.home.MainActivity;

import io.reactivex.functions.Consumer;
import io.realm.RealmResults;

public final class LabelsObserver implements Consumer<RealmResults<Label>> {
        public final MainActivity activity;
        public LabelsObserver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void accept(RealmResults<Label> labels) {
            activity.labels = labels;
            // Removing the group first stops repeated emissions from stacking duplicate items.
            activity.labelsMenu.removeGroup(R.id.nav_labels);
            int id = 0;
            int i = 0;
            boolean labelWasFound = false;
            String label = "";
            for (Label l : labels) {
                MenuItem menuItem = activity.labelsMenu.add(R.id.nav_labels, i, 1, l.getName());
                menuItem.setIcon(R.drawable.ic_label);
                menuItem.setCheckable(true);
                if (l.getId().equals(activity.selectedLabelId)) {
                    activity.navigationView.setCheckedItem(menuItem.getItemId());
                    activity.setTitle(l.getName());
                    id = menuItem.getItemId();
                    label = l.getName();
                    labelWasFound = true;
                }
                ++i;
            }
            // For example, labels A and B with B selected give items 0 and 1, so it navigates to
            // item 1 titled B. If the selected label is gone and the id is non-empty, it falls
            // back to the ideas section.
            if (labelWasFound) {
                activity.navigateToSection(id, label);
            } else if (!activity.selectedLabelId.isEmpty()) {
                Log.d("MAIN ACTIVITY", "Go back to the ideas");
                activity.navigateToSection(R.id.nav_ideas, activity.getString(R.string.ideas));
            }
            // On the first emission it also navigates to the current section and enables search,
            // so one emission can navigate twice.
            if (!activity.searchEnabled) {
                activity.navigateToSection(activity.currentNavId, "");
                activity.searchEnabled = true;
            }
        }
    }
