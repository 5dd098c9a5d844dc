// Stand-in for Minecraft 1.20.1 net.minecraft.util.Clearable (class_3829): something whose contents can be cleared.
package net.minecraft;

public interface class_3829 {
    void method_5448(); // clear
}
