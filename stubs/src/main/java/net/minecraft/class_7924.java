// Stand-in for Minecraft 1.20.1 net.minecraft.registry.RegistryKeys (class_7924): keys of the registries the mod names.
package net.minecraft;

public class class_7924 {
    private static final class_2960 ROOT = new class_2960("root");

    public static final class_5321<class_2378<class_1937>> field_41223 = new class_5321<>(ROOT, new class_2960("dimension")); // WORLD
    /** BLOCK (no readable name in the tsv; the mod looks blocks up with it). */
    public static final class_5321<class_2378<class_2248>> field_41254 = new class_5321<>(ROOT, new class_2960("block"));

    static <T> class_5321<class_2378<T>> of(String registry) {
        return new class_5321<>(ROOT, new class_2960(registry));
    }
}
