package com.calvora;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet by class name in MicroEmulator's headless phone, in this JVM,
 * on the project's device profile with an in-memory record store, and presses its keys.
 */
public final class Phone {

	public static final String DEVICE = "com/calvora/device/device.xml";

	private Phone() {
	}

	/**
	 * Starts com.calvora.UltraPhoenix on the given device profile (null: the emulator's default),
	 * with the descriptor file jad as its properties (null: none).
	 */
	public static void boot(String device, String jad) {
		System.setProperty("java.awt.headless", "true");
		java.util.List<String> args = new java.util.ArrayList<String>();
		if (device != null) java.util.Collections.addAll(args, "--device", device);
		java.util.Collections.addAll(args, "--rms", "memory", "--appclassloader", "system", "com.calvora.UltraPhoenix");
		if (jad != null) java.util.Collections.addAll(args, "--propertiesjad", jad);
		Headless.main(args.toArray(new String[0]));
	}

	/** Starts the game on the project's device profile and waits for its constructor to finish. */
	public static UltraPhoenix start() throws InterruptedException {
		boot(DEVICE, null);
		for (int i = 0; i < 200 && UltraPhoenix.instance == null; i++) Thread.sleep(50);
		return UltraPhoenix.instance;
	}

	/** Presses and releases a key of the phone, as its keypad sends it (codes as in Canvas). */
	public static void press(int keyCode) throws InterruptedException {
		UltraPhoenix.canvas.keyPressed(keyCode);
		Thread.sleep(60);
		UltraPhoenix.canvas.keyReleased(keyCode);
		Thread.sleep(60);
	}

	/** Waits until the condition holds, up to the given milliseconds; returns whether it did. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (condition.call()) return true;
			Thread.sleep(20);
		}
		return condition.call();
	}
}
