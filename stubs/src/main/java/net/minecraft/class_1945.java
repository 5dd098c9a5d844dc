// Stand-in for Minecraft 1.20.1 net.minecraft.world.ModifiableWorld (class_1945): places blocks and entities.
package net.minecraft;

public interface class_1945 {
    boolean method_8649(class_1297 a0); // spawnEntity

    boolean method_8652(class_2338 a0, class_2680 a1, int a2); // setBlockState
}
