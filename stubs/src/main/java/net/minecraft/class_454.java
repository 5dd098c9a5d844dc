// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.advancement.AdvancementTab (class_454): one root's tree
// (built by class_457 from the advancements the client holds), with one widget per advancement that has a display, and
// the fields and methods AdvancementTabMixin / AdvancementWidgetMixin use.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_454 {
    private class_161 field_2682; // root
    private final Map<class_161, class_456> field_2685 = new LinkedHashMap<>(); // widgets
    private double field_2690; // originX
    private double field_2689; // originY

    public class_454(class_161 root, List<class_161> held) {
        this.field_2682 = root;
        for (class_161 advancement : held) {
            class_161 top = advancement;
            while (top.parent != null) top = top.parent;
            if (top == root && advancement.display != null) field_2685.put(advancement, new class_456(this, advancement));
        }
    }

    public class_161 method_2307() { // getRoot
        return field_2682;
    }

    public void method_2310(class_332 context, int x, int y) { // render
        int originX = x + (int) Math.floor(field_2690);
        int originY = y + (int) Math.floor(field_2689);
        for (class_456 widget : field_2685.values()) {
            widget.method_2323(context, originX, originY, true);
        }
        for (class_456 widget : field_2685.values()) {
            widget.method_2325(context, originX, originY);
        }
    }
}
