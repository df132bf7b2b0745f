package com.calvora.ui;

import com.calvora.UltraPhoenix;
import com.calvora.utility.KeyUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class GameCanvas extends Canvas {
   private MenuState menu;
   private int showCount = 0;
   private int hideCount = 0;

   public GameCanvas(MenuState menu) {
      if(Settings.enabled) {
         // Full-screen mode is skipped only when checkCode equals 120301.
         if(Settings.checkCode != 120301) {
            this.setFullScreenMode(true);
         }

         // menu stays null when Settings.enabled is false; keyPressed reads it only under the same
         // flag.
         this.menu = menu;
      }

   }

   protected final void hideNotify() {
      ++this.hideCount;
      if(Settings.enabled) {
      }
   }

   protected final void showNotify() {
      ++this.showCount;
      if(Settings.enabled) {
      }
   }

   protected void keyPressed(int keyCode) {
      if(Settings.enabled) {
         int gameAction;
         try {
            // getGameAction can throw IllegalArgumentException for a code that maps to no key;
            // falling back to 0 keeps the key still passed to KeyUtils.
            gameAction = this.getGameAction(keyCode);
         } catch (Exception e) {
            gameAction = 0;
         }

         int action = KeyUtils.mapKey(keyCode, gameAction);
         KeyUtils.buttonState(keyCode);

         // A fire request is only flagged, never acted on here, and is dropped while the viewfinder is
         // paused or while a photo is being taken.
         if(action == 8 && !UltraPhoenix.viewfinderPaused && !this.menu.takingPhoto) {
            this.menu.fireRequested = true;
         }
      }

   }

   protected void paint(Graphics graphics) {
   }
}
