// Stand-in for Minecraft 1.20.1 net.minecraft.entity.projectile.ProjectileEntity (class_1676): a projectile with its owner;
// it is aimed (velocity and rotation) but does not fly (no physics).
package net.minecraft;

import java.util.UUID;

public class class_1676 extends class_1297 {
    private UUID owner;

    public class_1676(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    void setOwner(class_1297 entity) {
        owner = entity == null ? null : entity.method_5667();
    }

    /** setVelocity: along (x, y, z) at the given speed, spread by the divergence, facing where it goes. */
    public void method_7485(double x, double y, double z, float speed, float divergence) {
        java.util.Random random = new java.util.Random();
        class_243 direction = new class_243(x, y, z).method_1029()
                .method_1031(random.nextGaussian() * 0.0075 * divergence, random.nextGaussian() * 0.0075 * divergence, random.nextGaussian() * 0.0075 * divergence)
                .method_1021(speed);
        method_18799(direction);
        double horizontal = Math.sqrt(direction.field_1352 * direction.field_1352 + direction.field_1350 * direction.field_1350);
        method_36456((float) Math.toDegrees(Math.atan2(direction.field_1352, direction.field_1350)));
        setPitch((float) Math.toDegrees(Math.atan2(direction.field_1351, horizontal)));
    }

    @Override
    public String toString() {
        String base = super.toString();
        return base.substring(0, base.length() - 1) + (owner == null ? "" : ", owner " + owner) + "]";
    }
}
