// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.DrawContext (class_332): a recording context. Text draws
// (plain, centred, wrapped lines, tooltips) are collected in order; textures, fills, lines and scissors draw nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_332 {
    private final class_4587 matrices = new class_4587();
    private final List<String> texts = new ArrayList<>();

    /** The texts drawn so far, in drawing order (host side). */
    public List<String> drawnTexts() {
        return Collections.unmodifiableList(texts);
    }

    private void record(String text) {
        if (!text.isEmpty()) {
            texts.add(text);
        }
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) { // drawTexture
        java.util.Objects.requireNonNull(texture, "texture");
        // Textures are not drawn in the stand-in.
    }

    public void method_25292(int x1, int x2, int y, int color) { // drawHorizontalLine
        method_25294(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) { // fill
        // Fills are not drawn in the stand-in.
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) { // drawCenteredTextWithShadow
        method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }

    public void method_25301(int x, int y1, int y2, int color) { // drawVerticalLine
        method_25294(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color);
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) { // drawTextWithShadow
        record(text);
        return x + textRenderer.method_1727(text) + 1;
    }

    public int method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) { // drawTextWithShadow
        return method_25303(textRenderer, text.string(), x, y, color);
    }

    public void method_44379(int x1, int y1, int x2, int y2) { // enableScissor
        // Nothing is clipped: the stand-in draws no pixels.
    }

    public void method_44380() { // disableScissor
        // Nothing is clipped: the stand-in draws no pixels.
    }

    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) { // drawTooltip
        for (class_2561 line : lines) {
            record(line.getString());
        }
    }

    public class_4587 method_51448() { // getMatrices
        return matrices;
    }
}
