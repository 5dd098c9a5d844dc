// Stand-in for Minecraft 1.20.1 net.minecraft.inventory.SimpleInventory (class_1277): a fixed number of slots in memory;
// it counts its changes (markDirty) and keeps who has it open.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class class_1277 implements class_1263 {
    private final List<class_1799> stacks;
    private final Set<class_1657> viewers = new LinkedHashSet<>();
    private int changeCount;

    public class_1277(int size) {
        stacks = new ArrayList<>(Collections.nCopies(size, class_1799.field_8037));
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

    /** removeStack(slot, amount): splits up to amount off the slot's stack. */
    @Override
    public class_1799 method_5434(int slot, int amount) {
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
        return stack;
    }

    /**
     * Unlike Minecraft's SimpleInventory, which cuts an oversized stack down to the inventory's
     * max count per stack, this stub stores the stack as given.
     */
    @Override
    public void method_5447(int slot, class_1799 stack) { // setStack
        stacks.set(slot, stack);
        method_5431();
    }

    /**
     * Only counts changes here, while Minecraft's markDirty calls the inventory's registered
     * change listeners.
     */
    @Override
    public void method_5431() { // markDirty
        changeCount++;
    }

    @Override
    public boolean method_5443(class_1657 player) { // canPlayerUse
        return true;
    }

    @Override
    public void method_5435(class_1657 player) { // onOpen
        viewers.add(player);
    }

    @Override
    public void method_5432(class_1657 player) { // onClose
        viewers.remove(player);
    }

    @Override
    public void method_5448() { // clear
        Collections.fill(stacks, class_1799.field_8037);
        method_5431();
    }

    @Override
    public String toString() {
        return "SimpleInventory" + stacks + " (" + changeCount + " changes, " + viewers.size() + " viewers)";
    }
}
