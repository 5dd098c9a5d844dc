// Stand-in for Minecraft 1.20.1 net.minecraft.entity.boss.ServerBossBar (class_3213): only the members the mod uses.
package net.minecraft;

public class class_3213 extends class_1259 {
    public void method_14088(class_3222 a0) { throw new UnsupportedOperationException("class_3213.method_14088"); } // addPlayer
    public void method_14089(class_3222 a0) { throw new UnsupportedOperationException("class_3213.method_14089"); } // removePlayer
    public void method_14091(boolean a0) { throw new UnsupportedOperationException("class_3213.method_14091"); } // setVisible
    public void method_14094() { throw new UnsupportedOperationException("class_3213.method_14094"); } // clearPlayers
}
