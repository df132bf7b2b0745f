/*
 * Mutable static settings shared across the UI: screen size, soft-key codes, frame timing and menu
 * item lists, read and written directly with no accessors.
 */
package com.calvora.ui;

public class Settings {
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   /**
    * Evaluated once at class initialization from the starting width, 240 * 5 / 4 = 300, so later
    * changes to screenWidth leave it at 300.
    */
   public static final int scaledWidth = screenWidth * 5 / 4;
   public static boolean enabled = true;

   public static int checkCode;
   public static int[] exitMenuItems;
   /**
    * Key codes -6 and -7 are common soft-key values; MenuState, GameEvents and Renderer
    * compare key codes against these.
    */
   public static int leftSoftKey = -6;
   public static int rightSoftKey = -7;
   public static int fontHeight = 33;
   public static int frameMillis = 66;
   public static int ticks;
   public static final int[] colorTable = new int[]{3168, 3408, 3360, 3240};
   public static final int[] mainMenuItems = new int[]{0, 2, 1, 3, 32, 4};
   public static final int[] optionItems = new int[]{5, 6, 42, 7};
   public static final int[] pauseMenuItems = new int[]{8, 5, 6, 9, 4};
}
