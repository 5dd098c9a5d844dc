// Stand-in for Minecraft 1.20.1 net.minecraft.screen.ScreenHandlerType (class_3917): the kind of menu a client opens; the
// mod uses the generic chest menus of 1 to 6 rows.
package net.minecraft;

public class class_3917<T extends class_1703> {
    public static final class_3917<class_1703> field_18664 = new class_3917<>("minecraft:generic_9x1"); // GENERIC_9X1
    public static final class_3917<class_1703> field_18665 = new class_3917<>("minecraft:generic_9x2"); // GENERIC_9X2
    public static final class_3917<class_1703> field_17326 = new class_3917<>("minecraft:generic_9x3"); // GENERIC_9X3
    public static final class_3917<class_1703> field_18666 = new class_3917<>("minecraft:generic_9x4"); // GENERIC_9X4
    public static final class_3917<class_1703> field_18667 = new class_3917<>("minecraft:generic_9x5"); // GENERIC_9X5
    public static final class_3917<class_1703> field_17327 = new class_3917<>("minecraft:generic_9x6"); // GENERIC_9X6

    private final String id;

    private class_3917(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
