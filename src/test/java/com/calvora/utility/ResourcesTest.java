package com.calvora.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.calvora.Phone;
import com.calvora.UltraPhoenix;
import com.calvora.ui.Lang;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The files the build packs from assets/ and lang/ into the classes, read back through KeyUtils as
 * the game reads them.
 */
public class ResourcesTest {

	static KeyUtils utils;

	@BeforeClass
	public static void start() throws Exception {
		utils = KeyUtils.getInstance(Phone.start());
	}

	/**
	 * Asks for every asset but the first, in reverse order, so the loader also skips a resource;
	 * each comes back as its file, every .png decodes, the font sheets and splash at the size the
	 * code draws from, and an unknown name gives null.
	 */
	@Test
	public void banksGiveBackTheAssets() throws Exception {
		File[] assets = new File("assets").listFiles();
		Arrays.sort(assets);
		String[] names = new String[assets.length];
		for (int i = 1; i < assets.length; i++) {
			names[assets.length - 1 - i] = assets[i].getName();
		}
		names[assets.length - 1] = "missing.png";
		byte[][] data = utils.loadResources(names, false, 0, false, 0, 0, 0);
		for (int i = 1; i < assets.length; i++) {
			String name = assets[i].getName();
			byte[] bytes = data[assets.length - 1 - i];
			assertArrayEquals(name, Files.readAllBytes(assets[i].toPath()), bytes);
			if (name.endsWith(".png")) {
				Image image = Image.createImage(bytes, 0, bytes.length);
				if (name.matches("font\\d\\.png")) {
					int sheet = name.charAt(4) - '0';
					assertEquals(name, Lang.fontSizes[sheet], image.getHeight());
					assertEquals(name, utils.glyphOffset(sheet, Lang.widths[sheet].length), image.getWidth());
				} else if (name.equals("splash.png")) {
					assertEquals(240, image.getWidth());
					assertEquals(52, image.getHeight());
				}
			}
		}
		assertNull(data[assets.length - 1]);
	}

	/**
	 * Every language loads with its checksums accepted (a wrong one would shut the MIDlet down),
	 * holding the lines of its text file; titles keeps the last line of its section.
	 */
	@Test
	public void languagesLoadAsWritten() throws Exception {
		for (int i = 0; i < Lang.languageCodes.length; i++) {
			List<String> expected = new ArrayList<String>();
			for (String line : Files.readAllLines(new File("lang", Lang.languageCodes[i] + ".txt").toPath(), StandardCharsets.UTF_8)) {
				if (line.equals("[menuTexts]")) {
					expected = new ArrayList<String>(expected.subList(expected.size() - 1, expected.size()));
				} else if (!line.isEmpty() && !line.matches("\\[\\w+\\]")) {
					expected.add(line);
				}
			}
			utils.loadLanguage(i);
			List<String> loaded = new ArrayList<String>();
			loaded.add(Lang.titles[i]);
			for (String[] section : new String[][] {Lang.menuTexts[i], Lang.messages[i], Lang.dialogs[i], Lang.helpTexts[i]}) {
				loaded.addAll(Arrays.asList(section));
			}
			assertEquals(Lang.languageCodes[i], expected, loaded);
		}
		assertSame(UltraPhoenix.instance, MIDletBridge.getCurrentMIDlet());
	}
}
