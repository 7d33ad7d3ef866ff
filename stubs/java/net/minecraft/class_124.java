// Stand-in for Minecraft's Formatting (intermediary class_124): the § codes, their RGB colours, and
// the codes that are styles rather than colours.
package net.minecraft;

public enum class_124 {
    BLACK('0', 0x000000), DARK_BLUE('1', 0x0000AA), DARK_GREEN('2', 0x00AA00), DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000), DARK_PURPLE('5', 0xAA00AA), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555), BLUE('9', 0x5555FF), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555), LIGHT_PURPLE('d', 0xFF55FF), YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', null), BOLD('l', null), STRIKETHROUGH('m', null), UNDERLINE('n', null),
    ITALIC('o', null), RESET('r', null);

    private final char code;
    private final Integer colorValue;

    class_124(char code, Integer colorValue) {
        this.code = code;
        this.colorValue = colorValue;
    }

    /** byCode: null for an unknown code */
    public static class_124 method_544(char code) {
        for (class_124 formatting : values()) {
            if (formatting.code == Character.toLowerCase(code)) {
                return formatting;
            }
        }
        return null;
    }

    /** isColor */
    public boolean method_543() {
        return colorValue != null;
    }

    /** getColorValue: RGB, null for a style */
    public Integer method_532() {
        return colorValue;
    }
}
