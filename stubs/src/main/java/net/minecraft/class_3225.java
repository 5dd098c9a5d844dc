// Stand-in for Minecraft 1.20.1 class_3225 (class_3225): only the members the mod uses.
package net.minecraft;

public class class_3225 {
    public class_1934 method_14257() { throw new UnsupportedOperationException("class_3225.method_14257"); } // getGameMode
}
