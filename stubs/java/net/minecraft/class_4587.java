// Stand-in for Minecraft's MatrixStack (intermediary class_4587), in two dimensions: each entry is
// a scale and a translation, applied to the points that are drawn.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new float[] {1, 1, 0, 0});
    }

    /** push */
    public void method_22903() {
        stack.push(stack.peek().clone());
    }

    /** pop */
    public void method_22909() {
        stack.pop();
    }

    /** translate */
    public void method_46416(float x, float y, float z) {
        float[] m = stack.peek();
        m[2] += m[0] * x;
        m[3] += m[1] * y;
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
        float[] m = stack.peek();
        m[0] *= x;
        m[1] *= y;
    }

    /** The point (x, y) on screen, rounded to whole pixels. */
    public String point(float x, float y) {
        float[] m = stack.peek();
        return Math.round(m[0] * x + m[2]) + "," + Math.round(m[1] * y + m[3]);
    }

    public float scale() {
        return stack.peek()[0];
    }
}
