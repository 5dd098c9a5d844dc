// Stand-in for Minecraft 1.20.1 class_3324 (class_3324): only the members the mod uses.
package net.minecraft;

public class class_3324 {
    public java.util.List method_14571() { throw new UnsupportedOperationException("class_3324.method_14571"); } // getPlayerList
    public class_3222 method_14602(java.util.UUID a0) { throw new UnsupportedOperationException("class_3324.method_14602"); } // getPlayer
}
