package com.calvora;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * The MIDlet refuses, with IllegalAccessException from its constructor, a device that is not the
 * SonyEricsson 240 px profile, and a descriptor whose Vendor, Name and MIDlet-1 do not hash to its
 * constant. Each case boots its own phone, so the two run in separate forks.
 */
public class RefusalTest {

	/** Boots the phone and returns the method of UltraPhoenix that threw IllegalAccessException. */
	static String refusingMethod(String device, String jad) throws Exception {
		final List<Throwable> thrown = new ArrayList<Throwable>();
		Logger.addAppender(new LoggerAppender() {
			public void append(LoggingEvent event) {
				if (event.getThrowable() != null) thrown.add(event.getThrowable());
			}
		});
		Phone.boot(device, jad);
		for (Throwable t : thrown) {
			if (t instanceof IllegalAccessException && t.getStackTrace()[0].getClassName().equals(UltraPhoenix.class.getName())) {
				return t.getStackTrace()[0].getMethodName();
			}
		}
		return null;
	}

	@Test
	public void refusesTheEmulatorsDefaultDevice() throws Exception {
		assertEquals("checkPlatform", refusingMethod(null, null));
	}

	public static class Descriptor {
		@Test
		public void refusesADescriptorThatDoesNotHash() throws Exception {
			File jad = File.createTempFile("game", ".jad");
			jad.deleteOnExit();
			FileWriter out = new FileWriter(jad);
			out.write("MIDlet-Name: Some Game\nMIDlet-Vendor: Somebody\nMIDlet-Version: 1.0\n"
					+ "MIDlet-1: Some Game, /icon.png, com.calvora.UltraPhoenix\n");
			out.close();
			assertEquals("verifyProperties", refusingMethod(Phone.DEVICE, jad.getPath()));
		}
	}
}
