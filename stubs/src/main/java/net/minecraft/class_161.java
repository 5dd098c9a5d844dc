// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.Advancement (class_161): only the members the mod uses.
package net.minecraft;

public class class_161 {
    public class_2960 method_688() { throw new UnsupportedOperationException("class_161.method_688"); } // getId
}
