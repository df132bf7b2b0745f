package com.calvora;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * The MIDlet refuses, with IllegalAccessException from its constructor, a device that is not the
 * SonyEricsson 240 px profile (the descriptor check, which boots a phone of its own, is
 * DescriptorRefusalTest).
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
}
