// Stand-in for Minecraft 1.20.1 net.minecraft.util.TypedActionResult (class_1271): only the members the mod uses.
package net.minecraft;

public class class_1271<T> {
    public static class_1271 method_22430(Object a0) { throw new UnsupportedOperationException("class_1271.method_22430"); } // pass
    public static class_1271 method_29237(Object a0, boolean a1) { throw new UnsupportedOperationException("class_1271.method_29237"); } // success
}
