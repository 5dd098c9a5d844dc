// Stand-in for Minecraft 1.20.1 net.minecraft.text.MutableText (class_5250): only the members the mod uses.
package net.minecraft;

public class class_5250 implements class_2561 {
    public class_5250 method_10852(class_2561 a0) { throw new UnsupportedOperationException("class_5250.method_10852"); } // append
    public class_5250 method_10862(class_2583 a0) { throw new UnsupportedOperationException("class_5250.method_10862"); } // setStyle
    public class_5250 method_27692(class_124 a0) { throw new UnsupportedOperationException("class_5250.method_27692"); } // formatted
    public class_5250 method_27694(java.util.function.UnaryOperator a0) { throw new UnsupportedOperationException("class_5250.method_27694"); } // styled
    public class_5250 method_27695(class_124[] a0) { throw new UnsupportedOperationException("class_5250.method_27695"); } // formatted
}
