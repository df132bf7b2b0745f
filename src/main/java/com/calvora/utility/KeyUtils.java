/*
 * A singleton that works as the game's toolkit. It loads named resources from the packed
 * /resourceN.dat banks and draws text and numbers with bitmap fonts. It also plays one MIDI track
 * and keeps the options, the ranking and up to ten snapshot images in RMS record stores.
 * initialize() must run before any loading, because it builds the tables and reads the resource
 * index that loadResources relies on. Each stored record ends with an 8-byte big-endian checksum
 * from checksumBytes. The loaders recompute it and delete the store when it does not match or the
 * record is short. Many loops stop early once GeometryUtil.earlyExitFlag is nonzero, and
 * formatDate can raise that flag.
 */
package com.calvora.utility;

import com.calvora.UltraPhoenix;
import com.calvora.ui.Lang;
import com.calvora.ui.Settings;
import com.calvora.sprite.Unit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class KeyUtils {
	public final int modeThree = 3;
	public final int modeFour = 4;
	public final int modeZero = 0;
	public final int modeOne = 1;
	public final int modeTwo = 2;
	/**
	 * Raised by tick() and loadLanguage(). drawProgressBar reads it as the loading progress.
	 */
	public int tickCount;
	public boolean musicOn;
	/**
	 * When true, vibrate2 does nothing, whatever vibrationOn says.
	 */
	public static boolean vibrationSuppressed;
	private static KeyUtils instance = null;
	/**
	 * Ten rows of three ints, reset to 17, 14, 24 by initialize. They are the first 120 bytes of
	 * the RANKING record.
	 */
	public int[][] rankingTable;
	/**
	 * Ten rows of five ints. Column 1 holds the SNAPSHOT store number, or -1 when the row has
	 * none. Column 2 holds the stored image's byte length, which loadSnapshotImage needs to size
	 * its read.
	 */
	public int[][] snapshotTable;
	/**
	 * Counts the input refreshes made by loadResources in timed mode. Each loadResources call
	 * resets it to 0.
	 */
	public int refreshCount;
	public String[] rankDateLabels;
	/**
	 * Read as pairs (resource id * 10 + part, byte length). There are two pairs per resource, so
	 * each resource is stored in two parts.
	 */
	private int[] resourceSlots;
	private String[] resourceNames;
	public long[] rankTimestamps;
	/**
	 * Byte size of each bank. Bank k is the file /resource(k+2).dat, and the array length is the
	 * number of banks.
	 */
	private int[] resourceSizes;
	/**
	 * Indexed by resource id. Column 0 is the total byte length; column 1 is the value
	 * loadResources writes into part 0 of a .png.
	 */
	private int[][] resourceTable;
	/**
	 * For each bank, the inclusive range of resource ids it holds.
	 */
	private int[][] resourceRanges;
	/**
	 * One sheet per Lang.charSets entry, indexed the same way. drawNumber always uses sheet 2.
	 */
	public Image[] fontSheets;
	public static boolean vibrationOn = true;
	/**
	 * Set by initialize when Settings.optionItems contains 37. In this mode music plays even with
	 * musicOn false, but only at a nonzero volume, which is applied first.
	 */
	private boolean volumeMode;
	public boolean optionsPending;// true until the options record has been loaded.
	/**
	 * The four saved* fields hold the values last read from the OPTIONS record.
	 * saveOptionsIfChanged compares against them.
	 */
	private boolean savedMusicOn;
	private boolean savedVibrationOn;
	public boolean musicStarted;// = music playback already started.
	public byte languageIndex;
	public byte volumeLevel;// music volume, scaled by 10 for the VolumeControl.
	private int savedVolume;
	private int savedLanguageIndex;
	/**
	 * Copied into the last 12 bytes of each .png buffer when its second part is read. Its length
	 * matches the 12 extra bytes loadResources allocates.
	 */
	private final byte[] pngTrailer = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82,
			66, 96, -126};// PNG IEND chunk.
	/**
	 * 5, so deleteLastSnapshot works on row 5 * 2 - 1 = 9, the last table row.
	 */
	private final int levelCount;
	private final int columnCount = 4;
	/**
	 * 10 rows * 3 ints * 4 bytes + 10 * 5 * 4 + 10 longs * 8 = 120 + 200 + 80 = 400. The record is
	 * 408 bytes once the checksum is added.
	 */
	private final int rankingOffset = 400;// size of the ranking data before its checksum.
	/**
	 * True only after a successful prefetch. midiData is kept so playMusic and resumeMusic can
	 * rebuild the player after releaseMidi.
	 */
	private boolean midiPrepared;
	private Player midiPlayer;
	private byte[] midiData;
	private static final String DAT_SUFFIX = ".dat";

	/**
	 * Creates the singleton on first use. A null argument fails the instanceof test and throws
	 * SecurityException.
	 */
	public static final KeyUtils getInstance(UltraPhoenix ve)
			throws SecurityException {
		if (!(ve instanceof UltraPhoenix)) {
			throw new SecurityException();
		}
		if (instance == null) {
			instance = new KeyUtils();
		}
		return instance;
	}

	/**
	 * Turns a key code into a game action number; codes not listed are returned unchanged in
	 * value. Codes 48-57, 35 and 42 are the MIDP digit, pound and star keys, so '2' (50) gives 1
	 * and '#' (35) gives 12. The codes in the first group always give 0. Every mapped code also
	 * gives 0 while GeometryUtil.earlyExitFlag is nonzero.
	 */
	public static final int mapKey(int code, int value) {
		int flag = GeometryUtil.earlyExitFlag;
		switch (code) {
		case -6:
		case -7:
		case -8:
		case -10:
		case -11:
		case -12:
		case -17:
		case -23:
		case -104:
		case -200:
		case 0:
		case 48:
		case 49:
		case 23:
		case 51:
			value = 0;
			break;
		case 35:
			value = 12;
			if (flag != 0) {
				value = 0;
			}
			break;
		case 50:
			value = 1;
			if (flag != 0) {
				value = 0;
			}
			break;
		case 52:
			value = 2;
			if (flag != 0) {
				value = 0;
			}
			break;
		case 54:
			value = 5;
			if (flag != 0) {
				value = 0;
			}
			break;
		case 56:
			value = 6;
			if (flag != 0) {
				value = 0;
			}
			break;
		case 57:
			value = 10;
			if (flag != 0) {
				value = 0;
			}
			break;
		case 55:
			value = 9;
			if (flag != 0) {
				value = 0;
			}
			break;
		case 53:
			value = 8;
			if (flag != 0) {
				value = 0;
			}
			break;
		case 42:
			value = 11;
			if (flag != 0) {
				value = 0;
			}
			break;
		}
		return value;
	}

	public static final int buttonState(int code) {
		return code;
	}

	/**
	 * Vibrates for 833 ms through Display.vibrate. It only does so when vibration is on, not
	 * suppressed, and the app instance is a MIDlet, and it swallows any exception.
	 */
	public static final void vibrate2() {
		try {
			if (vibrationOn && !vibrationSuppressed
					&& (UltraPhoenix.instance instanceof MIDlet)) {
				Display.getDisplay(UltraPhoenix.instance).vibrate(833);
			}
		} catch (Exception e) {}
	}

	/**
	 * Private, so instances come only from getInstance or the existing singleton. The font sheet
	 * slots are sized here but left empty for the caller to fill.
	 */
	private KeyUtils() {
		levelCount = 5;
		optionsPending = true;
		musicOn = true;
		musicStarted = false;
		languageIndex = -1;
		volumeLevel = 5;
		fontSheets = new Image[Lang.charSets.length];
		refreshCount = 0;
		volumeMode = false;
		midiPrepared = false;
	}

	/**
	 * Calls skip repeatedly, because one skip may pass fewer bytes than asked. The stream must end
	 * exactly len bytes further on, or the next slot would be read out of place.
	 */
	private void skipFully(DataInputStream dataIn, int len) throws IOException {
		long total = 0;
		long skipped;
		do {
			skipped = dataIn.skip(len - total);
			total += skipped;
		} while (skipped != -1 && total < len);
	}

	/**
	 * Unless Settings.checkCode equals 120301, first draws the image rotated by 270 degrees onto a
	 * canvas with width and height swapped. It then shrinks the result to a 106x80 thumbnail.
	 */
	public final Image toThumbnail(Image src) {
		int flag = GeometryUtil.earlyExitFlag;
		if (src == null) {
			return null;
		}
		if (Settings.checkCode != 120301) {
			Image bmp = Image.createImage(src.getHeight(), src.getWidth());
			Graphics gr = bmp.getGraphics();
			gr.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(),
					Sprite.TRANS_ROT270, 0, 0, Graphics.TOP | Graphics.LEFT);
			src = bmp;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int[] data = new int[w * h];
		src.getRGB(data, 0, w, 0, 0, w, h);
		// nearest-neighbour scale down to 106x80
		int[] target = new int[106 * 80];
		for (int i = 0; i < target.length; i++) {
			// Target pixel i sits in column i % 106 and row i / 106. It samples source x = column
			// * w / 106 and source y = row * h / 80. For w = 212, h = 160 and i = 107, that is
			// column 1, row 1, which reads data[2 + 2 * 212].
			target[i] = data[(i % 106) * w / 106 + i / 106
					* h / 80 * w];
			if (flag != 0) {
				break;
			}
		}
		return Image.createRGBImage(target, 106, 80, false);
	}

	/**
	 * Each delete has its own try, so a missing store does not stop the rest from being removed.
	 */
	public final void deleteAllRecords() {
		int flag = GeometryUtil.earlyExitFlag;
		try {
			RecordStore.deleteRecordStore("OPTIONS");
		} catch (Exception ex) {
		}
		try {
			RecordStore.deleteRecordStore("RANKING");
		} catch (Exception ex) {
		}
		int i = 0;
		while (i < 10) {
			try {
				RecordStore.deleteRecordStore(new StringBuffer().append("SNAPSHOT").append(i).toString());
			} catch (Exception ex) {
			}
			i++;
			if (flag != 0) {
				break;
			}
		}
	}

	/**
	 * Draws value with exactly digits digits from font sheet 2, padding with leading zeros and
	 * dropping higher digits. So 12345 with 3 digits shows 345. Digit d is taken from the sheet at
	 * x = d * its own width.
	 */
	public final void drawNumber(Graphics g, int value, int digits, int x, int y) {
		int flag = GeometryUtil.earlyExitFlag;
		if (g == null) {
			return;
		}
		int drawX = 0;
		int divisor = 1;
		int digitIndex = 0;
		// Builds divisor = 10^digits, for example 10000 when digits is 4.
		while (true) {
			if (digitIndex >= digits) {
				digitIndex = 0;
				break;
			}
			divisor *= 10;
			digitIndex++;
			if (flag != 0) {
				break;
			}
		}
		while (digitIndex < digits) {
			// Isolates one decimal digit. For 307 and 4 digits the passes give (307-307)/1000 = 0,
			// (307-7)/100 = 3, (7-7)/10 = 0 and (7-0)/1 = 7, which draws "0307".
			int digitValue = (value % divisor - value % (divisor / 10)) / (divisor / 10);
			g.drawRegion(this.fontSheets[2], digitValue * Lang.widths[2][digitValue], 0, Lang.widths[2][digitValue],
					Lang.fontSizes[2], Sprite.TRANS_NONE, x + drawX, y + Lang.spacings[2],
					Graphics.TOP | Graphics.LEFT);
			drawX += Lang.widths[2][digitValue];
			divisor /= 10;
			digitIndex++;
			if (flag != 0) {
				break;
			}
		}
	}

	/**
	 * Draws text left to right from glyphs chosen by charToIndex. A space advances 5 px, and a
	 * glyph whose sheet image is null is skipped but still advances by its width.
	 */
	public final void drawText(Graphics g, String text, int x, int y) {
		int flag = GeometryUtil.earlyExitFlag;
		if (g != null && text != null && this.fontSheets != null) {
			int drawX = 0;
			int i = 0;
			while (i < text.length()) {
				char ch = text.charAt(i);
				if (flag != 0) {
					break;
				}
				// '~' splits the text into two centred lines
				if (ch == '~') {
					// Both halves are centred on x + totalWidth / 2, where totalWidth counts '~'
					// as 0. With a 40 px prefix and a 20 px suffix, the total is 60, so they start
					// at x + 10 and x + 20, both centred at x + 30. The halves go 6 px above and
					// below y. Only the first '~' splits here; the second half splits again if it
					// holds another.
					int totalWidth = textWidth(text);
					int prefixWidth = textWidth(text.substring(0, i));
					int suffixWidth = textWidth(text.substring(i + 1, text.length()));
					drawText(g, text.substring(0, i), x + totalWidth / 2 - prefixWidth / 2,
							y - 6);
					drawText(g, text.substring(i + 1, text.length()), x + totalWidth / 2 - suffixWidth / 2,
							y + 6);
					return;
				}
				i++;
				if (flag != 0) {
					break;
				}
			}
			i = 0;
			while (i < text.length()) {
				if (text.charAt(i) == ' ') {
					drawX += 5;
				} else {
					int tableIndex = charToIndex(text.charAt(i));
					int sheetIndex = tableIndex / 1000;
					int glyphIndex = tableIndex % 1000;
					if (this.fontSheets[sheetIndex] != null) {
						g.drawRegion(this.fontSheets[sheetIndex],
								glyphOffset(sheetIndex, glyphIndex), 0,
								Lang.widths[sheetIndex][glyphIndex], Lang.fontSizes[sheetIndex],
								Sprite.TRANS_NONE, x + drawX,
								y + Lang.spacings[sheetIndex],
								Graphics.TOP | Graphics.LEFT);
					}
					drawX += Lang.widths[sheetIndex][glyphIndex];
				}
				i++;
				if (flag != 0) {
					break;
				}
			}
		}
	}

	// Returns sheet index * 1000 + glyph index, or 0 if the character is unknown.
	private int charToIndex(char ch) {
		int flag = GeometryUtil.earlyExitFlag;
		int setIndex = 0;
		int charIndex = 0;
		while (setIndex < Lang.charSets.length) {
			charIndex = 0;
			if (flag != 0) {
				break;
			}
			while (charIndex < Lang.charSets[setIndex].length()) {
				if (ch == Lang.charSets[setIndex].charAt(charIndex)) {
					// Sheets are searched in order, so a character that appears on two sheets
					// resolves to the earlier one. For example, the sixth character of set 1 gives
					// 1005. An unknown character yields 0, which is also the first glyph of sheet
					// 0.
					return setIndex * 1000 + charIndex;
				}
				charIndex++;
				if (flag != 0) {
					break;
				}
			}
			setIndex++;
			if (flag != 0) {
				break;
			}
		}
		return 0;
	}

	/**
	 * Always returns a buffer of exactly len bytes. If the resource is shorter, the tail stays
	 * zero. Read errors are swallowed and the partly filled buffer is returned.
	 */
	public final byte[] readResource(String path, int len) {
		DataInputStream ds = null;
		byte[] buffer = null;
		try {
			InputStream is = instance.getClass().getResourceAsStream(path);
			ds = new DataInputStream(is);
			int read = 0;
			int offset = 0;
			buffer = new byte[len];
			do {
				read = ds.read(buffer, offset, buffer.length - offset);
				offset += read;
			} while (read != -1 && offset < buffer.length);
			ds.close();
		} catch (Exception ex) {
		}
		return buffer;
	}

	/**
	 * Treats index as a position in all character sets joined end to end. With set lengths 26 and
	 * 10, index 30 returns set 1's character 4. A negative index, or one past the total, returns
	 * 'A'.
	 */
	public final char glyphAt(int index) {
		int flag = GeometryUtil.earlyExitFlag;
		if (index < 0) {
			return 'A';
		}
		int setIndex = 0;
		while (setIndex < Lang.charSets.length) {
			if (flag != 0) {
				return (char) index;
			}
			if (index >= Lang.charSets[setIndex].length()) {
				index -= Lang.charSets[setIndex].length();
				setIndex++;
				continue;
			}
			return Lang.charSets[setIndex].charAt(index);
		}
		return 'A';
	}

	// Sums the widths of the glyphs before glyphIndex on the sheet.
	public final int glyphOffset(int sheetIndex, int glyphIndex) {
		int flag = GeometryUtil.earlyExitFlag;
		int offset = 0;
		int i = 0;
		while (i < Lang.widths[sheetIndex].length) {
			if (flag != 0) {
				return i;
			}
			if (i >= glyphIndex) {
				break;
			}
			// With widths 5, 6, 7 and glyphIndex 2, the result is 5 + 6 = 11. An index past the
			// end gives the whole sheet's width.
			offset += Lang.widths[sheetIndex][i];
			i++;
			if (flag != 0) {
				break;
			}
		}
		return offset;
	}

	/**
	 * Keeps three running sums across all strings in order, so reordering the strings changes the
	 * result. Each character adds (char + 1) * 2557 to h3, then h2 += h3 and h1 += h2. Positions
	 * that are nonzero multiples of 1999 are skipped.
	 */
	public final long checksumStrings(String[] values) {
		int flag = GeometryUtil.earlyExitFlag;
		boolean broken = false;
		long h3 = 1;
		long h2 = 0;
		long h1 = 0;
		int i = 0;
		int j;
		while (i < values.length) {
			j = 0;
			while (j < values[i].length()) {
				if (flag != 0) {
					break;
				}
				if (j == 0 || j % 1999 != 0) {
					h3 += (values[i].charAt(j) + 1) * 2557;
					h2 += h3;
					h1 += h2;
					if (j > values[i].length() + 3) {
						broken = true;
						break;
					}
				}
				j++;
			}
			if (broken) {
				break;
			}
			if (flag != 0) {
				break;
			}
			i++;
		}
		if (broken) {
			return (h1 % 2096599 << 19) + (h2 % 2096599 << 40) + h3 % 2096599;
		}
		// Packs the sums reduced modulo 2095081: h1 at bit 43, h2 at bit 22 and h3 in the low
		// bits. An empty array gives h3 = 1 and the others 0, so the result is 1.
		return (h2 % 2095081 << 22) + (h1 % 2095081 << 43) + h3 % 2095081;
	}

	/**
	 * Same scheme as checksumStrings over the first length bytes of data: signed bytes, multiplier
	 * 2609, skipping nonzero multiples of 2099. A byte of -1 adds nothing to h3, but it still
	 * carries the sums forward.
	 */
	public final long checksumBytes(byte[] data, int length) {
		int flag = GeometryUtil.earlyExitFlag;
		boolean broken = false;
		long h3 = 1;
		long h2 = 0;
		long h1 = 0;
		int j = 0;
		while (j < length) {
			if (flag != 0) {
				break;
			}
			if (j == 0 || j % 2099 != 0) {
				h3 += (data[j] + 1) * 2609L;
				h2 += h3;
				h1 += h2;
				if (j > length + 7) {
					broken = true;
					break;
				}
			}
			j++;
		}
		if (broken) {
			return (h2 % 2097143 << 43) + (h1 % 2097143 << 20) + h3 % 2097143;
		}
		// Packs the sums modulo 2097229: h1 low, h2 at bit 21, h3 at bit 42. Length 0 leaves h3 =
		// 1, giving 1 << 42. A single 0 byte makes all three 2610.
		return (h1 % 2097229 << 0) + (h2 % 2097229 << 21) + (h3 % 2097229 << 42);
	}

	/**
	 * Returns an array parallel to names. Null or unknown names leave null entries. It streams
	 * only the banks that hold a requested id and skips the parts of resources nobody asked for.
	 * With showProgress, timed mode refreshes the input whenever elapsed time passes
	 * refreshCount * frameMillis, up to framePairs * 2 refreshes; otherwise it calls
	 * tick(delay) per slot.
	 */
	public final byte[][] loadResources(String[] names, boolean showProgress,
			int delay, boolean timed, long startTime, int frameMillis,
			int framePairs) {
		int flag = GeometryUtil.earlyExitFlag;
		if (names == null) {
			return null;
		}
		byte[][] buffer = null;
		// Bank files are numbered from 2, so resourceIndex - 2 is always the index of the open
		// bank.
		int resourceIndex = 2;
		int loadedCount = 0;
		refreshCount = 0;
		DataInputStream dataIn = null;
		System.gc();
		boolean[] selected = new boolean[resourceSizes.length];
		try {
			buffer = new byte[names.length][];
			// slots maps a resource id to its position in names, or -1 if it was not requested.
			int[] slots = new int[resourceNames.length];
			boolean empty = true;
			for (int i = 0; i < resourceNames.length; i++) {
				slots[i] = -1;
				if (flag != 0) {
					break;
				}
			}
			for (int offset = 0; offset < names.length; offset++) {
				if (names[offset] == null) {
					continue;
				}
				// If a name is listed twice, slots keeps the later position, so only that buffer
				// receives data.
				for (int i = 0; i < resourceNames.length; i++) {
					if (resourceNames[i].equals(names[offset])) {
						loadedCount++;
						slots[i] = offset;
						empty = false;
						if (names[offset].endsWith(".png")) {
							// room for the IEND chunk appended after loading
							buffer[offset] = new byte[resourceTable[i][0] + 12];
						} else {
							buffer[offset] = new byte[resourceTable[i][0]];
						}
						for (int j = 0; j < selected.length; j++) {
							if (i >= resourceRanges[j][0] && i <= resourceRanges[j][1]) {
								selected[j] = true;
							}
						}
						break;
					}
				}
			}
			// No requested name is known, so the array of nulls is returned without opening any
			// bank.
			if (empty) {
				return buffer;
			}
			int readCount = 0;
			int size = 0;
			for (int i = resourceIndex - 2; i < selected.length; i++) {
				if (selected[i]) {
					InputStream resIn = instance.getClass().getResourceAsStream(new StringBuffer().append("/resource").append(i + 2).append(DAT_SUFFIX).toString());
					dataIn = new DataInputStream(resIn);
					resourceIndex = i + 2;
					break;
				}
			}
			int bank = 0;
			// each slot is a pair (resource id * 10 + part, byte length)
			for (int j = 0; j < resourceSlots.length; j += 2) {
				// A slot's bank is the first range that contains its id. If none does, bank keeps
				// its previous value.
				int id = resourceSlots[j] / 10;
				int part = resourceSlots[j] % 10;
				int len = resourceSlots[j + 1];
				for (int k = 0; k < selected.length; k++) {
					if (id >= resourceRanges[k][0] && id <= resourceRanges[k][1]) {
						bank = k;
						break;
					}
				}
				// Parts in unselected banks are skipped without adding to size, because those
				// files are not open.
				if (!selected[bank]) {
					continue;
				}
				size += len;
				// Unrequested parts inside an open bank are skipped, so the stream stays aligned
				// with the slot list.
				if (slots[id] == -1) {
					skipFully(dataIn, len);
				} else {
					// Part 0 fills the buffer from the start, and part 1 ends just before the 12
					// trailer bytes of a .png. For a 1000-byte .png split 600/400, the buffer is
					// 1012 bytes: part 0 goes to 0-599 and part 1 to 600-999.
					if (part == 1) {
						if (resourceNames[id].endsWith(".png")) {
							dataIn.readFully(
									buffer[slots[id]],
									buffer[slots[id]].length - len - 12,
									len);
						} else {
							dataIn.readFully(
									buffer[slots[id]],
									buffer[slots[id]].length - len,
									len);
						}
						// Only part 1 is counted, so a resource counts as loaded once its second
						// part is in.
						readCount++;
					} else {
						dataIn.readFully(buffer[slots[id]], 0, len);
					}
					if (resourceNames[id].endsWith(".png")) {
						if (part == 0) {
							// Writes resourceTable[id][1] big-endian into the four bytes starting
							// 8 before the end of the part 0 data.
							buffer[slots[id]][len - 8] = (byte) (resourceTable[id][1] >> 24 & 255);
							buffer[slots[id]][len - 7] = (byte) (resourceTable[id][1] >> 16 & 255);
							buffer[slots[id]][len - 6] = (byte) (resourceTable[id][1] >> 8 & 255);
							buffer[slots[id]][len - 5] = (byte) (resourceTable[id][1] >> 0 & 255);
						} else {
							for (int t = 0; t < pngTrailer.length; t++) {
								buffer[slots[id]][buffer[slots[id]].length
										- 12 + t] = pngTrailer[t];
							}
						}
					}
				}
				if (showProgress) {
					if (timed) {
						if ((int) (System.currentTimeMillis() - startTime) > refreshCount
								* frameMillis
								&& refreshCount < framePairs * 2) {
							refreshCount++;
							UltraPhoenix.input.repaintIfEnabled();
						}
					} else {
						tick(delay);
					}
				}
				// Stops once every requested resource has its part 1. Later banks are then never
				// opened.
				if (readCount == loadedCount) {
					break;
				}
				// Once a bank's bytes are used up, closes it and opens the next selected bank. If
				// none remains, stops.
				if (size >= resourceSizes[resourceIndex - 2]) {
					dataIn.close();
					resourceIndex++;
					size = 0;
					if (resourceIndex >= selected.length + 2) {
						break;
					}
					for (int i = resourceIndex - 2; i < selected.length; i++) {
						if (selected[i]) {
							InputStream rs = instance.getClass().getResourceAsStream(new StringBuffer().append("/resource").append(i + 2).append(DAT_SUFFIX).toString());
							dataIn = new DataInputStream(rs);
							resourceIndex = i + 2;
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
		} finally {
			try {
				if (dataIn != null) {
					dataIn.close();
				}
			} catch (Exception ex) {
			}
		}
		// Pads timed mode with frames until framePairs * 2 refreshes have been made in
		// total.
		if (timed) {
			int count = refreshCount;
			while (count < framePairs * 2) {
				long begin = System.currentTimeMillis();
				refreshCount++;
				UltraPhoenix.input.repaintIfEnabled();
				long elapsed = System.currentTimeMillis() - begin;
				UltraPhoenix.input.waitUntil(frameMillis, elapsed);
				count++;
				if (flag != 0) {
					break;
				}
			}
		}
		return buffer;
	}

	/**
	 * Sums glyph widths the same way drawText advances: 5 for a space, 0 for '~', and glyph 0 of
	 * sheet 0 for an unknown character. While the early-exit flag is set, it returns the first
	 * character's code instead.
	 */
	public final int textWidth(String text) {
		int flag = GeometryUtil.earlyExitFlag;
		if (text == null) {
			return 0;
		}
		int width = 0;
		int i = 0;
		while (i < text.length()) {
			char ch = text.charAt(i);
			if (flag != 0) {
				return ch;
			}
			if (ch == ' ') {
				width += 5;
			} else if (ch == '~') {
				width += 0;
			} else {
				int tableIndex = charToIndex(ch);
				width += Lang.widths[tableIndex / 1000][tableIndex % 1000];
			}
			i++;
			if (flag != 0) {
				break;
			}
		}
		return width;
	}

	/**
	 * Returns null if the bytes do not decode as an image.
	 */
	public final Image createImageFromBytes(byte[] data) {
		if (data == null) {
			return null;
		}
		Image img = null;
		try {
			if (data != null) {
				img = Image.createImage(data, 0, data.length);
				data = null;
			}
		} catch (Exception e1) {
		}
		return img;
	}

	/**
	 * Loads a single named resource through the packed banks, ticking after every slot read, and
	 * decodes it. A null, empty or unknown name gives null.
	 */
	public final Image loadImageResource(String path) {
		Image img = null;
		try {
			if (path == null) {
				return null;
			}
			if (path.length() == 0) {
				return null;
			}
			byte[][] data = loadResources(new String[] { path }, true, 1, false,
					0, 0, 0);
			if (data[0] != null) {
				img = Image.createImage(data[0], 0, data[0].length);
				data[0] = null;
				data = null;
			}
		} catch (Exception e1) {
		}
		return img;
	}

	/**
	 * Loads directly from a JAR path and returns null on failure.
	 */
	public final Image loadImage(String path) {
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (Exception ex) {
		}
		return img;
	}

	/**
	 * Reads /<languageCodes[langIndex]>.lang.dat. It holds sections, each a short count, that many
	 * UTF strings, then a long checksumStrings value. A mismatch or malformed UTF calls
	 * UltraPhoenix.shutdown. With hasExtended false, the sections are titles, menu texts,
	 * messages, dialogs and help texts, in that order.
	 */
	public final void loadLanguage(int langIndex) {
		int flag = GeometryUtil.earlyExitFlag;
		DataInputStream ds = null;
		InputStream is = null;
		boolean hasExtended = false;
		try {
			is = instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(Lang.languageCodes[langIndex]).append(".lang.dat").toString());
			ds = new DataInputStream(is);
			String[] checkStrings = new String[ds.readShort()];
			int i = 0;
			while (i < checkStrings.length) {
				// Every string of the first section overwrites the same titles entry, so it ends
				// up holding the last one. All of them still go into the checksum.
				Lang.titles[langIndex] = ds.readUTF();
				checkStrings[i] = Lang.titles[langIndex];
				i++;
				if (flag != 0) {
					break;
				}
			}
			long checksum = instance.checksumStrings(checkStrings);
			if (checksum != ds.readLong()) {
				UltraPhoenix.shutdown();
			}
			Lang.menuTexts[langIndex] = new String[ds.readShort()];
			i = 0;
			while (i < Lang.menuTexts[langIndex].length) {
				Lang.menuTexts[langIndex][i] = ds.readUTF();
				i++;
				if (flag != 0) {
					break;
				}
			}
			checksum = instance.checksumStrings(Lang.menuTexts[langIndex]);
			if (checksum != ds.readLong()) {
				UltraPhoenix.shutdown();
			}
			if (hasExtended) {
				int count = ds.readShort();
				i = 0;
				while (i < count) {
					ds.readUTF();
					i++;
					if (flag != 0) {
						break;
					}
				}
				checksum = ds.readLong();
			} else {
				Lang.messages[langIndex] = new String[ds.readShort()];
				i = 0;
				while (i < Lang.messages[langIndex].length) {
					Lang.messages[langIndex][i] = ds.readUTF();
					i++;
					if (flag != 0) {
						break;
					}
				}
				checksum = instance.checksumStrings(Lang.messages[langIndex]);
				if (checksum != ds.readLong()) {
					UltraPhoenix.shutdown();
				}
			}
			Lang.dialogs[langIndex] = new String[ds.readShort()];
			i = 0;
			while (i < Lang.dialogs[langIndex].length) {
				Lang.dialogs[langIndex][i] = ds.readUTF();
				i++;
				if (flag != 0) {
					break;
				}
			}
			checksum = instance.checksumStrings(Lang.dialogs[langIndex]);
			if (checksum != ds.readLong()) {
				UltraPhoenix.shutdown();
			}
			Lang.helpTexts[langIndex] = new String[ds.readShort()];
			i = 0;
			while (i < Lang.helpTexts[langIndex].length) {
				Lang.helpTexts[langIndex][i] = ds.readUTF();
				i++;
				if (flag != 0) {
					break;
				}
			}
			checksum = instance.checksumStrings(Lang.helpTexts[langIndex]);
			if (checksum != ds.readLong()) {
				UltraPhoenix.shutdown();
			}
			if (hasExtended) {
				Lang.messages[langIndex] = new String[ds.readShort()];
				i = 0;
				while (i < Lang.messages[langIndex].length) {
					Lang.messages[langIndex][i] = ds.readUTF();
					i++;
					if (flag != 0) {
						break;
					}
				}
				checksum = instance.checksumStrings(Lang.messages[langIndex]);
				if (checksum != ds.readLong()) {
					UltraPhoenix.shutdown();
				}
			}
		} catch (UTFDataFormatException e1) {
			UltraPhoenix.shutdown();
		} catch (Exception ex) {
		} finally {
			try {
				if (ds != null) {
					ds.close();
				}
			} catch (Exception ex) {
			}
		}
		// Advances the shared tick count, so drawProgressBar moves on after each language.
		tickCount++;
	}

	/**
	 * The OPTIONS record 1 is 12 bytes: music flag, vibration flag, volume, languageIndex, then the
	 * checksum of those four bytes. If it is missing, short or fails the checksum, the store is
	 * deleted, the defaults stay, and optionsPending stays true.
	 */
	public final void loadOptions() {
		int flag = GeometryUtil.earlyExitFlag;
		int total = 0;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("OPTIONS", false);
			byte[] record = new byte[12];
			total = 0;
			int r = 0;
			int retry = 0;
			do {
				r = rs.getRecord(1, record, 0);
				total += r;
				retry++;
			} while (r != -1 && total < record.length && retry <= record.length);
			if (total != record.length) {
				throw new RecordStoreException();
			}
			byte[] checkBytes = new byte[8];
			for (int i = 0; i < checkBytes.length; i++) {
				checkBytes[i] = record[4 + i];
				if (flag != 0) {
					break;
				}
			}
			if (bytesToLong(checkBytes) != checksumBytes(record, 4)) {
				throw new IOException();
			}
			musicOn = record[0] != 0;
			vibrationOn = record[1] != 0;
			volumeLevel = record[2];
			languageIndex = record[3];
			// Copies the loaded values so saveOptionsIfChanged writes only after one of them
			// changes.
			savedMusicOn = musicOn;
			savedVibrationOn = vibrationOn;
			savedVolume = volumeLevel;
			savedLanguageIndex = languageIndex;
			optionsPending = false;
		} catch (Exception ex) {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e1) {
			}
			try {
				RecordStore.deleteRecordStore("OPTIONS");
			} catch (Exception e1) {
			}
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ex) {
			}
		}
	}

	public final void loadRanking() {
		int flag = GeometryUtil.earlyExitFlag;
		int total = 0;
		RecordStore rs = null;
		ByteArrayInputStream input = null;
		DataInputStream dataIn = null;
		try {
			// 400 bytes of tables plus the 8-byte checksum. dataIn wraps this same array, so it
			// sees the bytes that getRecord copies in.
			byte[] record = new byte[408];
			rs = RecordStore.openRecordStore("RANKING", false);
			input = new ByteArrayInputStream(record);
			dataIn = new DataInputStream(input);
			total = 0;
			int r = 0;
			int retry = 0;
			do {
				r = rs.getRecord(1, record, 0);
				total += r;
				retry++;
			} while (r != -1 && total < record.length && retry <= record.length);
			if (total != record.length) {
				throw new RecordStoreException();
			}
			byte[] cksumBytes = new byte[8];
			for (int i = 0; i < cksumBytes.length; i++) {
				cksumBytes[i] = record[400 + i];
				if (flag != 0) {
					break;
				}
			}
			// The checksum is checked before any parsing, so a bad record leaves the tables in
			// memory untouched.
			if (bytesToLong(cksumBytes) != checksumBytes(record, 400)) {
				throw new IOException();
			}
			// The fields are read back in the exact order appendRanking writes them: ranking rows,
			// snapshot rows, then timestamps.
			int i = 0;
			int c = 0;
			do {
				if (flag != 0) {
					break;
				}
				c = 0;
				do {
					if (flag != 0) {
						break;
					}
					rankingTable[i][c] = dataIn.readInt();
					c++;
				} while (c < 3);
				i++;
			} while (i < 10);
			i = 0;
			do {
				if (flag != 0) {
					break;
				}
				c = 0;
				do {
					if (flag != 0) {
						break;
					}
					snapshotTable[i][c] = dataIn.readInt();
					c++;
				} while (c < snapshotTable[i].length);
				i++;
			} while (i < 10);
			for (int k = 0; k < 10; k++) {
				rankTimestamps[k] = dataIn.readLong();
				rankDateLabels[k] = formatDate(rankTimestamps[k]);
				if (flag != 0) {
					break;
				}
			}
		} catch (Exception ex) {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e1) {
			}
			try {
				RecordStore.deleteRecordStore("RANKING");
			} catch (Exception e1) {
			}
		} finally {
			try {
				if (dataIn != null) {
					dataIn.close();
				}
				if (input != null) {
					input.close();
				}
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Closes and drops the player but keeps midiData, so the next playMusic or resumeMusic
	 * prepares it again.
	 */
	public final void releaseMidi() {
		musicStarted = false;
		try {
			if (midiPlayer != null) {
				midiPlayer.close();
				midiPlayer = null;
			}
			midiPrepared = false;
		} catch (Exception e1) {
		}
	}

	/**
	 * Stores the bytes even while a game is active, so a later play can prepare them. Any existing
	 * player is released before a new one is created. On failure, midiPrepared stays false.
	 */
	public final void prepareMidi(byte[] midiBytes, int loopCount) {
		midiData = midiBytes;
		if (midiBytes == null || UltraPhoenix.paused) {
			return;
		}
		try {
			if (midiPlayer != null) {
				releaseMidi();
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(midiBytes);
			midiPlayer = Manager.createPlayer(bais, "audio/midi");
			midiPlayer.prefetch();
			midiPrepared = true;
		} catch (Exception e1) {
		}
	}

	/**
	 * Does nothing while UltraPhoenix.paused is set. If the player could not be created, the
	 * first call on it throws, and musicStarted stays false.
	 */
	public final void playMusic(int loopCount) {
		if (UltraPhoenix.paused) {
			return;
		}
		if (!midiPrepared && midiData != null) {
			prepareMidi(midiData, loopCount);
		}
		try {
			if (!musicOn && !volumeMode) {
				return;
			}
			midiPlayer.setLoopCount(loopCount);
			if (volumeMode) {
				if (volumeLevel != 0) {
					VolumeControl vol = (VolumeControl) midiPlayer.getControl("VolumeControl");
					if (vol != null) {
						// The volume is scaled by 10, so level 5 becomes 50. At level 0 nothing
						// starts, yet musicStarted is still set to true.
						vol.setLevel(volumeLevel * 10);
					}
					if (midiPlayer != null) {
						midiPlayer.start();
					}
				}
			} else if (midiPlayer != null) {
				midiPlayer.start();
			}
			musicStarted = true;
		} catch (Exception e1) {
		}
	}

	/**
	 * If music has never started, this defers to playMusic. Otherwise it restarts the existing
	 * player without setting the loop count again.
	 */
	public final void resumeMusic(int loopCount) {
		if (!midiPrepared && midiData != null) {
			prepareMidi(midiData, loopCount);
		}
		if (!musicStarted) {
			playMusic(loopCount);
			return;
		}
		try {
			if (!musicOn && !volumeMode) {
				return;
			}
			if (volumeMode) {
				if (volumeLevel == 0) {
					return;
				}
				VolumeControl vol = (VolumeControl) midiPlayer.getControl("VolumeControl");
				if (vol != null) {
					vol.setLevel(volumeLevel * 10);
				}
				if (midiPlayer != null) {
					midiPlayer.start();
				}
				return;
			}
			if (midiPlayer != null) {
				midiPlayer.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stops the player but keeps it, so resumeMusic can start it again.
	 */
	public final void stopMusic() {
		try {
			if (midiPlayer != null) {
				midiPlayer.stop();
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Refreshes the input on every mod-th tick, counted on the shared tickCount. With mod 3, that
	 * is calls 3, 6, 9 and so on. mod 0 only counts, which also avoids a division by zero.
	 */
	public final void tick(int mod) {
		tickCount++;
		if (mod == 0 || UltraPhoenix.input == null) {
			return;
		}
		if (tickCount % mod == 0) {
			UltraPhoenix.input.repaintIfEnabled();
		}
	}

	/**
	 * Only writes when one of the four values differs from what was loaded. An existing store gets
	 * record 1 overwritten; otherwise a new store gets a first record.
	 */
	public final void saveOptionsIfChanged() {
		if (savedMusicOn == musicOn && savedVibrationOn == vibrationOn
				&& savedVolume == volumeLevel
				&& savedLanguageIndex == languageIndex) {
			return;
		}
		RecordStore rs = null;
		boolean exists = false;
		try {
			rs = RecordStore.openRecordStore("OPTIONS", false);
			exists = true;
		} catch (Exception e) {
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e1) {
			}
		}
		if (exists) {
			writeOptionsRecord();
		} else {
			writeOptions();
		}
	}

	/**
	 * Writes every call. It overwrites when the RANKING store can be opened, and otherwise creates
	 * it with a new record.
	 */
	public final void saveRanking() {
		RecordStore rs = null;
		boolean exists = false;
		try {
			rs = RecordStore.openRecordStore("RANKING", false);
			exists = true;
		} catch (Exception e) {
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e1) {
			}
		}
		if (exists) {
			overwriteRanking();
		} else {
			appendRanking();
		}
	}

	/**
	 * Big-endian: {1, 2} gives 258. Fed the 8 bytes from longToBytes, it returns the original
	 * long.
	 */
	public long bytesToLong(byte[] bytes) {
		int flag = GeometryUtil.earlyExitFlag;
		long value = 0;
		for (int i = 0; i < bytes.length; i++) {
			long merged = value | bytes[i] & 0xff;
			if (flag != 0) {
				return merged;
			}
			value = merged;
			if (i != bytes.length - 1) {
				value = value << 8;
			}
			if (flag != 0) {
				break;
			}
		}
		return value;
	}

	public byte[] longToBytes(long value) {
		int flag = GeometryUtil.earlyExitFlag;
		byte[] bytes = new byte[8];
		int i = 0;
		while (i < bytes.length) {
			// Byte 0 holds the highest 8 bits. For example, 258 gives bytes 6 = 1 and 7 = 2.
			bytes[i] = (byte) ((value >> 8 * (7 - i)) & 0xFF);
			i++;
			if (flag != 0) {
				break;
			}
		}
		return bytes;
	}

	/**
	 * Overwrites record 1. Any failure, such as the store having no record 1, deletes the store
	 * and rebuilds it with writeOptions.
	 */
	private void writeOptionsRecord() {
		int flag = GeometryUtil.earlyExitFlag;
		boolean retry = false;
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore("OPTIONS", true);
			byte[] record = new byte[12];
			record[0] = musicOn ? (byte) 1 : 0;
			record[1] = vibrationOn ? (byte) 1 : 0;
			record[2] = volumeLevel;
			record[3] = languageIndex;
			byte[] checkBytes = longToBytes(checksumBytes(record, 4));
			for (int i = 0; i < checkBytes.length; i++) {
				record[4 + i] = checkBytes[i];
				if (flag != 0) {
					break;
				}
			}
			rs.setRecord(1, record, 0, record.length);
		} catch (Exception ex) {
			retry = true;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e1) {
			}
		}
		if (retry) {
			try {
				RecordStore.deleteRecordStore("OPTIONS");
			} catch (Exception e1) {
			}
			writeOptions();
		}
	}

	/**
	 * Writes the same 408-byte layout that loadRanking reads. In a freshly created store,
	 * addRecord gives it record id 1, which is the id loadRanking reads.
	 */
	private void appendRanking() {
		int flag = GeometryUtil.earlyExitFlag;
		RecordStore rs = null;
		ByteArrayOutputStream byteOut = null;
		DataOutputStream dataOut = null;
		try {
			rs = RecordStore.openRecordStore("RANKING", true);
			byteOut = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteOut);
			int i = 0;
			int c = 0;
			do {
				if (flag != 0) {
					break;
				}
				c = 0;
				do {
					if (flag != 0) {
						break;
					}
					dataOut.writeInt(rankingTable[i][c]);
					c++;
				} while (c < 3);
				i++;
			} while (i < 10);
			i = 0;
			do {
				if (flag != 0) {
					break;
				}
				c = 0;
				do {
					if (flag != 0) {
						break;
					}
					dataOut.writeInt(snapshotTable[i][c]);
					c++;
				} while (c < snapshotTable[i].length);
				i++;
			} while (i < 10);
			for (int k = 0; k < 10; k++) {
				dataOut.writeLong(rankTimestamps[k]);
				if (flag != 0) {
					break;
				}
			}
			// The payload is taken as bytes before the checksum is written, so the checksum covers
			// exactly the first 400 bytes.
			dataOut.writeLong(checksumBytes(byteOut.toByteArray(), rankingOffset));
			byte[] data = byteOut.toByteArray();
			rs.addRecord(data, 0, data.length);
		} catch (Exception ex) {
		} finally {
			try {
				if (dataOut != null) {
					dataOut.close();
				}
				if (byteOut != null) {
					byteOut.close();
				}
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ex) {
			}
		}
	}

	public void deleteLastSnapshot() {
		if (!Settings.enabled) {
			return;
		}
		try {
			// Deletes the last row's snapshot store and marks the row empty. The ranking record is
			// not rewritten here.
			if (instance.snapshotTable[levelCount *2-1][1] != -1) {
				RecordStore.deleteRecordStore(new StringBuffer().append("SNAPSHOT").append(instance.snapshotTable[levelCount *2-1][1]).toString());
				instance.snapshotTable[levelCount *2-1][1] = -1;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Same layout as appendRanking, written over record 1. On failure, the store is deleted and
	 * re-created through appendRanking.
	 */
	private void overwriteRanking() {
		int flag = GeometryUtil.earlyExitFlag;
		RecordStore rs = null;
		ByteArrayOutputStream byteOut = null;
		DataOutputStream dataOut = null;
		boolean retry = false;
		try {
			rs = RecordStore.openRecordStore("RANKING", true);
			byteOut = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteOut);
			int i = 0;
			int c = 0;
			do {
				if (flag != 0) {
					break;
				}
				c = 0;
				do {
					if (flag != 0) {
						break;
					}
					dataOut.writeInt(rankingTable[i][c]);
					c++;
				} while (c < 3);
				i++;
			} while (i < 10);
			i = 0;
			do {
				if (flag != 0) {
					break;
				}
				c = 0;
				do {
					if (flag != 0) {
						break;
					}
					dataOut.writeInt(snapshotTable[i][c]);
					c++;
				} while (c < snapshotTable[i].length);
				i++;
			} while (i < 10);
			for (int k = 0; k < 10; k++) {
				dataOut.writeLong(rankTimestamps[k]);
				if (flag != 0) {
					break;
				}
			}
			dataOut.writeLong(checksumBytes(byteOut.toByteArray(), rankingOffset));
			byte[] data = byteOut.toByteArray();
			rs.setRecord(1, data, 0, data.length);
		} catch (Exception ex) {
			retry = true;
		} finally {
			try {
				if (dataOut != null) {
					dataOut.close();
				}
				if (byteOut != null) {
					byteOut.close();
				}
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ex) {
			}
		}
		if (retry) {
			try {
				RecordStore.deleteRecordStore("RANKING");
			} catch (Exception e1) {
			}
			appendRanking();
		}
	}

	/**
	 * Picks the lowest store number 0-9 that no other table row references. With rows using 0 and
	 * 2, that gives 1. The row is updated before writing, and the ranking record is not saved
	 * here. The store is emptied first, so the data, with its checksum appended, is record 1.
	 */
	public void saveSnapshot(byte[] data, int levelIndex) {
		int flag = GeometryUtil.earlyExitFlag;
		if (!Settings.enabled) {
			return;
		}
		// free record store numbers; a used one is marked -1
		int[] queue = new int[10];
		for (int i = 0; i < queue.length; i++) {
			queue[i] = i;
			if (flag != 0) {
				break;
			}
		}
		int j = 0;
		int i = 0;
		while (i < snapshotTable.length) {
			if (snapshotTable[i][1] != -1 && i != levelIndex) {
				queue[snapshotTable[i][1]] = -1;
			}
			i++;
			if (flag != 0) {
				break;
			}
		}
		i = 0;
		while (i < queue.length) {
			if (queue[i] != -1) {
				j = queue[i];
				break;
			}
			i++;
			if (flag != 0) {
				break;
			}
		}
		snapshotTable[levelIndex][1] = j;
		snapshotTable[levelIndex][2] = data.length;
		RecordStore rs = null;
		byte[] cksumBytes = longToBytes(checksumBytes(data, data.length));
		byte[] combined = new byte[data.length + 8];
		for (i = 0; i < data.length; i++) {
			combined[i] = data[i];
			if (flag != 0) {
				break;
			}
		}
		for (i = 0; i < cksumBytes.length; i++) {
			combined[data.length + i] = cksumBytes[i];
			if (flag != 0) {
				return;
			}
		}
		try {
			RecordStore.deleteRecordStore(new StringBuffer().append("SNAPSHOT").append(j).toString());
		} catch (Exception ex) {
		}
		try {
			rs = RecordStore.openRecordStore(new StringBuffer().append("SNAPSHOT").append(j).toString(), true);
			rs.addRecord(combined, 0, combined.length);
		} catch (Exception ex) {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e1) {
			}
			try {
				RecordStore.deleteRecordStore(new StringBuffer().append("SNAPSHOT").append(j).toString());
			} catch (Exception e1) {
			}
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e1) {
			}
		}
	}

	public String formatDate(long millis) {
		int flag = GeometryUtil.earlyExitFlag;
		StringBuffer sb = new StringBuffer();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(millis));
		// MONTH is zero-based. The result is yyyy/MM/dd, for example 2010/03/07.
		sb.append(cal.get(Calendar.YEAR)).append("/");
		int month = cal.get(Calendar.MONTH) + 1;
		if (month < 10) {
			sb.append(0).append(month).append("/");
			if (flag != 0) {
				sb.append(month).append("/");
			}
		} else {
			sb.append(month).append("/");
		}
		if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
			sb.append(0).append(cal.get(Calendar.DAY_OF_MONTH));
			if (flag != 0) {
				sb.append(cal.get(Calendar.DAY_OF_MONTH));
			}
		} else {
			sb.append(cal.get(Calendar.DAY_OF_MONTH));
		}
		String result = sb.toString();
		// While Unit.countingEnabled is set, each call raises GeometryUtil.earlyExitFlag. From
		// then on, the loops in this class that check it stop early.
		if (Unit.countingEnabled) {
			flag++;
			GeometryUtil.earlyExitFlag = flag;
		}
		return result;
	}

	/**
	 * Must run before loading. It resets the defaults and all ten table rows, stamps every row
	 * with the current time, decides volumeMode, and reads the resource index.
	 */
	public void initialize() {
		int flag = GeometryUtil.earlyExitFlag;
		instance = this;
		int i = 0;
		optionsPending = true;
		musicOn = true;
		vibrationOn = true;
		savedMusicOn = false;
		savedVibrationOn = false;
		savedVolume = 0;
		savedLanguageIndex = 0;
		rankingTable = new int[10][3];
		snapshotTable = new int[10][5];
		rankTimestamps = new long[10];
		rankDateLabels = new String[10];
		do {
			if (flag != 0) {
				break;
			}
			rankingTable[i][0] = 17;
			rankingTable[i][1] = 14;
			rankingTable[i][2] = 24;
			snapshotTable[i][0] = 0;
			snapshotTable[i][1] = -1;
			snapshotTable[i][2] = 0;
			snapshotTable[i][3] = 0;
			snapshotTable[i][4] = 0;
			rankTimestamps[i] = System.currentTimeMillis();
			rankDateLabels[i] = formatDate(rankTimestamps[i]);
			i++;
			if (flag != 0) {
				break;
			}
		} while (i < 10);
		i = 0;
		while (i < Settings.optionItems.length) {
			if (Settings.optionItems[i] == 37) {
				volumeMode = true;
			}
			i++;
			if (flag != 0) {
				break;
			}
		}
		loadResourceIndex();
	}

	public void drawProgressBar(Graphics g, int maxPercent) {
		int tick = tickCount;
		// The full bar is reached at maxPercent - maxPercent / 15 ticks, for example 28 when
		// maxPercent is 30. A result of 0 returns early, before the division below.
		int rateWidth = maxPercent - maxPercent / 15;
		if (rateWidth == 0) {
			return;
		}
		if (tick > rateWidth) {
			tick = rateWidth;
		}
		g.setColor(159, 36, 36);
		g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
		g.setColor(118, 0, 0);
		g.fillRect(0, Settings.screenHeight / 2 - 8, Settings.screenWidth, 16);
		// The parameter is reused as the bar width. On a 176 px screen that is 95, so at the full
		// 28 ticks the fill is 28 * 95 / 28 - 2 = 93, the whole inner width.
		maxPercent = Settings.screenWidth * 95 / 176;
		g.setColor(255, 255, 255);
		g.drawRect(Settings.screenWidth / 2 - maxPercent / 2, Settings.screenHeight / 2 - 4, maxPercent - 1, 7);
		g.setColor(0, 0, 0);
		g.fillRect(Settings.screenWidth / 2 - maxPercent / 2 + 1, Settings.screenHeight / 2 - 4 + 1, maxPercent - 2, 6);
		g.setColor(10, 255, 122);
		g.fillRect(Settings.screenWidth / 2 - maxPercent / 2 + 1, Settings.screenHeight / 2 - 4 + 1, tick * maxPercent / rateWidth - 2, 6);
	}

	/**
	 * recordId must be 0-9, and bufferSize must equal the stored length. The record must be
	 * exactly bufferSize + 8 bytes and pass its checksum. If not, the store is deleted and null
	 * returned; if so, the image is decoded and thumbnailed.
	 */
	public Image loadSnapshotImage(int recordId, int bufferSize) {
		int flag = GeometryUtil.earlyExitFlag;
		if (!Settings.enabled) {
			return null;
		}
		if (recordId >= 0) {
			if (recordId >= 10) {
				return null;
			}
			RecordStore rs = null;
			try {
				int total = 0;
				int len = 0;
				int i = 0;
				byte[] data = new byte[bufferSize + 8];
				rs = RecordStore.openRecordStore(new StringBuffer().append("SNAPSHOT").append(recordId).toString(), false);
				do {
					len = rs.getRecord(1, data, 0);
					total += len;
					i++;
				} while (len != -1 && total < data.length && i <= data.length);
				if (total != data.length) {
					throw new RecordStoreException();
				}
				byte[] checksum = new byte[8];
				for (int k = 0; k < checksum.length; k++) {
					checksum[k] = data[bufferSize + k];
					if (flag != 0) {
						break;
					}
				}
				if (bytesToLong(checksum) != checksumBytes(data, bufferSize)) {
					throw new IOException();
				}
				Image img = Image.createImage(data, 0, data.length - 8);
				return toThumbnail(img);
			} catch (Exception ex) {
				try {
					if (rs != null) {
						rs.closeRecordStore();
					}
				} catch (Exception e1) {
				}
				try {
					RecordStore.deleteRecordStore(new StringBuffer().append("SNAPSHOT").append(recordId).toString());
				} catch (Exception e1) {
				}
			} finally {
				try {
					if (rs != null) {
						rs.closeRecordStore();
					}
				} catch (Exception e1) {
				}
			}
		}
		return null;
	}

	/**
	 * Expects snapshots to have at least ten slots. Rows whose image fails to load are cleared,
	 * and the ranking is then rewritten so the table matches the stores. Each row ticks once,
	 * which refreshes the input.
	 */
	public void restoreSnapshots(Image[] snapshots) {
		int flag = GeometryUtil.earlyExitFlag;
		if (!Settings.enabled || snapshots == null) {
			return;
		}
		boolean removed = false;
		int i = 0;
		do {
			if (flag != 0) {
				break;
			}
			snapshots[i] = null;
			if (snapshotTable[i][1] != -1) {
				snapshots[i] = loadSnapshotImage(snapshotTable[i][1], snapshotTable[i][2]);
				if (snapshots[i] == null) {
					snapshotTable[i][1] = -1;
					snapshotTable[i][2] = 0;
					removed = true;
				}
			}
			tick(1);
			i++;
			if (flag != 0) {
				if (removed) {
					saveRanking();
				}
				System.gc();
				return;
			}
		} while (i < 10);
		if (removed) {
			saveRanking();
		}
		System.gc();
	}

	/**
	 * Adds a new record, so in a fresh or just-deleted store it becomes record 1, the one
	 * loadOptions reads.
	 */
	private void writeOptions() {
		int flag = GeometryUtil.earlyExitFlag;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("OPTIONS", true);
			byte[] record = new byte[12];
			record[0] = musicOn ? (byte) 1 : 0;
			record[1] = vibrationOn ? (byte) 1 : 0;
			record[2] = volumeLevel;
			record[3] = languageIndex;
			byte[] checkBytes = longToBytes(checksumBytes(record, 4));
			int i = 0;
			while (i < checkBytes.length) {
				record[4 + i] = checkBytes[i];
				i++;
				if (flag != 0) {
					break;
				}
			}
			rs.addRecord(record, 0, record.length);
		} catch (Exception ex) {
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ex) {
			}
		}
	}

	// Reads the resource index: file sizes, id ranges per file, per-resource sizes, slots and names.
	private void loadResourceIndex() {
		int flag = GeometryUtil.earlyExitFlag;
		DataInputStream dataIn = null;
		try {
			InputStream is = instance.getClass().getResourceAsStream("/resource0.dat");
			dataIn = new DataInputStream(is);
			// Layout: a byte N of banks, N int sizes, N pairs of short id ranges, then a byte M of
			// resources. Then come M unsigned shorts for column 1, M lengths for column 0, 4M
			// unsigned short slot values and M UTF names. Counts are single bytes, so each is at
			// most 255. A failure leaves the later arrays null.
			resourceSizes = new int[dataIn.read()];
			for (int i = 0; i < resourceSizes.length; i++) {
				resourceSizes[i] = dataIn.readInt();
				if (flag != 0) {
					break;
				}
			}
			resourceRanges = new int[resourceSizes.length][2];
			for (int i = 0; i < resourceSizes.length; i++) {
				resourceRanges[i][0] = dataIn.readShort();
				resourceRanges[i][1] = dataIn.readShort();
				if (flag != 0) {
					break;
				}
			}
			resourceTable = new int[dataIn.read()][2];
			for (int i = 0; i < resourceTable.length; i++) {
				resourceTable[i][1] = dataIn.readUnsignedShort();
				if (flag != 0) {
					break;
				}
			}
			for (int i = 0; i < resourceTable.length; i++) {
				resourceTable[i][0] = dataIn.readUnsignedShort();
				if (flag != 0) {
					break;
				}
			}
			resourceSlots = new int[resourceTable.length * 4];
			for (int i = 0; i < resourceSlots.length; i++) {
				resourceSlots[i] = dataIn.readUnsignedShort();
				if (flag != 0) {
					break;
				}
			}
			resourceNames = new String[resourceSlots.length / 4];
			for (int i = 0; i < resourceNames.length; i++) {
				resourceNames[i] = dataIn.readUTF();
				if (flag != 0) {
					return;
				}
			}
		} catch (Exception ex) {
		} finally {
			try {
				if (dataIn != null) {
					dataIn.close();
				}
			} catch (Exception e1) {
			}
		}
	}
}
