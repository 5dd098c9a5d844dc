// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.AdvancementManager (class_163): only its Listener (class_164),
// what a screen implements to hear of advancement trees added or removed.
package net.minecraft;

public class class_163 {
    public static interface class_164 {
        void method_720(class_161 root); // onRootRemoved

        void method_723(class_161 root); // onRootAdded
    }
}
