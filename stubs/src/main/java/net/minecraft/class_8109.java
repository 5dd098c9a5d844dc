// Stand-in for Minecraft 1.20.1 class_8109 (class_8109): only the members the mod uses.
package net.minecraft;

public class class_8109 {
    public class_1282 method_48802(class_1657 a0) { throw new UnsupportedOperationException("class_8109.method_48802"); } // playerAttack
    public class_1282 method_48812(class_1309 a0) { throw new UnsupportedOperationException("class_8109.method_48812"); } // mobAttack
    public class_1282 method_48831() { throw new UnsupportedOperationException("class_8109.method_48831"); } // magic
}
