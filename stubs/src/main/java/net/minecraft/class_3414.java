// Stand-in for Minecraft 1.20.1 net.minecraft.sound.SoundEvent (class_3414): only the members the mod uses.
package net.minecraft;

public class class_3414 {
    public static class_3414 method_47908(class_2960 a0) { throw new UnsupportedOperationException("class_3414.method_47908"); } // of
}
