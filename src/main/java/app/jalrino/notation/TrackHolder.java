package app.jalrino.notation;

public class TrackHolder {

	@b.e.f.a0.b_2("q")
	public TabTrack track;
	
	/**
	 * Starts with an empty track so the field is never null after construction.
	 */
	public TrackHolder() {
		track = new TabTrack();
	}
}
