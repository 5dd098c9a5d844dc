package org.elneren.infinite_card;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.elneren.infinite_card.inventory.AdventureCardPackOpening;

/**
 * The held adventure card pack. Its contents and state live on the stack (AdventureCardPackData),
 * so the item only opens the pack screen for that stack.
 */
public class AdventureCardPackItem extends class_1792 {
    public AdventureCardPackItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // The screen opens on the server only; the held stack itself is handed over, so reveals
        // and claims are written onto it.
        class_1799 stack = user.method_5998(hand);
        if (!world.method_8608() && user instanceof class_3222 player) {
            AdventureCardPackOpening.open(player, stack);
        }
        return class_1271.method_29237(stack, world.method_8608());
    }
}
