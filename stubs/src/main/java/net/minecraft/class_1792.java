// Stand-in for Minecraft 1.20.1 net.minecraft.item.Item (class_1792): an item type with its max stack size; its id is the
// one it is registered under in class_7923.field_41178.
package net.minecraft;

import java.util.List;

public class class_1792 implements class_1935 {
    private final int maxCount;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    public class_1792 method_8389() { // asItem
        return this;
    }

    int maxCount() {
        return maxCount;
    }

    /** The translation key, item.namespace.path; with no language files it also serves as the name. */
    String translationKey() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832();
    }

    /** use: a plain item does nothing and passes. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    /** appendTooltip: a plain item adds no tooltip lines. */
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) {
        // No lines of its own: subclasses add theirs.
    }

    public class_1799 method_7854() { // getDefaultStack
        return new class_1799(this);
    }

    /** inventoryTick: a plain item does nothing while carried. */
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        // Nothing to update for a plain item: subclasses act here.
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).method_12832();
    }

    /** Item.Settings: the max stack size (64 unless set). */
    public static class class_1793 {
        int maxCount = 64;

        public class_1793() {
        }

        /** maxCount (not in the tsv; FabricItemSettings.maxCount builds on it). */
        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }
}
