// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.ingame.BookScreen (class_3872): shows one page of its
// contents: the page indicator and the page text wrapped to the 114 px page width.
package net.minecraft;

import java.util.List;

public class class_3872 extends class_437 {
    private final class_3931 contents;
    private int pageIndex;

    public class_3872(class_3931 contents) {
        super(class_2561.method_43473());
        this.contents = contents;
    }

    /** Moves to the page, clamped to the contents; true when the shown page changed. */
    public boolean method_17556(int index) { // setPage
        int page = Math.max(0, Math.min(index, this.contents.method_17560() - 1));
        if (page == this.pageIndex) {
            return false;
        }
        this.pageIndex = page;
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { // render
        this.method_25420(context);
        int x = (this.field_22789 - 192) / 2;
        int pageCount = Math.max(this.contents.method_17560(), 1);
        String indicator = "Page " + (this.pageIndex + 1) + " of " + pageCount;
        context.method_25303(this.field_22793, indicator, x + 148 - this.field_22793.method_1727(indicator), 18, 0);
        if (this.pageIndex < this.contents.method_17560()) {
            List<class_5481> lines = this.field_22793.method_1728(this.contents.method_17561(this.pageIndex), 114);
            for (int i = 0; i < Math.min(lines.size(), 128 / this.field_22793.field_2000); i++) {
                context.method_35720(this.field_22793, lines.get(i), x + 36, 32 + i * this.field_22793.field_2000, 0);
            }
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    // Stand-in for BookScreen.Contents (class_3872$class_3931): the pages a book screen shows.
    public static interface class_3931 {
        int method_17560(); // getPageCount

        class_5348 method_17561(int index); // getPageUnchecked
    }
}
