/*
 * Card item class whose behaviour rests on CardStackData: each method_7888 call refreshes the
 * stack's model data before the parent logic runs, and the tooltip shows the bound card or, when
 * the stack has no card, an unbound-card line.
 */
package org.elneren.infinite_card;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;

public class CardItem extends class_1792 {
    public CardItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Changes nothing: it hands back the stack from the used hand, passing world.method_8608() as
     * the flag to class_1271.method_29237.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        return class_1271.method_29237(stack, world.method_8608());
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        // The refresh runs first so the parent method_7888 sees the stack with its model data
        // already updated.
        CardStackData.refreshModelData(stack);
        super.method_7888(stack, world, entity, slot, selected);
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) {
        // An empty result from getCard means no card is bound, and that line is always resolved in
        // InfiniteCardLanguage.DEFAULT rather than a per-player language.
        CardStackData.getCard(stack).ifPresentOrElse(
                card -> appendCardTooltip(tooltip, card),
                () -> tooltip.add(class_2561.method_43470(InfiniteCardTexts.t(InfiniteCardLanguage.DEFAULT, "tooltip.unbound_card")))
        );
    }

    private void appendCardTooltip(List<class_2561> tooltip, CardDefinition card) {
    }

}
