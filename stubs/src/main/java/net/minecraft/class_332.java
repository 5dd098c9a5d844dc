// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.DrawContext (class_332): only the members the mod uses.
package net.minecraft;

public class class_332 {
    public void method_25290(class_2960 a0, int a1, int a2, float a3, float a4, int a5, int a6, int a7, int a8) { throw new UnsupportedOperationException("class_332.method_25290"); } // drawTexture
    public void method_25292(int a0, int a1, int a2, int a3) { throw new UnsupportedOperationException("class_332.method_25292"); } // drawHorizontalLine
    public void method_25294(int a0, int a1, int a2, int a3, int a4) { throw new UnsupportedOperationException("class_332.method_25294"); } // fill
    public void method_25300(class_327 a0, String a1, int a2, int a3, int a4) { throw new UnsupportedOperationException("class_332.method_25300"); } // drawCenteredTextWithShadow
    public void method_25301(int a0, int a1, int a2, int a3) { throw new UnsupportedOperationException("class_332.method_25301"); } // drawVerticalLine
    public int method_25303(class_327 a0, String a1, int a2, int a3, int a4) { throw new UnsupportedOperationException("class_332.method_25303"); } // drawTextWithShadow
    public int method_35720(class_327 a0, class_5481 a1, int a2, int a3, int a4) { throw new UnsupportedOperationException("class_332.method_35720"); } // drawTextWithShadow
    public void method_44379(int a0, int a1, int a2, int a3) { throw new UnsupportedOperationException("class_332.method_44379"); } // enableScissor
    public void method_44380() { throw new UnsupportedOperationException("class_332.method_44380"); } // disableScissor
    public void method_51434(class_327 a0, java.util.List a1, int a2, int a3) { throw new UnsupportedOperationException("class_332.method_51434"); } // drawTooltip
    public class_4587 method_51448() { throw new UnsupportedOperationException("class_332.method_51448"); } // getMatrices
}
