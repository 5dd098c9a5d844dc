// Stand-in for Minecraft 1.20.1 net.minecraft.world.WorldView (class_4538): blocks, entities, biomes and heights.
package net.minecraft;

public interface class_4538 extends class_1922, class_1924 {
    class_6880<?> method_23753(class_2338 pos); // getBiome

    class_5455 method_30349(); // getRegistryManager

    boolean method_8608(); // isClient

    int method_8624(class_2902.class_2903 heightmap, int x, int z); // getTopY
}
