// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.advancement.AdvancementWidget (class_456): its tab
// (AdvancementWidgetMixin shadow), grid position (the display's position, 28 by 27 pixels a cell) and title, which it
// draws; frames, icons and tree lines draw nothing in the stand-in.
package net.minecraft;

public class class_456 {
    private class_454 field_2703; // tab
    private int x;
    private int y;
    private final class_2561 title;

    public class_456(class_454 tab, class_161 advancement) {
        this.field_2703 = tab;
        this.x = (int) Math.floor(advancement.display.x * 28.0F);
        this.y = (int) Math.floor(advancement.display.y * 27.0F);
        this.title = advancement.display.title;
    }

    public void method_2323(class_332 context, int x, int y, boolean border) { // renderLines
        // Tree lines are not drawn in the stand-in.
    }

    public void method_2325(class_332 context, int x, int y) { // renderWidgets
        // Frames and item icons are not drawn in the stand-in; the title stands in for them.
        context.method_25303(class_310.method_1551().field_1772, title.getString(), x + this.x + 3, y + this.y, -1);
    }

    public int method_2326() { // getY
        return y;
    }

    public int method_2327() { // getX
        return x;
    }
}
