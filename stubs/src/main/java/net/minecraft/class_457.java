// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.advancement.AdvancementsScreen (class_457): only the members the mod uses.
package net.minecraft;

public class class_457 extends class_437 {
    public java.util.Map field_2719; // tabs
    public class_454 field_2720; // selectedTab
}
