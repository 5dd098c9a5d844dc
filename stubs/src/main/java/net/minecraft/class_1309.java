// Stand-in for Minecraft 1.20.1 net.minecraft.entity.LivingEntity (class_1309): only the members the mod uses.
package net.minecraft;

public class class_1309 extends class_1297 {
    public float field_6220; // prevBodyYaw
    public float field_6259; // prevHeadYaw
    public void method_16080(class_1282 a0) { throw new UnsupportedOperationException("class_1309.method_16080"); } // drop
    public void method_23667(class_1268 a0, boolean a1) { throw new UnsupportedOperationException("class_1309.method_23667"); } // swingHand
    public double method_26825(class_1320 a0) { throw new UnsupportedOperationException("class_1309.method_26825"); } // getAttributeValue
    public boolean method_27071() { throw new UnsupportedOperationException("class_1309.method_27071"); } // shouldDropLoot
    public class_1324 method_5996(class_1320 a0) { throw new UnsupportedOperationException("class_1309.method_5996"); } // getAttributeInstance
    public class_1799 method_5998(class_1268 a0) { throw new UnsupportedOperationException("class_1309.method_5998"); } // getStackInHand
    public boolean method_6016(class_1291 a0) { throw new UnsupportedOperationException("class_1309.method_6016"); } // removeStatusEffect
    public void method_6025(float a0) { throw new UnsupportedOperationException("class_1309.method_6025"); } // heal
    public float method_6032() { throw new UnsupportedOperationException("class_1309.method_6032"); } // getHealth
    public void method_6033(float a0) { throw new UnsupportedOperationException("class_1309.method_6033"); } // setHealth
    public class_1799 method_6047() { throw new UnsupportedOperationException("class_1309.method_6047"); } // getMainHandStack
    public class_5819 method_6051() { throw new UnsupportedOperationException("class_1309.method_6051"); } // getRandom
    public boolean method_6054() { throw new UnsupportedOperationException("class_1309.method_6054"); } // shouldDropXp
    public boolean method_6057(class_1297 a0) { throw new UnsupportedOperationException("class_1309.method_6057"); } // canSee
    public float method_6063() { throw new UnsupportedOperationException("class_1309.method_6063"); } // getMaxHealth
    public void method_6078(class_1282 a0) { throw new UnsupportedOperationException("class_1309.method_6078"); } // onDeath
    public class_1799 method_6079() { throw new UnsupportedOperationException("class_1309.method_6079"); } // getOffHandStack
    public boolean method_6092(class_1293 a0) { throw new UnsupportedOperationException("class_1309.method_6092"); } // addStatusEffect
    public void method_6104(class_1268 a0) { throw new UnsupportedOperationException("class_1309.method_6104"); } // swingHand
    public class_1799 method_6118(class_1304 a0) { throw new UnsupportedOperationException("class_1309.method_6118"); } // getEquippedStack
    public void method_6122(class_1268 a0, class_1799 a1) { throw new UnsupportedOperationException("class_1309.method_6122"); } // setStackInHand
}
