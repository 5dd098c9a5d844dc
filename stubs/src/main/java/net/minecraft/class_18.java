// Stand-in for Minecraft 1.20.1 net.minecraft.world.PersistentState (class_18): only the members the mod uses.
package net.minecraft;

public class class_18 {
    public class_2487 method_75(class_2487 a0) { throw new UnsupportedOperationException("class_18.method_75"); } // writeNbt
    public void method_80() { throw new UnsupportedOperationException("class_18.method_80"); } // markDirty
}
