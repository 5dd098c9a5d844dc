/*
 * Immutable map node for an adventure run: its id, kind, depth, battle theme, affix and the ids of
 * the nodes it leads to. It also builds localized title and description text from those fields.
 */
package org.elneren.infinite_card.adventure;

import java.util.List;

import org.elneren.infinite_card.battle.BattleAffix;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;

public record AdventureNode(int id, AdventureNodeType type, int depth, BattleTheme theme, BattleAffix affix, List<Integer> nextNodeIds) {
    /**
     * A null affix becomes NONE, and nextNodeIds is copied into an unmodifiable list so later
     * changes to the caller's list do not reach the node; List.copyOf throws on a null list or a
     * null element.
     */
    public AdventureNode {
        affix = affix == null ? BattleAffix.NONE : affix;
        nextNodeIds = List.copyOf(nextNodeIds);
    }

    public AdventureNode(int id, AdventureNodeType type, int depth, BattleTheme theme, List<Integer> nextNodeIds) {
        this(id, type, depth, theme, BattleAffix.NONE, nextNodeIds);
    }

    /**
     * The shortest form defaults the theme to PLAINS and the affix to NONE.
     */
    public AdventureNode(int id, AdventureNodeType type, int depth, List<Integer> nextNodeIds) {
        this(id, type, depth, BattleTheme.PLAINS, BattleAffix.NONE, nextNodeIds);
    }

    public String title(InfiniteCardLanguage language) {
        return InfiniteCardTexts.nodeTitle(language, type, theme);
    }

    /**
     * With an affix, the text is the base description, a newline, then the localized
     * affix.node_line text naming that affix.
     */
    public String description(InfiniteCardLanguage language) {
        String base = InfiniteCardTexts.nodeDescription(language, type, theme);
        if (affix == BattleAffix.NONE) {
            return base;
        }
        return base + "\n" + InfiniteCardTexts.t(language, "affix.node_line", InfiniteCardTexts.affixName(language, affix));
    }
}
