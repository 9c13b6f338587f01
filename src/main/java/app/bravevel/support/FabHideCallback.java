/*
 * When a floating action button finishes hiding, sets it to INVISIBLE, so it keeps its space in
 * the layout.
 */
package app.bravevel.support;

import android.view.View;

import com.welbeto.songnote.utils.ScrollAwareFABBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Makes the button invisible.
 */
public class FabHideCallback extends FloatingActionButton.OnVisibilityChangedListener {

	public FabHideCallback(final ScrollAwareFABBehavior behavior) {
		super();
	}

	@Override
	public void onHidden(FloatingActionButton fab) {
		fab.setVisibility(View.INVISIBLE);
	}

}
