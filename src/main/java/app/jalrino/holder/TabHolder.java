package app.jalrino.holder;

import app.jalrino.notation.TabTrack;

public class TabHolder {

	@b.e.f.a0.b_2("j")
	public TabTrack track;
	
	/**
	 * Starts with an empty track so the field is never null after construction.
	 */
	public TabHolder() {
		track = new TabTrack();
	}
}
