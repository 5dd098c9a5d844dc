// Stand-in for Minecraft 1.20.1 net.minecraft.screen.SimpleNamedScreenHandlerFactory (class_747): a factory and a title.
package net.minecraft;

public class class_747 implements class_3908 {
    private final class_1270 factory;
    private final class_2561 title;

    public class_747(class_1270 factory, class_2561 title) {
        this.factory = factory;
        this.title = title;
    }

    @Override
    public class_1703 method_17357(int syncId, class_1661 playerInventory, class_1657 player) { // createMenu
        return factory.method_17357(syncId, playerInventory, player);
    }

    @Override
    public class_2561 method_5476() { // getDisplayName
        return title;
    }
}
