// Stand-in for Minecraft 1.20.1 net.minecraft.entity.projectile.FireballEntity (class_1674): a fireball launched by a living
// entity along a direction (kept as its acceleration, 0.1 per tick), with its explosion power.
package net.minecraft;

public class class_1674 extends class_1676 {
    private final class_243 acceleration;
    private final int explosionPower;

    public class_1674(class_1937 world, class_1309 owner, double directionX, double directionY, double directionZ, int explosionPower) {
        super(class_1299.FIREBALL, world);
        setOwner(owner);
        method_5808(owner.method_23317(), owner.method_23318(), owner.method_23321(), owner.method_36454(), owner.method_36455());
        this.acceleration = new class_243(directionX, directionY, directionZ).method_1029().method_1021(0.1);
        this.explosionPower = explosionPower;
    }

    @Override
    public String toString() {
        String base = super.toString();
        return base.substring(0, base.length() - 1) + ", acceleration " + acceleration + ", explosion power " + explosionPower + "]";
    }
}
