// Stand-in for Minecraft 1.20.1 net.minecraft.entity.player.PlayerEntity (class_1657): only the members the mod uses.
package net.minecraft;

public class class_1657 extends class_1309 {
    public class_1703 field_7512; // currentScreenHandler
    public java.util.OptionalInt method_17355(class_3908 a0) { throw new UnsupportedOperationException("class_1657.method_17355"); } // openHandledScreen
    public void method_17356(class_3414 a0, class_3419 a1, float a2, float a3) { throw new UnsupportedOperationException("class_1657.method_17356"); } // playSound
    public class_1661 method_31548() { throw new UnsupportedOperationException("class_1657.method_31548"); } // getInventory
    public class_1656 method_31549() { throw new UnsupportedOperationException("class_1657.method_31549"); } // getAbilities
    public class_1542 method_7328(class_1799 a0, boolean a1) { throw new UnsupportedOperationException("class_1657.method_7328"); } // dropItem
    public class_1542 method_7329(class_1799 a0, boolean a1, boolean a2) { throw new UnsupportedOperationException("class_1657.method_7329"); } // dropItem
    public class_1702 method_7344() { throw new UnsupportedOperationException("class_1657.method_7344"); } // getHungerManager
    public void method_7346() { throw new UnsupportedOperationException("class_1657.method_7346"); } // closeHandledScreen
    public void method_7353(class_2561 a0, boolean a1) { throw new UnsupportedOperationException("class_1657.method_7353"); } // sendMessage
}
