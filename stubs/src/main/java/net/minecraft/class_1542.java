// Stand-in for Minecraft 1.20.1 net.minecraft.entity.ItemEntity (class_1542): a stack lying in the world; a player touching
// it (onPlayerCollision, called by the host) picks it up once the pickup delay has run out.
package net.minecraft;

public class class_1542 extends class_1297 {
    private static final int NEVER = 32767;

    private class_1799 stack;
    private int pickupDelay;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.ITEM, world);
        method_5814(x, y, z);
        this.stack = stack;
    }

    /** tick (not in the tsv): the pickup delay runs down (32767 and above mean never). */
    @Override
    public void method_5773() {
        super.method_5773();
        if (pickupDelay > 0 && pickupDelay < NEVER) pickupDelay--;
    }

    public void method_6979(class_1799 newStack) { // setStack
        stack = newStack;
    }

    public void method_6982(int delay) { // setPickupDelay
        pickupDelay = delay;
    }

    public class_1799 method_6983() { // getStack
        return stack;
    }

    /** onPlayerCollision: the player takes what fits into their inventory; an emptied item entity is gone. */
    public void method_5694(class_1657 player) {
        if (pickupDelay != 0) return;
        if (player.method_31548().method_7394(stack) && stack.method_7960()) method_31472();
    }

    @Override
    public String toString() {
        String base = super.toString();
        return base.substring(0, base.length() - 1) + ", stack " + stack + ", pickup delay " + pickupDelay + "]";
    }
}
