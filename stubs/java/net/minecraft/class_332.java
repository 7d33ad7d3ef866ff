// Stand-in for Minecraft's DrawContext (intermediary class_332): records each fill and text after
// the matrix transform, instead of drawing it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final class_4587 matrices = new class_4587();
    public final List<String> drawn = new ArrayList<>();

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %s to %s #%08X", matrices.point(x1, y1), matrices.point(x2, y2), color));
    }

    /** drawTextWithShadow: like the game, a colour with no alpha is drawn opaque. */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        drawn.add(String.format("text %s scale %.2f #%08X %s", matrices.point(x, y), matrices.scale(), color, text));
        return x + textRenderer.method_1727(text);
    }
}
