// Stand-in for Minecraft 1.20.1 net.minecraft.inventory.Inventory (class_1263): numbered stacks; onOpen/onClose are hooks
// that do nothing unless an inventory needs them, and every stack is valid unless it says otherwise.
package net.minecraft;

public interface class_1263 extends class_3829 {
    void method_5431(); // markDirty

    /** onClose: a hook for inventories that track their viewers; nothing by default. */
    default void method_5432(class_1657 player) {
    }

    class_1799 method_5434(int slot, int amount); // removeStack (slot, amount)

    /** onOpen: a hook for inventories that track their viewers; nothing by default. */
    default void method_5435(class_1657 player) {
    }

    default boolean method_5437(int slot, class_1799 stack) { // isValid
        return true;
    }

    class_1799 method_5438(int slot); // getStack

    int method_5439(); // size

    class_1799 method_5441(int slot); // removeStack (whole slot)

    boolean method_5442(); // isEmpty

    boolean method_5443(class_1657 player); // canPlayerUse

    void method_5447(int slot, class_1799 stack); // setStack
}
