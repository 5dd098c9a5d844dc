// Stand-in for Minecraft 1.20.1 net.minecraft.entity.ai.pathing.EntityNavigation (class_1408): where a mob was told to go;
// nothing moves it (no pathfinding), so the goal is only kept until stop.
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;
    private class_243 goal;
    private double speed;

    public class_1408(class_1308 mob) {
        this.mob = mob;
    }

    /** startMovingTo(entity): heads for where the entity stands; false for an entity gone or in another world. */
    public boolean method_6335(class_1297 entity, double speed) {
        if (entity.method_31481() || entity.method_37908() != mob.method_37908()) return false;
        return method_6337(entity.method_23317(), entity.method_23318(), entity.method_23321(), speed);
    }

    /** startMovingTo(x, y, z): no terrain blocks a path here, so every goal is taken. */
    public boolean method_6337(double x, double y, double z, double moveSpeed) {
        goal = new class_243(x, y, z);
        speed = moveSpeed;
        return true;
    }

    public void method_6340() { // stop
        goal = null;
    }

    class_243 goal() {
        return goal;
    }

    @Override
    public String toString() {
        return goal == null ? "idle" : goal + " at speed " + speed;
    }
}
