// Stand-in for Minecraft 1.20.1 net.minecraft.server.world.ServerWorld (class_3218): only the members the mod uses.
package net.minecraft;

public class class_3218 extends class_1937 {
    public class_1297 method_14190(java.util.UUID a0) { throw new UnsupportedOperationException("class_3218.method_14190"); } // getEntity
    public int method_14199(class_2394 a0, double a1, double a2, double a3, int a4, double a5, double a6, double a7, double a8) { throw new UnsupportedOperationException("class_3218.method_14199"); } // spawnParticles
    public class_26 method_17983() { throw new UnsupportedOperationException("class_3218.method_17983"); } // getPersistentStateManager
}
