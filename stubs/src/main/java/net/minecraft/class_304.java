// Stand-in for Minecraft 1.20.1 net.minecraft.client.option.KeyBinding (class_304): only the members the mod uses.
package net.minecraft;

public class class_304 {
    public boolean method_1436() { throw new UnsupportedOperationException("class_304.method_1436"); } // wasPressed
}
