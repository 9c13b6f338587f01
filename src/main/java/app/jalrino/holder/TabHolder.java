/*
 * Gson holder for one TabTrack under the key "j", starting as an empty track.
 */
package app.jalrino.holder;

import app.jalrino.notation.TabTrack;

public class TabHolder {

	@com.google.gson.annotations.SerializedName("j")
	public TabTrack track;
	
	public TabHolder() {
		track = new TabTrack();
	}
}
