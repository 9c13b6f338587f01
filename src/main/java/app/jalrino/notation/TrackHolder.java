/*
 * Gson holder for one TabTrack under the key "q", starting as an empty track.
 */
package app.jalrino.notation;

public class TrackHolder {

	@com.google.gson.annotations.SerializedName("q")
	public TabTrack track;
	
	public TrackHolder() {
		track = new TabTrack();
	}
}
