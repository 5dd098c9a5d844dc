// Stand-in for Minecraft 1.20.1 net.minecraft.item.ItemGroup (class_1761): a creative tab with a name, an icon and the
// entries its collector adds (collected when the tab is shown).
package net.minecraft;

import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final class_7914 entryCollector;

    private class_1761(class_2561 displayName, Supplier<class_1799> icon, class_7914 entryCollector) {
        this.displayName = displayName;
        this.icon = icon;
        this.entryCollector = entryCollector;
    }

    @Override
    public String toString() {
        return displayName.getString();
    }

    /** ItemGroup.Entries: where a collector adds stacks. */
    public static interface class_7704 {
        void accept(class_1799 stack);

        default void method_45420(class_1799 stack) { // add
            accept(stack);
        }

        default void method_45421(class_1935 item) { // add
            accept(new class_1799(item));
        }
    }

    /** ItemGroup.Builder (FabricItemGroup.builder() makes one). */
    public static class class_7913 {
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_7914 entryCollector;

        public class_7913() {
        }

        public class_1761.class_7913 method_47317(class_1761.class_7914 collector) { // entries
            entryCollector = collector;
            return this;
        }

        public class_1761.class_7913 method_47320(Supplier<class_1799> iconSupplier) { // icon
            icon = iconSupplier;
            return this;
        }

        public class_1761.class_7913 method_47321(class_2561 name) { // displayName
            displayName = name;
            return this;
        }

        public class_1761 method_47324() { // build
            return new class_1761(displayName, icon, entryCollector);
        }
    }

    /** ItemGroup.EntryCollector: adds the tab's stacks; the display context is not modelled (null). */
    @FunctionalInterface
    public static interface class_7914 {
        void accept(Object context, class_7704 entries);
    }
}
