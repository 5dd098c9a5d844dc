// Stand-in for Minecraft 1.20.1 net.minecraft.screen.NamedScreenHandlerFactory (class_3908): a menu factory with the title
// its screen shows.
package net.minecraft;

public interface class_3908 extends class_1270 {
    /** getDisplayName (not in the tsv). */
    class_2561 method_5476();
}
