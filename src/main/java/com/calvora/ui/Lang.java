/*
 * Holds static text tables: five parallel arrays indexed by character set, where widths[i][j] is
 * the width of the j-th character of charSets[i] (for example, row 2 has 24 widths for 24
 * characters), plus arrays with one slot per entry of languageCodes.
 */
package com.calvora.ui;

public class Lang {
   public static final int[] fontSizes = new int[]{10, 12, 10, 16, 13};
   public static final int[] spacings = new int[]{2, 2, 2, -1, 1};
   public static final String[] charSets = new String[]{"ABCDEFGHIJKLMNOPQRSTUVWXYZ", "abcdefghijklmnopqrstuvwxyz", "0123456789:*#,!?.%/@><\'-", "\u00c3\u00c7\u00cd", "\u00e1\u00e2\u00e3\u00e4\u00e7\u00e9\u00ea\u00ec\u00ed\u00f1\u00f3\u00f5\u00df\u00fa\u00fc"};
   public static final int[][] widths = new int[][]{{7, 7, 7, 7, 7, 7, 7, 7, 3, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}, {7, 7, 7, 7, 7, 5, 7, 7, 3, 4, 6, 3, 9, 7, 7, 7, 7, 5, 7, 5, 7, 7, 9, 7, 7, 7}, {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 3, 7, 7, 4, 3, 7, 3, 11, 5, 12, 6, 6, 3, 7}, {7, 7, 4}, {7, 7, 7, 7, 7, 7, 7, 4, 4, 7, 7, 7, 7, 7, 7}};
   public static final String[] languageCodes = new String[]{"de", "en", "es", "fr", "it", "po"};
   /**
    * Each per-language array has one slot per language code, six here, and every slot starts null;
    * nothing in this class fills them.
    */
   public static final String[] titles = new String[languageCodes.length];
   public static final String[][] menuTexts = new String[languageCodes.length][];
   public static final String[][] messages = new String[languageCodes.length][];
   public static final String[][] dialogs = new String[languageCodes.length][];
   public static final String[][] helpTexts = new String[languageCodes.length][];
}
