// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.MobEntity (class_1308): only the members the mod uses.
package net.minecraft;

public class class_1308 extends class_1309 {
    public class_1408 method_5942() { throw new UnsupportedOperationException("class_1308.method_5942"); } // getNavigation
    public void method_5946(class_1304 a0, float a1) { throw new UnsupportedOperationException("class_1308.method_5946"); } // setEquipmentDropChance
    public void method_5952(boolean a0) { throw new UnsupportedOperationException("class_1308.method_5952"); } // setCanPickUpLoot
    public void method_5971() { throw new UnsupportedOperationException("class_1308.method_5971"); } // setPersistent
    public void method_5977(boolean a0) { throw new UnsupportedOperationException("class_1308.method_5977"); } // setAiDisabled
    public void method_5980(class_1309 a0) { throw new UnsupportedOperationException("class_1308.method_5980"); } // setTarget
    public class_1333 method_5988() { throw new UnsupportedOperationException("class_1308.method_5988"); } // getLookControl
}
