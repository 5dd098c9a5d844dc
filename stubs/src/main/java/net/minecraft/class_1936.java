// Stand-in for Minecraft 1.20.1 net.minecraft.world.WorldAccess (class_1936): a world with sounds, randomness and its server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public interface class_1936 extends class_4538, class_1945 {
    void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch); // playSound

    class_5819 method_8409(); // getRandom

    MinecraftServer method_8503(); // getServer
}
