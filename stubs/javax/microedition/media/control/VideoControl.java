/*
 * STAND-IN, not part of the game: the JSR-135 (MMAPI) VideoControl type, which MicroEmulator 2.0.4
 * lacks and no package on Maven Central serves. Only the members the game calls; the constant has
 * the value JSR-135 gives it. CameraPlayer (beside Manager) implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
