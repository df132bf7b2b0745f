package com.calvora.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvora.GameEvents;
import com.calvora.GameState;
import com.calvora.Phone;
import com.calvora.UltraPhoenix;
import com.calvora.utility.KeyUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A score that ranks is entered with three letters and saved with its date; then the row's photo:
 * the viewfinder (state 10), FIRE, and the row's thumbnail in the ranking.
 */
public class PhotoTest {

	private static KeyUtils utils;

	@BeforeClass
	public static void boot() throws Exception {
		Phone.start();
		utils = KeyUtils.getInstance(UltraPhoenix.instance);
		assertTrue(Phone.waitFor(() -> GameState.state == 1, 20000));
	}

	@Test
	public void aRankedScoreIsSavedWithLettersDateAndPhoto() throws Exception {
		Phone.press(-5);
		Phone.press(-5);
		Phone.press(-5);
		assertTrue(Phone.waitFor(() -> GameState.state == 3 && Renderer.player() != null, 5000));
		GameEvents.score = 1234;
		Renderer.player().state = 6;
		UltraPhoenix.stageOver = true;
		assertTrue(Phone.waitFor(() -> GameState.state == 11, 5000));
		Phone.press(-5);
		assertEquals(12, GameState.state);
		// The first letter goes one glyph on, then FIRE moves to the next letters and saves.
		Phone.press(-2);
		for (int i = 0; i < 3; i++) Phone.press(-5);
		assertTrue(Phone.waitFor(() -> GameState.state == 10 && UltraPhoenix.display.getCurrent() instanceof GameCanvas, 5000));
		GameCanvas viewfinder = (GameCanvas) UltraPhoenix.display.getCurrent();
		// While the phone pauses the game the camera is stopped and FIRE does nothing.
		UltraPhoenix.instance.pauseApp();
		viewfinder.keyPressed(-5);
		Thread.sleep(200);
		assertEquals(10, GameState.state);
		UltraPhoenix.instance.startApp();
		viewfinder.keyPressed(-5);
		assertTrue(Phone.waitFor(() -> GameState.state == 6 && UltraPhoenix.display.getCurrent() == UltraPhoenix.canvas, 5000));
		// The ranking shows row 0's thumbnail below the rows.
		Image thumb = utils.loadSnapshotImage(utils.snapshotTable[0][1], utils.snapshotTable[0][2]);
		assertEquals(106, thumb.getWidth());
		assertEquals(80, thumb.getHeight());
		Image screen = Image.createImage(240, 320);
		UltraPhoenix.gameState.paintOverlay(screen.getGraphics());
		int[] shown = new int[106 * 80];
		int[] expected = new int[106 * 80];
		screen.getRGB(shown, 0, 106, 67, 206, 106, 80);
		thumb.getRGB(expected, 0, 106, 0, 0, 106, 80);
		assertArrayEquals(expected, shown);
		// Read back from the record store, the row still has its letters, score, date and photo.
		utils.rankingTable[0] = new int[3];
		utils.snapshotTable[0] = new int[]{0, -1, 0, 0, 0};
		utils.rankTimestamps[0] = 0;
		utils.loadRanking();
		assertArrayEquals(new int[]{1, 0, 0}, utils.rankingTable[0]);
		assertEquals(1234, utils.snapshotTable[0][0]);
		assertEquals(utils.formatDate(System.currentTimeMillis()), utils.rankDateLabels[0]);
		Image[] rows = new Image[10];
		utils.restoreSnapshots(rows);
		assertEquals(106, rows[0].getWidth());
		assertEquals(80, rows[0].getHeight());
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	/** A row's photo taken again replaces the old one, and the next row's photo reads back too. */
	@Test
	public void aRetakenPhotoAndTheNextRowsBothReadBack() throws Exception {
		utils.saveSnapshot(png(24, 32), 8);
		utils.saveSnapshot(png(30, 20), 8);
		utils.saveSnapshot(png(20, 24), 7);
		assertNotNull(utils.loadSnapshotImage(utils.snapshotTable[8][1], utils.snapshotTable[8][2]));
		assertNotNull(utils.loadSnapshotImage(utils.snapshotTable[7][1], utils.snapshotTable[7][2]));
	}

	@Test
	public void aPhotoWhoseChecksumFailsIsDropped() throws Exception {
		byte[] data = png(24, 32);
		// Its checksum's last byte is changed in the record store.
		utils.saveSnapshot(data, 9);
		int store = utils.snapshotTable[9][1];
		RecordStore rs = RecordStore.openRecordStore("SNAPSHOT" + store, false);
		byte[] record = rs.getRecord(1);
		record[record.length - 1]++;
		rs.setRecord(1, record, 0, record.length);
		rs.closeRecordStore();
		assertNull(utils.loadSnapshotImage(store, data.length));
		String[] stores = RecordStore.listRecordStores();
		assertTrue(stores == null || !Arrays.asList(stores).contains("SNAPSHOT" + store));
	}
}
