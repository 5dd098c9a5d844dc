// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.Position (class_2374): something with double coordinates.
package net.minecraft;

public interface class_2374 {
    double method_10216(); // getX (not in the tsv)

    double method_10214(); // getY (not in the tsv)

    double method_10215(); // getZ (not in the tsv)
}
