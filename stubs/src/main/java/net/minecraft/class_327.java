// Stand-in for Minecraft 1.20.1 net.minecraft.client.font.TextRenderer (class_327): a fixed-pitch font, 6 px per character
// (9 px for wide CJK characters, 0 for formatting codes), 9 px lines, word wrapping.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures text at a fixed pitch of 6 px per character, or 9 px in the listed CJK and kana blocks,
 * and skips each § code with its following character; Minecraft's TextRenderer instead takes each
 * width from the loaded font's glyph.
 */
public class class_327 {
    public final int field_2000 = 9; // fontHeight

    public int method_1727(String text) { // getWidth
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += charWidth(c);
        }
        return width;
    }

    public List<class_5481> method_1728(class_5348 text, int width) { // wrapLines
        String plain = text.getString();
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : plain.split("\n", -1)) {
            wrap(paragraph, width, lines);
        }
        return lines;
    }

    /** Greedy wrap: breaks at the last space that fits, else before the first character that does not fit. */
    private void wrap(String paragraph, int width, List<class_5481> lines) {
        int start = 0;
        while (true) {
            int lineWidth = 0;
            int lastSpace = -1;
            int end = start;
            while (end < paragraph.length()) {
                int next = paragraph.charAt(end) == '\u00a7' && end + 1 < paragraph.length() ? 0 : charWidth(paragraph.charAt(end));
                if (lineWidth + next > width && end > start) {
                    break;
                }
                if (paragraph.charAt(end) == ' ') {
                    lastSpace = end;
                }
                lineWidth += next;
                end += paragraph.charAt(end) == '\u00a7' && end + 1 < paragraph.length() ? 2 : 1;
            }
            if (end >= paragraph.length()) {
                String line = paragraph.substring(start);
                lines.add(() -> line);
                return;
            }
            int cut = lastSpace > start ? lastSpace : end;
            String line = paragraph.substring(start, cut);
            lines.add(() -> line);
            start = cut < paragraph.length() && paragraph.charAt(cut) == ' ' ? cut + 1 : cut;
        }
    }

    private static int charWidth(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        boolean wide = block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES;
        return wide ? 9 : 6;
    }
}
