/*
 * STAND-IN, not part of the game: the phone's camera, which MicroEmulator lacks. Manager (beside it)
 * returns it for "capture://video". Its lens sees a scene that it draws from the clock: a sky with a
 * sun that crosses it once a minute, over striped ground that drifts, so no two photos are alike.
 * While started and visible it draws that video straight onto MicroEmulator's display over the
 * canvas given to initDisplayMode (direct video), ten frames a second; getSnapshot encodes the
 * frame of that moment, at the canvas's size, as a PNG.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

final class CameraPlayer implements Player, VideoControl, Runnable {
	private volatile int state = UNREALIZED;
	private volatile boolean visible;
	private Canvas canvas;

	public void realize() {
		if (state == CLOSED) {
			throw new IllegalStateException();
		}
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() {
		prefetch();
		if (state == PREFETCHED) {
			state = STARTED;
			new Thread(this).start();
		}
	}

	public void stop() {
		if (state == CLOSED) {
			throw new IllegalStateException();
		}
		if (state == STARTED) {
			state = PREFETCHED;
		}
	}

	public void deallocate() {
		stop();
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		state = CLOSED;
		MIDletBridge.removeMediaPlayer(this);
	}

	public long setMediaTime(long now) throws MediaException {
		throw new MediaException("a live camera has no media time");
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/x-rgb";
	}

	// The camera never ends, so a loop count changes nothing; it reports no events.
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control getControl(String type) {
		Control video = getControls()[0];
		return "VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type) ? video : null;
	}

	public Control[] getControls() {
		if (state == UNREALIZED || state == CLOSED) {
			throw new IllegalStateException();
		}
		return new Control[] { this };
	}

	public Object initDisplayMode(int mode, Object arg) {
		if (mode != USE_DIRECT_VIDEO) {
			throw new IllegalArgumentException("only direct video");
		}
		canvas = (Canvas) arg;
		return null;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public byte[] getSnapshot(String imageType) throws MediaException {
		if (imageType != null && !imageType.equals("encoding=png")) {
			throw new MediaException("unsupported: " + imageType);
		}
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		BufferedImage photo = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		photo.setRGB(0, 0, w, h, frame(w, h, System.currentTimeMillis()), 0, w);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(photo, "png", png);
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
		return png.toByteArray();
	}

	/** The video feed: while started, draws a frame over the canvas whenever it is on screen. */
	public void run() {
		while (state == STARTED) {
			DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
			MutableImage screen = display.getDisplayImage();
			if (visible && canvas.isShown() && screen != null) {
				int w = canvas.getWidth();
				int h = canvas.getHeight();
				synchronized (screen) {
					screen.getGraphics().drawRGB(frame(w, h, System.currentTimeMillis()), 0, w, 0, 0, w, h, false);
				}
				display.repaint(0, 0, w, h);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * What the lens sees at the given time, as w * h RGB pixels. The lens sits on the phone's long
	 * side, so the scene comes turned by 90 degrees: its top is at the frame's right edge (the game
	 * turns the photo back by 270 degrees).
	 */
	private static int[] frame(int w, int h, long millis) {
		int[] rgb = new int[w * h];
		int horizon = w * 2 / 3;
		int sunX = (int) (millis % 60000 * h / 60000);
		int sunY = horizon / 3;
		int radius = w / 10;
		int drift = (int) (millis / 100 % 16);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// (sx, sy) is the point of the h * w scene that pixel (x, y) shows.
				int sx = y;
				int sy = w - 1 - x;
				int c;
				if ((sx - sunX) * (sx - sunX) + (sy - sunY) * (sy - sunY) < radius * radius) {
					c = 0xffe040;
				} else if (sy < horizon) {
					c = (0x30 + sy * 0x60 / horizon) << 16 | (0x60 + sy * 0x80 / horizon) << 8 | 0xe0;
				} else {
					c = (sx + sy + drift) / 8 % 2 == 0 ? 0x3c8c2c : 0x2a6a1e;
				}
				rgb[y * w + x] = c;
			}
		}
		return rgb;
	}
}
