package com.calvora;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** A descriptor whose Vendor, Name and MIDlet-1 do not hash to the constant is refused. */
public class DescriptorRefusalTest {

	@Test
	public void refusesADescriptorThatDoesNotHash() throws Exception {
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-Name: Some Game\nMIDlet-Vendor: Somebody\nMIDlet-Version: 1.0\n"
				+ "MIDlet-1: Some Game, /icon.png, com.calvora.UltraPhoenix\n");
		out.close();
		assertEquals("verifyProperties", RefusalTest.refusingMethod(Phone.DEVICE, jad.getPath()));
	}
}
