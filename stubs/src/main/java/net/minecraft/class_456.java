// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.advancement.AdvancementWidget (class_456): its tab
// (AdvancementWidgetMixin shadow) and grid position; frames, icons and tree lines draw nothing in the stand-in.
package net.minecraft;

public class class_456 {
    private class_454 field_2703; // tab
    private int x;
    private int y;

    public void method_2323(class_332 context, int x, int y, boolean border) { // renderLines
        // Tree lines are not drawn in the stand-in.
    }

    public void method_2325(class_332 context, int x, int y) { // renderWidgets
        // Frames and item icons are not drawn in the stand-in.
    }

    public int method_2326() { // getY
        return y;
    }

    public int method_2327() { // getX
        return x;
    }
}
