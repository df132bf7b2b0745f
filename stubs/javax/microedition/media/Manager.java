/*
 * STAND-IN, not part of the game: the javax.microedition.media.Manager of a phone with a camera.
 * MicroEmulator 2.0.4's own Manager answers every locator with null, so the phone camera
 * ("capture://video") is missing. This class comes first on the classpath (target/classes) and
 * holds only the members the game calls: a MIDI stream is handed on to MicroEmulator's own MIDI
 * player, and "capture://video" gives CameraPlayer, a stand-in camera.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!"capture://video".equals(locator)) {
			return null;
		}
		Player player = new CameraPlayer();
		MIDletBridge.addMediaPlayer(player);
		return player;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (!type.equals("audio/midi")) {
			return null;
		}
		MidiAudioPlayer player = new MidiAudioPlayer();
		player.open(stream, type);
		MIDletBridge.addMediaPlayer(player);
		return player;
	}
}
