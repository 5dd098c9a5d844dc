// Stand-in for Minecraft 1.20.1 net.minecraft.block.entity.LockableContainerBlockEntity (class_2624): a block entity
// with slots and an optional custom name, saved as "Items" and "CustomName" (Text JSON), as in Minecraft.
package net.minecraft;

import java.util.Arrays;

public abstract class class_2624 extends class_2586 implements class_1263, class_3829 {
    private final class_1799[] stacks;
    private class_2561 customName;

    class_2624(class_2338 pos, class_2680 state, int size) {
        super(pos, state);
        this.stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    public void method_17488(class_2561 name) { // setCustomName
        customName = name;
    }

    public int method_5439() { // size
        return stacks.length;
    }

    public class_1799 method_5438(int slot) { // getStack
        return stacks[slot];
    }

    public void method_5447(int slot, class_1799 stack) { // setStack
        // Minecraft's containers cut a stack down to the slot's maximum count on set; this stub
        // stores the stack as given.
        stacks[slot] = stack;
        method_5431();
    }

    public class_1799 method_5434(int slot, int amount) { // removeStack
        class_1799 stack = stacks[slot];
        if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 taken = stack.method_46651(Math.min(amount, stack.method_7947()));
        stack.method_7934(taken.method_7947());
        if (stack.method_7960()) stacks[slot] = class_1799.field_8037;
        method_5431();
        return taken;
    }

    public class_1799 method_5441(int slot) { // removeStack
        class_1799 stack = stacks[slot];
        stacks[slot] = class_1799.field_8037;
        return stack;
    }

    public boolean method_5442() { // isEmpty
        return Arrays.stream(stacks).allMatch(class_1799::method_7960);
    }

    /** canPlayerUse: the container is still in place and the player within 8 blocks of its centre. */
    public boolean method_5443(class_1657 player) {
        class_2338 pos = pos();
        return world != null && world.method_8321(pos) == this
                && player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) <= 64.0;
    }

    public void method_5448() { // clear
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /**
     * Minecraft also reads the "Lock" key here, and writeNbt also writes it; this stub ignores the
     * lock.
     */
    public void method_11014(class_2487 nbt) { // readNbt
        customName = nbt.method_10573("CustomName", 8) ? class_2561.class_2562.method_10877(nbt.method_10558("CustomName")) : null;
        Arrays.fill(stacks, class_1799.field_8037);
        class_2499 items = nbt.method_10554("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            class_2487 item = items.method_10602(i);
            int slot = item.method_10550("Slot");
            if (slot >= 0 && slot < stacks.length) stacks[slot] = class_1799.method_7915(item);
        }
    }

    void writeNbt(class_2487 nbt) {
        if (customName != null) nbt.method_10582("CustomName", class_2561.class_2562.method_10867(customName));
        class_2499 items = new class_2499();
        for (int slot = 0; slot < stacks.length; slot++) {
            if (stacks[slot].method_7960()) continue;
            class_2487 item = stacks[slot].method_7953(new class_2487());
            // Minecraft writes "Slot" as a byte; this stub writes an int.
            item.method_10569("Slot", slot);
            items.add(item);
        }
        nbt.method_10566("Items", items);
    }
}
