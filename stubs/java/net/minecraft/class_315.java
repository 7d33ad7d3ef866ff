// Stand-in for Minecraft's GameOptions (intermediary class_315).
package net.minecraft;

public class class_315 {
    /** hudHidden (F1) */
    public boolean field_1842;
    /** language */
    public String field_1883 = "en_us";
}
