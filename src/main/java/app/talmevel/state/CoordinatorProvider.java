/*
 * Lets a fragment provide the CoordinatorLayout that snackbars are attached to.
 */
package app.talmevel.state;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public interface CoordinatorProvider {

    public abstract CoordinatorLayout getCoordinatorLayout();

}
