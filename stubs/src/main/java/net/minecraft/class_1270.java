// Stand-in for Minecraft 1.20.1 net.minecraft.screen.ScreenHandlerFactory (class_1270): makes a menu for a player; the
// mod passes it as a lambda (syncId, playerInventory, player) -> handler.
package net.minecraft;

@FunctionalInterface
public interface class_1270 {
    /** createMenu (not in the tsv). */
    class_1703 method_17357(int syncId, class_1661 playerInventory, class_1657 player);
}
