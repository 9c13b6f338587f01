/*
 * SaveStateTracker.Listener singleton that declares no behaviour of its own.
 */
package app.talmevel.state;

import app.bravevel.support.SaveStateTracker;

public final class EmptyCallback implements SaveStateTracker.Listener {

    public static final EmptyCallback INSTANCE = new EmptyCallback();

}
