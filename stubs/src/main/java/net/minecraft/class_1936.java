// Stand-in for Minecraft 1.20.1 class_1936 (class_1936): only the members the mod uses.
package net.minecraft;

public interface class_1936 extends class_4538, class_1945 {
    default void method_8396(class_1657 a0, class_2338 a1, class_3414 a2, class_3419 a3, float a4, float a5) { throw new UnsupportedOperationException("class_1936.method_8396"); } // playSound
    default class_5819 method_8409() { throw new UnsupportedOperationException("class_1936.method_8409"); } // getRandom
    default MinecraftServer method_8503() { throw new UnsupportedOperationException("class_1936.method_8503"); } // getServer
}
