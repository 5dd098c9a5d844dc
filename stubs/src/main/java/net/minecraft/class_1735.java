// Stand-in for Minecraft 1.20.1 net.minecraft.screen.slot.Slot (class_1735): one slot of a menu, showing one index of an
// inventory at a position; any stack may go in or out unless a subclass says otherwise.
package net.minecraft;

public class class_1735 {
    final class_1263 inventory;
    final int index;
    final int x;
    final int y;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public boolean method_7674(class_1657 player) { // canTakeItems
        return true;
    }

    public class_1799 method_7677() { // getStack
        return inventory.method_5438(index);
    }

    /** setStack (not in the tsv): writes the inventory's stack and marks it changed. */
    public void method_7673(class_1799 stack) {
        inventory.method_5447(index, stack);
        inventory.method_5431();
    }

    public boolean method_7680(class_1799 stack) { // canInsert
        return true;
    }

    /** How many of the stack the slot holds at most. */
    int maxCount(class_1799 stack) {
        return Math.min(64, stack.method_7914());
    }

    @Override
    public String toString() {
        return "Slot[" + index + " of " + inventory.getClass().getSimpleName() + " at " + x + "," + y + "]";
    }
}
