// Stand-in for Minecraft 1.20.1 net.minecraft.item.ItemStack (class_1799): an item, a count and an optional NBT compound;
// the custom name and lore live in the NBT as Minecraft keeps them (display.Name: JSON text, display.Lore: JSON strings).
package net.minecraft;

import java.util.Objects;

/**
 * Holds an item, a count and an optional NBT compound. Emptiness, counts, copying, combining and
 * the custom name work as Minecraft's ItemStack does for the members given here.
 */
public class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1935) null); // EMPTY

    private final class_1792 item;
    private int count;
    private class_2487 nbt;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public void method_30268(class_1799.class_5422 section) { // addHideFlag
        class_2487 tag = method_7948();
        tag.method_10569("HideFlags", tag.method_10550("HideFlags") | section.flag);
    }

    public boolean method_31573(class_6862<class_1792> tag) { // isIn
        return tag.contains(class_7923.field_41178.method_10221(method_7909()));
    }

    public boolean method_31574(class_1792 item) { // isOf
        return method_7909() == item;
    }

    public static boolean method_31577(class_1799 stack, class_1799 otherStack) { // canCombine
        if (!stack.method_31574(otherStack.method_7909())) return false;
        return stack.method_7960() && otherStack.method_7960() || Objects.equals(stack.nbt, otherStack.nbt);
    }

    public class_1799 method_46651(int count) { // copyWithCount
        if (method_7960()) return field_8037;
        class_1799 copy = method_7972();
        copy.method_7939(count);
        return copy;
    }

    public class_1792 method_7909() { // getItem
        return method_7960() ? class_1802.field_8162 : item;
    }

    public class_2487 method_7911(String key) { // getOrCreateSubNbt
        if (nbt != null && nbt.method_10573(key, 10)) return nbt.method_10562(key);
        class_2487 sub = new class_2487();
        method_7948().method_10566(key, sub);
        return sub;
    }

    public int method_7914() { // getMaxCount
        return method_7909().maxCount();
    }

    /** fromNbt: the stack written by writeNbt; an unreadable one is EMPTY. */
    public static class_1799 method_7915(class_2487 nbt) {
        try {
            class_1799 stack = new class_1799(class_7923.field_41178.method_10223(new class_2960(nbt.method_10558("id"))), nbt.method_10550("Count"));
            // The copied tag is kept as it is read; unlike Minecraft, the item never gets to
            // post-process it.
            if (nbt.method_10573("tag", 10)) stack.nbt = nbt.method_10562("tag").method_10553();
            return stack;
        } catch (RuntimeException e) {
            return field_8037;
        }
    }

    public void method_7933(int amount) { // increment
        method_7939(count + amount);
    }

    public void method_7934(int amount) { // decrement
        method_7933(-amount);
    }

    public void method_7939(int newCount) { // setCount
        count = newCount;
    }

    public int method_7947() { // getCount
        return method_7960() ? 0 : count;
    }

    public class_2487 method_7948() { // getOrCreateNbt
        if (nbt == null) nbt = new class_2487();
        return nbt;
    }

    public class_2487 method_7953(class_2487 compound) { // writeNbt
        compound.method_10582("id", class_7923.field_41178.method_10221(method_7909()).toString());
        compound.method_10566("Count", class_2520.Value.of((byte) 1, (byte) count));
        if (nbt != null) compound.method_10566("tag", nbt.method_10553());
        return compound;
    }

    public boolean method_7960() { // isEmpty
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getName: the custom name (display.Name) if it reads as JSON text, else the item's name (its translation key). */
    public class_2561 method_7964() {
        class_2487 display = nbt != null && nbt.method_10573("display", 10) ? nbt.method_10562("display") : null;
        if (display != null && display.method_10573("Name", 8)) {
            try {
                class_2561 name = class_2561.class_2562.method_10877(display.method_10558("Name"));
                if (name != null) return name;
            } catch (RuntimeException e) {
                display.method_10551("Name");
            }
        }
        return class_2561.method_43471(method_7909().translationKey());
    }

    public class_2487 method_7969() { // getNbt
        return nbt;
    }

    public class_1799 method_7972() { // copy
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        if (nbt != null) copy.nbt = nbt.method_10553();
        return copy;
    }

    /** setCustomName: stores the name as JSON text in display.Name; null removes it. */
    public class_1799 method_7977(class_2561 name) {
        if (name != null) {
            method_7911("display").method_10582("Name", class_2561.class_2562.method_10867(name));
        } else if (nbt != null && nbt.method_10573("display", 10)) {
            nbt.method_10562("display").method_10551("Name");
        }
        return this;
    }

    /**
     * Only stores the reference given. Unlike Minecraft, there is no damage re-check for
     * damageable items and no item post-processing of the new compound.
     */
    public void method_7980(class_2487 newNbt) { // setNbt
        nbt = newNbt;
    }

    public boolean method_7985() { // hasNbt
        return !method_7960() && nbt != null && !nbt.method_33133();
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }

    /** ItemStack.TooltipSection: the HideFlags bits the mod sets (MODIFIERS 2, UNBREAKABLE 4). */
    public static enum class_5422 {
        field_25769(2), field_25770(4);

        final int flag;

        class_5422(int flag) {
            this.flag = flag;
        }
    }
}
