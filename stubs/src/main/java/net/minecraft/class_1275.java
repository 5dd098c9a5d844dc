// Stand-in for Minecraft 1.20.1 net.minecraft.util.Nameable (class_1275): something with a name.
package net.minecraft;

public interface class_1275 {
    class_2561 method_5477(); // getName
}
