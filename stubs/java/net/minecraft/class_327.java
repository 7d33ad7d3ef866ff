// Stand-in for Minecraft's TextRenderer (intermediary class_327): a 9 px line, and every character
// 6 px wide (the common glyph width of the game's font, spacing included).
package net.minecraft;

public class class_327 {
    /** fontHeight */
    public final int field_2000 = 9;

    /** getWidth */
    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }
}
