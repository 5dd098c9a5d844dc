// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtList (class_2499): only the members the mod uses.
package net.minecraft;

public class class_2499 extends java.util.AbstractList<class_2520> implements class_2520 {
    public int method_10600(int a0) { throw new UnsupportedOperationException("class_2499.method_10600"); } // getInt
    public class_2487 method_10602(int a0) { throw new UnsupportedOperationException("class_2499.method_10602"); } // getCompound
    public String method_10608(int a0) { throw new UnsupportedOperationException("class_2499.method_10608"); } // getString
}
