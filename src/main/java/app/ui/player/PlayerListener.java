/*
 * Playback events; the listeners and tasks shown here call onNext, onPrevious, onStop and
 * onResume.
 */
package app.ui.player;

public interface PlayerListener {

    void onStart();
    void onStop();
    void onPause();
    void onResume();
    void onReset();
    void onNext();
    void onPrevious();
    void onPositionChange(int position, boolean fromUser);
}
