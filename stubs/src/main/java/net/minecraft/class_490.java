// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.ingame.InventoryScreen (class_490): only the static
// entity portrait the mod draws (no pixels in the stand-in).
package net.minecraft;

public final class class_490 {
    private class_490() {
    }

    public static void method_2486(class_332 context, int x, int y, int size, float mouseX, float mouseY, class_1309 entity) { // drawEntity
        java.util.Objects.requireNonNull(entity, "entity");
        // Entity models are not drawn in the stand-in.
    }
}
