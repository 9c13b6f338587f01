package app.audio.engine;

/**
 * Declares no methods; playback code casts it to Player.PlayerPlaybackListener before use.
 */
public interface PlaybackListener {
}
