// Stand-in for Minecraft 1.20.1 net.minecraft.screen.ScreenHandler (class_1703): a menu: its slots, the cursor stack and
// Minecraft's plain click handling (pick up / put / merge / exchange, shift-click through quickMove, hotbar swap). Opened
// as a player's screen, it reports the title and its own inventory's stacks (standin.Out "screen" and "slot" lines), and
// again from sendContentUpdates whenever those changed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import standin.Out;

public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.method_10211(); // slots
    private final class_3917<?> type;
    private final int syncId;
    private class_1799 cursorStack = class_1799.field_8037;
    private class_1657 viewer;
    private class_2561 title;
    private List<String> shown;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.syncId = syncId;
    }

    /** checkSize: the inventory must have at least the expected number of slots. */
    protected static void method_17359(class_1263 inventory, int expectedSize) {
        if (inventory.method_5439() < expectedSize) {
            throw new IllegalArgumentException("Container size " + inventory.method_5439() + " is smaller than expected " + expectedSize);
        }
    }

    public class_1799 method_34255() { // getCursorStack
        return cursorStack;
    }

    /** onSlotClick: slot -999 is outside the menu (throws the cursor stack); button 0 is left, 1 right; for SWAP the
     * button is the player's hotbar slot (0-8) or 40 for the offhand. */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (actionType == class_1713.field_7790 && slotIndex == -999) {
            if (!cursorStack.method_7960()) {
                class_1799 thrown = button == 0 ? cursorStack : cursorStack.method_46651(1);
                cursorStack.method_7934(thrown.method_7947());
                if (cursorStack.method_7960()) cursorStack = class_1799.field_8037;
                player.method_7328(thrown, true);
            }
            return;
        }
        if (slotIndex < 0 || slotIndex >= field_7761.size()) return;
        class_1735 slot = field_7761.get(slotIndex);
        if (actionType == class_1713.field_7790) {
            pickup(slot, button, player);
        } else if (actionType == class_1713.field_7794) {
            if (slot.method_7674(player)) method_7601(player, slotIndex);
        } else if (actionType == class_1713.field_7791) {
            swap(slot, button, player);
        }
    }

    private void pickup(class_1735 slot, int button, class_1657 player) {
        class_1799 inSlot = slot.method_7677();
        if (cursorStack.method_7960()) {
            if (inSlot.method_7960() || !slot.method_7674(player)) return;
            int amount = button == 0 ? inSlot.method_7947() : (inSlot.method_7947() + 1) / 2;
            cursorStack = slot.inventory.method_5434(slot.index, amount);
            return;
        }
        if (!slot.method_7680(cursorStack)) return;
        if (inSlot.method_7960()) {
            int amount = Math.min(button == 0 ? cursorStack.method_7947() : 1, slot.maxCount(cursorStack));
            slot.method_7673(cursorStack.method_46651(amount));
            cursorStack.method_7934(amount);
        } else if (class_1799.method_31577(inSlot, cursorStack)) {
            int amount = Math.min(button == 0 ? cursorStack.method_7947() : 1, slot.maxCount(inSlot) - inSlot.method_7947());
            if (amount <= 0) return;
            inSlot.method_7933(amount);
            cursorStack.method_7934(amount);
            slot.inventory.method_5431();
        } else if (slot.method_7674(player) && cursorStack.method_7947() <= slot.maxCount(cursorStack)) {
            slot.method_7673(cursorStack);
            cursorStack = inSlot;
        }
        if (cursorStack.method_7960()) cursorStack = class_1799.field_8037;
    }

    private void swap(class_1735 slot, int button, class_1657 player) {
        class_1661 inventory = player.method_31548();
        if (button < 0 || button >= 9 && button != class_1661.OFF_HAND_SLOT) return;
        if (slot.inventory == inventory && slot.index == button) return;
        class_1799 held = inventory.method_5438(button);
        class_1799 inSlot = slot.method_7677();
        if (!inSlot.method_7960() && !slot.method_7674(player) || !held.method_7960() && !slot.method_7680(held)) return;
        inventory.method_5447(button, inSlot);
        inventory.method_5431();
        slot.method_7673(held);
    }

    /** onClosed: the cursor stack goes back to the player, or to the ground when it does not fit. */
    public void method_7595(class_1657 player) {
        if (cursorStack.method_7960()) return;
        class_1799 stack = cursorStack;
        cursorStack = class_1799.field_8037;
        if (!player.method_31548().method_7394(stack) || !stack.method_7960()) player.method_7328(stack, false);
    }

    public abstract boolean method_7597(class_1657 player); // canUse

    public abstract class_1799 method_7601(class_1657 player, int slot); // quickMove

    public class_1735 method_7611(int index) { // getSlot
        return field_7761.get(index);
    }

    protected class_1735 method_7621(class_1735 slot) { // addSlot
        field_7761.add(slot);
        return slot;
    }

    /** sendContentUpdates: reports the screen again when the stacks of its own inventory changed since last shown. */
    public void method_7623() {
        if (viewer == null || viewer.field_7512 != this) return;
        if (!slotLines().equals(shown)) report();
    }

    /** The player opened this menu as a screen with this title. */
    void opened(class_1657 player, class_2561 screenTitle) {
        viewer = player;
        title = screenTitle;
        report();
    }

    /** The screen shown by the player was closed. */
    void closed(class_1657 player) {
        if (viewer == player) Out.player(player.method_5477().getString(), "close", title.getString());
        viewer = null;
    }

    private void report() {
        String name = viewer.method_5477().getString();
        shown = slotLines();
        Out.player(name, "screen", title.getString());
        for (String line : shown) Out.player(name, "slot", line);
    }

    /** "N: name | lore1 | lore2" for each non-empty slot that is not the viewer's own inventory. */
    private List<String> slotLines() {
        List<String> lines = new ArrayList<>();
        for (int index = 0; index < field_7761.size(); index++) {
            class_1735 slot = field_7761.get(index);
            if (slot.inventory == viewer.method_31548() || slot.method_7677().method_7960()) continue;
            lines.add(index + ": " + describe(slot.method_7677()));
        }
        return lines;
    }

    /** "name | lore1 | lore2" (with " xN" after the name for a stack of more than one); also used by the host. */
    public static String describe(class_1799 stack) {
        StringBuilder line = new StringBuilder(stack.method_7964().getString());
        if (stack.method_7947() > 1) line.append(" x").append(stack.method_7947());
        for (String lore : lore(stack)) line.append(" | ").append(lore);
        return line.toString();
    }

    /** The stack's lore lines (display.Lore, JSON texts) as plain strings. */
    private static List<String> lore(class_1799 stack) {
        List<String> lines = new ArrayList<>();
        class_2487 nbt = stack.method_7969();
        if (nbt == null || !nbt.method_10573("display", 10)) return lines;
        class_2499 lore = nbt.method_10562("display").method_10554("Lore", 8);
        for (int i = 0; i < lore.size(); i++) {
            String json = lore.method_10608(i);
            try {
                class_2561 text = class_2561.class_2562.method_10877(json);
                lines.add(text == null ? "" : text.getString());
            } catch (RuntimeException e) {
                lines.add(json);
            }
        }
        return lines;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + syncId + ", " + field_7761.size() + " slots"
                + (cursorStack.method_7960() ? "" : ", cursor " + cursorStack) + (title == null ? "" : ", '" + title.getString() + "'") + "]";
    }
}
