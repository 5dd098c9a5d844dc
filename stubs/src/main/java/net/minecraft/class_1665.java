// Stand-in for Minecraft 1.20.1 net.minecraft.entity.projectile.PersistentProjectileEntity (class_1665): an arrow-like
// projectile with its base damage, punch level and who may pick it up.
package net.minecraft;

public class class_1665 extends class_1676 {
    public class_1665.class_1666 field_7572; // pickupType
    private double damage = 2.0;
    private int punch;

    public class_1665(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public void method_7438(double newDamage) { // setDamage
        damage = newDamage;
    }

    public void method_7449(int level) { // setPunch
        punch = level;
    }

    @Override
    public String toString() {
        String base = super.toString();
        return base.substring(0, base.length() - 1) + ", damage " + damage + ", punch " + punch + ", pickup " + field_7572 + "]";
    }

    /** PersistentProjectileEntity.PickupPermission: who may pick the projectile up. */
    public static enum class_1666 {
        field_7592; // DISALLOWED
    }
}
