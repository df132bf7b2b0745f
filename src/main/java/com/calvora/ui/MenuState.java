package com.calvora.ui;

import com.calvora.GameEvents;
import com.calvora.GameState;
import com.calvora.UltraPhoenix;

import javax.microedition.lcdui.Graphics;

/** Compile skeleton of the menus; replaced by the real menus. */
public class MenuState extends GameState {
	public boolean busy;
	public boolean fireRequested;

	public MenuState(UltraPhoenix midlet) {
	}

	public void show() { }
	public void pause() { }
	public void tick() { }
	public void load() { }
	public void onKeyPress(int nativeKey, int keyEvent) { }
	public void onKeyRelease(int nativeKey, int keyEvent) { }
	public void update() { }
	public void paintOverlay(Graphics g) { }
	public void paintScreen(Graphics g) { }
	public void unload() { }
	public void setHandler(GameEvents handler) { }
}
