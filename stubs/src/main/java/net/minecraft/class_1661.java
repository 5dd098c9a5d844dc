// Stand-in for Minecraft 1.20.1 net.minecraft.entity.player.PlayerInventory (class_1661): 41 slots as Minecraft numbers them
// (0-8 hotbar, 9-35 main, 36-39 armor feet..head, 40 offhand) and the selected hotbar slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 implements class_1263 {
    static final int MAIN_SIZE = 36;
    static final int OFF_HAND_SLOT = 40;

    public int field_7545; // selectedSlot
    public final class_1657 field_7546; // player
    private final List<class_1799> stacks = new ArrayList<>(Collections.nCopies(41, class_1799.field_8037));
    private int changeCount;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    /** The stack in the selected hotbar slot. */
    class_1799 mainHandStack() {
        return field_7545 >= 0 && field_7545 < 9 ? stacks.get(field_7545) : class_1799.field_8037;
    }

    /**
     * insertStack: fills stacks of the same item first, then empty main slots (hotbar first); the inserted part leaves the
     * given stack. True when any of it went in.
     */
    public boolean method_7394(class_1799 toInsert) {
        if (toInsert.method_7960()) return false;
        int before = toInsert.method_7947();
        for (int slot = 0; slot < MAIN_SIZE && !toInsert.method_7960(); slot++) {
            class_1799 stack = stacks.get(slot);
            if (!stack.method_7960() && class_1799.method_31577(stack, toInsert)) {
                int moved = Math.min(toInsert.method_7947(), stack.method_7914() - stack.method_7947());
                if (moved > 0) {
                    stack.method_7933(moved);
                    toInsert.method_7934(moved);
                }
            }
        }
        for (int slot = 0; slot < MAIN_SIZE && !toInsert.method_7960(); slot++) {
            if (stacks.get(slot).method_7960()) {
                int moved = Math.min(toInsert.method_7947(), toInsert.method_7914());
                stacks.set(slot, toInsert.method_46651(moved));
                toInsert.method_7934(moved);
            }
        }
        if (toInsert.method_7947() < before) method_5431();
        return toInsert.method_7947() < before;
    }

    @Override
    public int method_5439() { // size
        return stacks.size();
    }

    @Override
    public boolean method_5442() { // isEmpty
        for (class_1799 stack : stacks) {
            if (!stack.method_7960()) return false;
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) { // getStack
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) { // removeStack (slot, amount)
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 taken = stack.method_46651(Math.min(amount, stack.method_7947()));
        stack.method_7934(taken.method_7947());
        if (stack.method_7960()) stacks.set(slot, class_1799.field_8037);
        method_5431();
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) { // removeStack (whole slot)
        class_1799 stack = method_5438(slot);
        if (stack.method_7960()) return class_1799.field_8037;
        stacks.set(slot, class_1799.field_8037);
        method_5431();
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) { // setStack
        if (slot >= 0 && slot < stacks.size()) stacks.set(slot, stack);
    }

    /** markDirty: counts a change, as Minecraft does for the inventory sync. */
    @Override
    public void method_5431() {
        changeCount++;
    }

    /** canPlayerUse: only by its own player, while that player is in the world. */
    @Override
    public boolean method_5443(class_1657 player) {
        return player == field_7546 && !field_7546.method_31481();
    }

    @Override
    public void method_5448() { // clear
        Collections.fill(stacks, class_1799.field_8037);
        method_5431();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("PlayerInventory[selected " + field_7545 + ", " + changeCount + " changes");
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (!stacks.get(slot).method_7960()) text.append(", ").append(slot).append(": ").append(stacks.get(slot));
        }
        return text.append(']').toString();
    }
}
