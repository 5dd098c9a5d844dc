// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.ingame.BookScreen (class_3872): only the members the mod uses.
package net.minecraft;

public class class_3872 extends class_437 {
    public boolean method_17556(int a0) { throw new UnsupportedOperationException("class_3872.method_17556"); } // setPage
    public static interface class_3931 {
        default int method_17560() { throw new UnsupportedOperationException("class_3872$class_3931.method_17560"); } // getPageCount
        default class_5348 method_17561(int a0) { throw new UnsupportedOperationException("class_3872$class_3931.method_17561"); } // getPageUnchecked
    }
}
