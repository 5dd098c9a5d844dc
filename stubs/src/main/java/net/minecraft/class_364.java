// Stand-in for Minecraft 1.20.1 class_364 (class_364): only the members the mod uses.
package net.minecraft;

public interface class_364 {
    default boolean method_25401(double a0, double a1, double a2) { throw new UnsupportedOperationException("class_364.method_25401"); } // mouseScrolled
    default boolean method_25402(double a0, double a1, int a2) { throw new UnsupportedOperationException("class_364.method_25402"); } // mouseClicked
    default boolean method_25403(double a0, double a1, int a2, double a3, double a4) { throw new UnsupportedOperationException("class_364.method_25403"); } // mouseDragged
    default boolean method_25404(int a0, int a1, int a2) { throw new UnsupportedOperationException("class_364.method_25404"); } // keyPressed
    default boolean method_25406(double a0, double a1, int a2) { throw new UnsupportedOperationException("class_364.method_25406"); } // mouseReleased
}
