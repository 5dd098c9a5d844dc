// Stand-in for Minecraft 1.20.1 net.minecraft.text.Style (class_2583): only the members the mod uses.
package net.minecraft;

public class class_2583 {
    public static class_2583 field_24360; // EMPTY
    public class_2583 method_10949(class_2568 a0) { throw new UnsupportedOperationException("class_2583.method_10949"); } // withHoverEvent
    public class_2583 method_10958(class_2558 a0) { throw new UnsupportedOperationException("class_2583.method_10958"); } // withClickEvent
    public class_2583 method_10977(class_124 a0) { throw new UnsupportedOperationException("class_2583.method_10977"); } // withColor
    public class_2583 method_10978(Boolean a0) { throw new UnsupportedOperationException("class_2583.method_10978"); } // withItalic
    public class_2583 method_27704(class_2960 a0) { throw new UnsupportedOperationException("class_2583.method_27704"); } // withFont
    public class_2583 method_30938(Boolean a0) { throw new UnsupportedOperationException("class_2583.method_30938"); } // withUnderline
}
