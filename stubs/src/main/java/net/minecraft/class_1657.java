// Stand-in for Minecraft 1.20.1 net.minecraft.entity.player.PlayerEntity (class_1657): a named player with an inventory,
// abilities and hunger; chat, action-bar text, sounds, screens and screen closes go to standin.Out.
package net.minecraft;

import java.util.OptionalInt;
import java.util.UUID;
import standin.Out;

public class class_1657 extends class_1309 {
    public class_1703 field_7512; // currentScreenHandler
    private final String name;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final class_1702 hungerManager = new class_1702();
    private final class_1703 playerScreenHandler;
    private int screenHandlerSyncId;

    public class_1657(class_1937 world, UUID uuid, String name) {
        super(class_1299.PLAYER, world, uuid);
        this.name = name;
        this.playerScreenHandler = new InventoryMenu(inventory);
        this.field_7512 = playerScreenHandler;
        method_5996(class_5134.field_23721).method_6192(1.0);
        method_5996(class_5134.field_23719).method_6192(0.1);
    }

    /** tick (not in the tsv): a screen the player may no longer use closes. */
    @Override
    public void method_5773() {
        super.method_5773();
        if (field_7512 != playerScreenHandler && !field_7512.method_7597(this)) method_7346();
    }

    @Override
    public class_2561 method_5477() { // getName
        return class_2561.method_43470(name);
    }

    @Override
    float eyeHeight() {
        return method_5715() ? 1.27F : 1.62F;
    }

    /** openHandledScreen: closes the open screen, makes the menu with a fresh sync id and shows it. */
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return OptionalInt.empty();
        if (field_7512 != playerScreenHandler) method_7346();
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 handler = factory.method_17357(screenHandlerSyncId, inventory, this);
        if (handler == null) return OptionalInt.empty();
        field_7512 = handler;
        handler.opened(this, factory.method_5476());
        return OptionalInt.of(screenHandlerSyncId);
    }

    /** playSound: a sound only this player hears. */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        Out.player(name, "sound", sound.toString());
    }

    public class_1661 method_31548() { // getInventory
        return inventory;
    }

    public class_1656 method_31549() { // getAbilities
        return abilities;
    }

    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) { // dropItem
        return method_7329(stack, false, retainOwnership);
    }

    /** dropItem: the stack becomes an item entity thrown from the player's eyes (forward, or anywhere when thrown randomly). */
    public class_1542 method_7329(class_1799 stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), stack);
        item.method_6982(40);
        if (throwRandomly) {
            double angle = method_6051().method_43058() * Math.PI * 2.0;
            item.method_18800(Math.cos(angle) * 0.5, 0.2, Math.sin(angle) * 0.5);
        } else {
            item.method_18799(method_5828(1.0F).method_1021(0.3));
        }
        method_37908().method_8649(item);
        return item;
    }

    public class_1702 method_7344() { // getHungerManager
        return hungerManager;
    }

    /** closeHandledScreen: the open menu is closed and the player's own inventory menu is current again. */
    public void method_7346() {
        class_1703 closing = field_7512;
        closing.method_7595(this);
        field_7512 = playerScreenHandler;
        if (closing != playerScreenHandler) closing.closed(this);
    }

    /** sendMessage: chat, or the action bar above the hotbar when overlay. */
    public void method_7353(class_2561 message, boolean overlay) {
        Out.player(name, overlay ? "actionbar" : "chat", message.getString());
    }

    /** Creative players take no damage. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return !abilities.field_7477 && !method_7325() && super.method_5643(source, amount);
    }

    /** The whole inventory drops on death. */
    @Override
    void dropInventory() {
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5441(slot);
            if (!stack.method_7960()) method_7329(stack, true, false);
        }
    }

    @Override
    public class_1799 method_6047() { // getMainHandStack
        return inventory.mainHandStack();
    }

    @Override
    public class_1799 method_6079() { // getOffHandStack
        return inventory.method_5438(class_1661.OFF_HAND_SLOT);
    }

    @Override
    void setOffHandStack(class_1799 stack) {
        inventory.method_5447(class_1661.OFF_HAND_SLOT, stack);
    }

    @Override
    public class_1799 method_6118(class_1304 slot) { // getEquippedStack
        return method_6047();
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) { // equipStack
        inventory.method_5447(inventory.field_7545, stack);
    }

    @Override
    public String toString() {
        String base = super.toString();
        return base.substring(0, base.length() - 1) + ", " + inventory + ", screen " + field_7512 + "]";
    }

    /**
     * The player's own inventory menu (Minecraft's PlayerScreenHandler numbering): 0 crafting result, 1-4 crafting grid,
     * 5-8 armor head..feet, 9-35 main, 36-44 hotbar, 45 offhand. Shift-click moves between hotbar and the rest.
     */
    private static final class InventoryMenu extends class_1703 {
        private InventoryMenu(class_1661 inventory) {
            super(null, 0);
            class_1277 crafting = new class_1277(5);
            for (int slot = 0; slot < 5; slot++) method_7621(new class_1735(crafting, slot, 0, 0));
            for (int slot = 0; slot < 4; slot++) method_7621(new class_1735(inventory, 39 - slot, 8, 8 + slot * 18));
            for (int slot = 9; slot < 36; slot++) method_7621(new class_1735(inventory, slot, 8 + slot % 9 * 18, 84 + (slot / 9 - 1) * 18));
            for (int slot = 0; slot < 9; slot++) method_7621(new class_1735(inventory, slot, 8 + slot * 18, 142));
            method_7621(new class_1735(inventory, class_1661.OFF_HAND_SLOT, 77, 62));
        }

        @Override
        public boolean method_7597(class_1657 player) { // canUse
            return true;
        }

        /** quickMove: hotbar stacks go to the main rows, everything else to the hotbar (then the main rows). */
        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            class_1735 from = method_7611(slot);
            class_1799 stack = from.method_7677();
            if (stack.method_7960()) return class_1799.field_8037;
            if (slot >= 36 && slot < 45) {
                insert(stack, 9, 36);
            } else {
                insert(stack, 36, 45);
                if (slot < 9 || slot == 45) insert(stack, 9, 36);
            }
            if (stack.method_7960()) from.method_7673(class_1799.field_8037);
            from.inventory.method_5431();
            return class_1799.field_8037;
        }

        private void insert(class_1799 stack, int start, int end) {
            for (int index = start; index < end && !stack.method_7960(); index++) {
                class_1735 slot = method_7611(index);
                class_1799 there = slot.method_7677();
                if (!there.method_7960() && class_1799.method_31577(there, stack)) {
                    int moved = Math.min(stack.method_7947(), slot.maxCount(there) - there.method_7947());
                    if (moved > 0) {
                        there.method_7933(moved);
                        stack.method_7934(moved);
                    }
                }
            }
            for (int index = start; index < end && !stack.method_7960(); index++) {
                class_1735 slot = method_7611(index);
                if (slot.method_7677().method_7960()) {
                    int moved = Math.min(stack.method_7947(), slot.maxCount(stack));
                    slot.method_7673(stack.method_46651(moved));
                    stack.method_7934(moved);
                }
            }
        }
    }
}
