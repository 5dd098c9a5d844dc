// Stand-in for Minecraft 1.20.1 class_2498 (class_2498): only the members the mod uses.
package net.minecraft;

public class class_2498 {
    public class_3414 method_10595() { throw new UnsupportedOperationException("class_2498.method_10595"); } // getBreakSound
    public class_3414 method_10598() { throw new UnsupportedOperationException("class_2498.method_10598"); } // getPlaceSound
}
