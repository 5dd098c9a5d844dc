// Stand-in for Minecraft 1.20.1 net.minecraft.entity.projectile.PersistentProjectileEntity (class_1665): only the members the mod uses.
package net.minecraft;

public class class_1665 extends class_1676 {
    public class_1665.class_1666 field_7572; // pickupType
    public void method_7438(double a0) { throw new UnsupportedOperationException("class_1665.method_7438"); } // setDamage
    public void method_7449(int a0) { throw new UnsupportedOperationException("class_1665.method_7449"); } // setPunch
    public static enum class_1666 {
        field_7592;
    }
}
