// Stand-in for Minecraft 1.20.1 net.minecraft.entity.damage.DamageSource (class_1282): only the members the mod uses.
package net.minecraft;

public class class_1282 {
    public boolean method_48789(class_6862 a0) { throw new UnsupportedOperationException("class_1282.method_48789"); } // isIn
    public class_1297 method_5529() { throw new UnsupportedOperationException("class_1282.method_5529"); } // getAttacker
}
