/*
 * Shows a three-tab codex screen on the client: creature cards taken from the built-in set,
 * adventure node type and theme pairs, and rule entries covering sigils, battle affixes, run
 * events and music tracks. The constructor builds the three fixed lists once and copies the
 * caller's reveal stages and best-difficulty records. Each frame, the render method recomputes the
 * panel layout from the screen size, draws the current tab's list and then the detail view for
 * selectedIndex. The click handler repeats the same layout arithmetic to map rows and tab labels
 * back to indices, so the two must change together.
 */
package org.elneren.infinite_card.client.codex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1621;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_5481;

import org.elneren.infinite_card.adventure.AdventureNodeType;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.adventure.RunEventChoice;
import org.elneren.infinite_card.adventure.RunEventId;
import org.elneren.infinite_card.battle.BattleAffix;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardRarity;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.card.Sigil;
import org.elneren.infinite_card.card.SigilRegistry;
import org.elneren.infinite_card.codex.CodexStage;
import org.elneren.infinite_card.codex.NodeCodexRegistry;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.settings.RunDifficulty;

/**
 * Holds per-screen state: the current tab, the selected row within that tab's list, and the first
 * list row shown. selectedIndex indexes the current tab's list, which is why switchTab resets it.
 */
@Environment(EnvType.CLIENT)
public final class MobCodexScreen extends class_437 {
    /**
     * ARGB colours. The two panel shades carry alpha 0xEE so the backdrop shows faintly through
     * them; the text colours are fully opaque.
     */
    private static final int PANEL = 0xEE151210;
    private static final int PANEL_LIGHT = 0xEE2C241E;
    private static final int GOLD = 0xFFE6C46A;
    private static final int TEXT = 0xFFE8E0C8;
    private static final int MUTED = 0xFF9A907D;
    private static final int GREEN = 0xFF76C96B;

    /**
     * Only cards whose type is CREATURE. This order sets the mob list order and also the order of
     * names in a sigil's used-by line.
     */
    private final List<CardDefinition> cards;
    private final List<NodeEntry> nodes;
    private final List<RuleEntry> rules;
    /**
     * Reveal stage per card id. Ids absent from the map are treated as HIDDEN by stage().
     */
    private final Map<String, CodexStage> stages;
    /**
     * Best difficulty cleared, per node key from NodeCodexRegistry.key. A missing key means the
     * node has no record and is drawn muted.
     */
    private final Map<String, RunDifficulty> nodeRecords;
    private final InfiniteCardLanguage language;
    /**
     * Portrait entities are cached per card id so a new one is not built every frame. An entry is
     * replaced when its world is no longer the client's current world.
     */
    private final Map<String, class_1309> portraitEntities = new HashMap<>();
    private Tab tab = Tab.MOBS;
    private int selectedIndex;
    /**
     * Index of the first list row shown. It can leave the valid range after wheel input until
     * drawList clamps it.
     */
    private int scroll;

    /**
     * Assignment order matters: cards and stages must be set before firstUnlockedIndex reads them.
     * The initial selection then lands on the first creature whose stage is visible, or on 0 when
     * none is. Map.copyOf takes a snapshot, so later changes to the caller's maps do not reach
     * this screen, and it rejects null keys or values.
     */
    public MobCodexScreen(Map<String, CodexStage> stages, Map<String, RunDifficulty> nodeRecords, InfiniteCardLanguage language) {
        super(class_2561.method_43470(InfiniteCardTexts.t(language, "codex.title")));
        this.cards = BuiltinCards.all().stream()
                .filter(card -> card.type() == CardType.CREATURE)
                .toList();
        this.nodes = createNodeEntries();
        this.rules = createRuleEntries();
        this.stages = Map.copyOf(stages);
        this.nodeRecords = Map.copyOf(nodeRecords);
        this.language = language;
        this.selectedIndex = firstUnlockedIndex();
    }

    /**
     * Layout for a 480 by 270 screen: x = max(18, 240 - 190) = 50, y = max(16, 135 - 112) = 23, w
     * = min(380, 444) = 380, h = min(224, 238) = 224. On small screens the panel shrinks to keep
     * an 18 by 16 margin. The list sits at (x + 10, y + 28), and the detail pane starts listW + 22
     * from the panel edge.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context);
        int x = Math.max(18, this.field_22789 / 2 - 190);
        int y = Math.max(16, this.field_22790 / 2 - 112);
        int w = Math.min(380, this.field_22789 - 36);
        int h = Math.min(224, this.field_22790 - 32);
        int listW = 132;

        fillPanel(context, x, y, w, h);
        context.method_25303(this.field_22793, tabTitle(), x + 12, y + 10, GOLD);
        // Tab labels are placed at x + 142, 190 and 238. The click boxes in method_25402 are
        // offset from these, so moving a label means moving its box too.
        context.method_25303(this.field_22793, InfiniteCardTexts.t(language, "codex.tab.mobs"), x + 142, y + 10, tab == Tab.MOBS ? GOLD : MUTED);
        context.method_25303(this.field_22793, InfiniteCardTexts.t(language, "codex.tab.nodes"), x + 190, y + 10, tab == Tab.NODES ? GOLD : MUTED);
        context.method_25303(this.field_22793, InfiniteCardTexts.t(language, "codex.tab.rules"), x + 238, y + 10, tab == Tab.RULES ? GOLD : MUTED);
        if (tab == Tab.MOBS) {
            // The revealed count includes every visible stage, including cards not yet at the full
            // stage.
            context.method_25303(this.field_22793, InfiniteCardTexts.t(language, "codex.revealed", revealedCount(), cards.size()), x + w - 92, y + 10, MUTED);
        }

        // drawList also clamps scroll against the current tab's size each frame; the detail pane
        // depends only on selectedIndex.
        drawList(context, x + 10, y + 28, listW, h - 38, mouseX, mouseY);
        switch (tab) {
            case MOBS -> drawDetails(context, x + listW + 22, y + 30, w - listW - 34, h - 42);
            case NODES -> drawNodeDetails(context, x + listW + 22, y + 30, w - listW - 34, h - 42);
            case RULES -> drawRuleDetails(context, x + listW + 22, y + 30, w - listW - 34, h - 42);
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    private String tabTitle() {
        return switch (tab) {
            case MOBS -> InfiniteCardTexts.t(language, "codex.title");
            case NODES -> InfiniteCardTexts.t(language, "codex.node_title");
            case RULES -> InfiniteCardTexts.t(language, "codex.rule_title");
        };
    }

    /**
     * Each row is 16 pixels. With h = 186 (panel height 224 minus 38) that gives 11 whole rows,
     * and a partial row at the bottom is never drawn. maxScroll = size - visible, so with 40
     * entries scroll ends up in 0..29 and the last row shown is index 39.
     */
    private void drawList(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY) {
        context.method_25294(x, y, x + w, y + h, PANEL_LIGHT);
        int rowH = 16;
        int size = itemCount();
        int visible = h / rowH;
        int maxScroll = Math.max(0, size - visible);
        // Clamping happens here rather than in the wheel handler. Any value left by scrolling is
        // brought back into range before rows are indexed.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        for (int i = 0; i < visible && i + scroll < size; i++) {
            int index = i + scroll;
            int rowY = y + i * rowH;
            // The selected highlight takes priority; hover shading shows only on other rows.
            boolean selected = index == selectedIndex;
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= rowY && mouseY < rowY + rowH;
            if (selected) {
                context.method_25294(x + 2, rowY + 1, x + w - 2, rowY + rowH - 1, 0xAA6A4F24);
            } else if (hover) {
                context.method_25294(x + 2, rowY + 1, x + w - 2, rowY + rowH - 1, 0x6644382E);
            }

            if (tab == Tab.MOBS) {
                CardDefinition card = cards.get(index);
                CodexStage stage = stage(card);
                // Hidden cards keep their rarity letter but show the unknown label in muted
                // colour. The player sees how many slots exist and their rarity, without the
                // names.
                String name = stage.visible() ? InfiniteCardTexts.cardName(language, card.id()) : InfiniteCardTexts.t(language, "codex.unknown");
                int color = stage.visible() ? TEXT : MUTED;
                context.method_25303(this.field_22793, rarityMark(card.rarity()) + " " + name, x + 6, rowY + 4, color);
            } else if (tab == Tab.NODES) {
                NodeEntry node = nodes.get(index);
                // A node row is drawn bright only once it has a recorded best difficulty.
                RunDifficulty best = nodeRecords.get(node.key());
                int color = best == null ? MUTED : TEXT;
                context.method_25303(this.field_22793, node.shortLabel(language), x + 6, rowY + 4, color);
            } else {
                RuleEntry rule = rules.get(index);
                context.method_25303(this.field_22793, rule.listLabel(language), x + 6, rowY + 4, TEXT);
            }
        }
    }

    /**
     * Size of the current tab's list. drawList and the click handler both bound their indices by
     * it.
     */
    private int itemCount() {
        return switch (tab) {
            case MOBS -> cards.size();
            case NODES -> nodes.size();
            case RULES -> rules.size();
        };
    }

    /**
     * The stage gives three outcomes. Not visible shows the unknown title, a placeholder portrait
     * and the hint. Visible but not full shows the real name and portrait but still stops at the
     * hint. Full draws type, rarity, cost and stats, optional tribe and sigil lines, and the role
     * at the bottom.
     */
    private void drawDetails(class_332 context, int x, int y, int w, int h) {
        CardDefinition card = cards.get(selectedIndex);
        CodexStage stage = stage(card);
        boolean visible = stage.visible();
        boolean full = stage.full();
        context.method_25294(x, y, x + w, y + h, PANEL_LIGHT);
        context.method_25303(this.field_22793, visible ? InfiniteCardTexts.cardName(language, card.id()) : InfiniteCardTexts.t(language, "codex.unknown_creature"), x + 12, y + 10, visible ? GOLD : MUTED);

        if (visible) {
            drawOfficialPortrait(context, x + 18, y + 30, 64, card.id());
        } else {
            drawLockedPortrait(context, x + 18, y + 30, 64);
        }

        int textX = x + 100;
        int line = y + 32;
        if (!visible) {
            drawWrapped(context, InfiniteCardTexts.t(language, "codex.locked_hint"), textX, line, w - 112, MUTED);
            return;
        }

        if (!full) {
            drawWrapped(context, InfiniteCardTexts.t(language, "codex.locked_hint"), textX, line, w - 112, MUTED);
            return;
        }

        // Each drawLine returns the next position 13 pixels down, so these lines stack in call
        // order.
        line = drawLine(context, InfiniteCardTexts.t(language, "codex.type", InfiniteCardTexts.typeName(language, card.type())), textX, line, TEXT);
        line = drawLine(context, InfiniteCardTexts.t(language, "codex.rarity", InfiniteCardTexts.rarityName(language, card.rarity())), textX, line, rarityColor(card.rarity()));
        line = drawLine(context, InfiniteCardTexts.t(language, "codex.cost", card.cost().materials(), card.cost().sacrifices()), textX, line, TEXT);
        line = drawLine(context, InfiniteCardTexts.t(language, "codex.stats", card.attack(), card.health()), textX, line, TEXT);

        if (!card.tribes().isEmpty()) {
            // Tribe enum names become keys of the form tribe.<lowercase name> and are translated
            // through names(). Locale.ROOT keeps the lowercasing independent of the system locale.
            line = drawLine(context, InfiniteCardTexts.t(language, "codex.tribe", names(card.tribes().stream().map(tribe -> "tribe." + tribe.name().toLowerCase(Locale.ROOT)).collect(Collectors.toList()))), textX, line, TEXT);
        }
        if (!card.sigils().isEmpty()) {
            line = drawLine(context, InfiniteCardTexts.t(language, "codex.sigil", card.sigils().stream().map(sigil -> InfiniteCardTexts.sigilName(language, sigil)).collect(Collectors.joining(", "))), textX, line, GREEN);
            // The summary starts 2 pixels under the sigil line and wraps to the pane width minus
            // 112, the space right of the portrait.
            drawWrapped(context, sigilSummary(card), textX, line + 2, w - 112, MUTED);
        }

        // The role line is anchored 18 pixels above the pane bottom, whatever number of lines were
        // stacked above it.
        context.method_25303(this.field_22793, InfiniteCardTexts.t(language, "codex.role", roleText(card)), x + 18, y + h - 18, MUTED);
    }

    /**
     * Shows node type, theme and best clear. The best line gets an extra 6 pixels of gap and turns
     * green once a record exists.
     */
    private void drawNodeDetails(class_332 context, int x, int y, int w, int h) {
        NodeEntry node = nodes.get(selectedIndex);
        RunDifficulty best = nodeRecords.get(node.key());
        context.method_25294(x, y, x + w, y + h, PANEL_LIGHT);
        context.method_25303(this.field_22793, node.title(language), x + 12, y + 10, GOLD);

        int line = y + 34;
        line = drawLine(context, InfiniteCardTexts.t(language, "codex.node_type", InfiniteCardTexts.nodeTypeName(language, node.type())), x + 16, line, TEXT);
        line = drawLine(context, InfiniteCardTexts.t(language, "codex.node_theme", InfiniteCardTexts.themeName(language, node.theme())), x + 16, line, TEXT);
        line = drawLine(context, best == null
                ? InfiniteCardTexts.t(language, "codex.node_best_none")
                : InfiniteCardTexts.t(language, "codex.node_best", InfiniteCardTexts.difficultyName(language, best)), x + 16, line + 6, best == null ? MUTED : GREEN);
        drawWrapped(context, InfiniteCardTexts.t(language, "codex.node_hint"), x + 16, line + 12, w - 32, MUTED);
    }

    /**
     * Dispatches on the entry's kind. Each branch reads only the field that the entry's factory
     * method filled in; the other payload fields may be null.
     */
    private void drawRuleDetails(class_332 context, int x, int y, int w, int h) {
        RuleEntry rule = rules.get(selectedIndex);
        context.method_25294(x, y, x + w, y + h, PANEL_LIGHT);
        context.method_25303(this.field_22793, rule.title(language), x + 12, y + 10, GOLD);

        int line = y + 34;
        line = drawLine(context, InfiniteCardTexts.t(language, "codex.rule_category", rule.categoryName(language)), x + 16, line, TEXT);
        switch (rule.kind()) {
            case SIGIL -> drawSigilRule(context, rule.sigil(), x + 16, line + 3, w - 32);
            case AFFIX -> drawAffixRule(context, rule.affix(), x + 16, line + 3, w - 32);
            case RUN_EVENT -> drawRunEventRule(context, rule.eventId(), x + 16, line + 3, w - 32);
            case BGM -> drawBgmRule(context, rule.bgmKey(), x + 16, line + 3, w - 32);
        }
    }

    /**
     * Draws three stacked blocks, each 4 pixels below the previous block's last line: the sigil
     * summary, its registry categories, then the names of cards carrying the sigil. Because cards
     * holds only creatures, non-creature cards are never listed here. With no match the line shows
     * "-".
     */
    private void drawSigilRule(class_332 context, Sigil sigil, int x, int y, int width) {
        int line = drawWrappedReturnY(context, InfiniteCardTexts.sigilSummary(language, sigil), x, y, width, TEXT);
        String categories = SigilRegistry.categories(sigil).stream()
                .map(category -> InfiniteCardTexts.sigilCategoryName(language, category))
                .collect(Collectors.joining(", "));
        line = drawWrappedReturnY(context, InfiniteCardTexts.t(language, "codex.rule_categories", categories), x, line + 4, width, MUTED);
        String users = cards.stream()
                .filter(card -> card.sigils().contains(sigil))
                .map(card -> InfiniteCardTexts.cardName(language, card.id()))
                .collect(Collectors.joining(", "));
        drawWrapped(context, InfiniteCardTexts.t(language, "codex.rule_used_by", users.isBlank() ? "-" : users), x, line + 4, width, MUTED);
    }

    private void drawAffixRule(class_332 context, BattleAffix affix, int x, int y, int width) {
        int line = drawWrappedReturnY(context, InfiniteCardTexts.affixDescription(language, affix), x, y, width, TEXT);
        // The NONE affix is drawn muted; every other affix appears in gold next to its danger
        // value.
        line = drawLine(context, InfiniteCardTexts.t(language, "codex.rule_danger", affix.danger()), x, line + 4, affix == BattleAffix.NONE ? MUTED : GOLD);
        drawWrapped(context, InfiniteCardTexts.t(language, "codex.rule_affix_hint"), x, line + 4, width, MUTED);
    }

    /**
     * Shows the event description, then choice A in green and choice B in gold. Each choice is
     * written as its name, a dash and its lore.
     */
    private void drawRunEventRule(class_332 context, RunEventId eventId, int x, int y, int width) {
        int line = drawWrappedReturnY(context, InfiniteCardTexts.runEventDescription(language, eventId), x, y, width, TEXT);
        line = drawWrappedReturnY(context, InfiniteCardTexts.runEventOptionName(language, eventId, RunEventChoice.A) + " - " + InfiniteCardTexts.runEventOptionLore(language, eventId, RunEventChoice.A), x, line + 4, width, GREEN);
        drawWrapped(context, InfiniteCardTexts.runEventOptionName(language, eventId, RunEventChoice.B) + " - " + InfiniteCardTexts.runEventOptionLore(language, eventId, RunEventChoice.B), x, line + 4, width, GOLD);
    }

    /**
     * The key is spliced into translation keys. For battle_default_loop, the name comes from
     * codex.bgm.battle_default_loop.name, and the resource line shows battle.default.loop because
     * underscores become dots.
     */
    private void drawBgmRule(class_332 context, String bgmKey, int x, int y, int width) {
        int line = drawWrappedReturnY(context, InfiniteCardTexts.t(language, "codex.bgm." + bgmKey + ".description"), x, y, width, TEXT);
        line = drawLine(context, InfiniteCardTexts.t(language, "codex.bgm.trigger", InfiniteCardTexts.t(language, "codex.bgm." + bgmKey + ".trigger")), x, line + 4, GREEN);
        drawWrapped(context, InfiniteCardTexts.t(language, "codex.bgm.resource", bgmKey.replace('_', '.')), x, line + 4, width, MUTED);
    }

    /**
     * Draws one unwrapped line and returns y + 13 as the next line's position.
     */
    private int drawLine(class_332 context, String text, int x, int y, int color) {
        context.method_25303(this.field_22793, text, x, y, color);
        return y + 13;
    }

    /**
     * Wraps text to the given width and draws each piece 11 pixels apart. Nothing is returned, so
     * each call in this screen draws the last flowing block of its pane.
     */
    private void drawWrapped(class_332 context, String text, int x, int y, int width, int color) {
        List<class_5481> lines = this.field_22793.method_1728(class_2561.method_43470(text), width);
        for (class_5481 line : lines) {
            context.method_35720(this.field_22793, line, x, y, color);
            y += 11;
        }
    }

    /**
     * Same wrapping as drawWrapped, but returns the y just past the last line. A two-line text
     * starting at 50 returns 72.
     */
    private int drawWrappedReturnY(class_332 context, String text, int x, int y, int width, int color) {
        List<class_5481> lines = this.field_22793.method_1728(class_2561.method_43470(text), width);
        for (class_5481 line : lines) {
            context.method_35720(this.field_22793, line, x, y, color);
            y += 11;
        }
        return y;
    }

    /**
     * Draws the frame, then the entity, or the placeholder when the card has no portrait spec or
     * no entity could be made. The entity is centred horizontally at x + size / 2 plus xOffset,
     * with y + yOffset as its vertical anchor. For a zombie in a 64-pixel square that anchor is 76
     * pixels down. The calls bracketing the draw limit it to the square.
     */
    private void drawOfficialPortrait(class_332 context, int x, int y, int size, String cardId) {
        PortraitSpec spec = portraitSpec(cardId);
        context.method_25294(x - 4, y - 4, x + size + 4, y + size + 4, 0xFF332820);
        class_1309 entity = portraitEntity(cardId, spec);
        if (spec == null || entity == null) {
            drawLockedPortrait(context, x, y, size);
            return;
        }
        context.method_44379(x, y, x + size, y + size);
        class_490.method_2486(context, x + size / 2 + spec.xOffset(), y + spec.yOffset(), spec.scale(), 0.0F, 0.0F, entity);
        context.method_44380();
    }

    /**
     * Draws a frame, a dark square and a centred question mark. Used for hidden cards and for
     * cards without a usable portrait.
     */
    private void drawLockedPortrait(class_332 context, int x, int y, int size) {
        context.method_25294(x - 4, y - 4, x + size + 4, y + size + 4, 0xFF332820);
        context.method_25294(x, y, x + size, y + size, 0xFF17130F);
        context.method_25300(this.field_22793, "?", x + size / 2, y + size / 2 - 4, MUTED);
    }

    /**
     * Returns null when the card has no spec or no client world is loaded, since the entity is
     * built against that world. A null from the entity factory is not cached, so creation is tried
     * again on the next frame.
     */
    private class_1309 portraitEntity(String cardId, PortraitSpec spec) {
        if (spec == null || class_310.method_1551().field_1687 == null) {
            return null;
        }
        class_1309 entity = portraitEntities.get(cardId);
        // Cached entities are recreated when the client world changes
        if (entity == null || entity.method_37908() != class_310.method_1551().field_1687) {
            entity = spec.entityType().method_5883(class_310.method_1551().field_1687);
            if (entity != null) {
                configurePortraitEntity(entity, cardId);
                portraitEntities.put(cardId, entity);
            }
        }
        return entity;
    }

    /**
     * Each slime-type pair of card ids shares one entity type. The size argument is 1 for the
     * small ids and 3 for the large ones, and portraitSpec gives them scales of 54 and 28 to suit
     * the 64-pixel square. Other entities are left as created.
     */
    private void configurePortraitEntity(class_1309 entity, String cardId) {
        if (entity instanceof class_1621 slime) {
            if ("slimelet".equals(cardId) || "magma_cubelet".equals(cardId)) {
                slime.method_7161(1, true);
            } else if ("slime".equals(cardId) || "magma_cube".equals(cardId)) {
                slime.method_7161(3, true);
            }
        }
    }

    /**
     * Maps card ids to an entity type, render scale, vertical offset and horizontal offset. Any id
     * without a case returns null and falls back to the placeholder even when revealed. Large
     * bodies get small scales (ender_dragon 14) and small ones get large scales (silverfish 58),
     * and tall bodies use larger y offsets.
     */
    private PortraitSpec portraitSpec(String cardId) {
        return switch (cardId) {
            case "chicken" -> new PortraitSpec(class_1299.field_6132, 42, 58, 0);
            case "sheep" -> new PortraitSpec(class_1299.field_6115, 42, 58, 0);
            case "cow" -> new PortraitSpec(class_1299.field_6085, 38, 60, 0);
            case "bee" -> new PortraitSpec(class_1299.field_20346, 48, 58, 0);
            case "pig" -> new PortraitSpec(class_1299.field_6093, 42, 58, 0);
            case "wolf" -> new PortraitSpec(class_1299.field_6055, 40, 60, 0);
            case "zombie" -> new PortraitSpec(class_1299.field_6051, 34, 76, 0);
            case "zombie_villager" -> new PortraitSpec(class_1299.field_6054, 34, 76, 0);
            case "husk" -> new PortraitSpec(class_1299.field_6071, 34, 76, 0);
            case "drowned" -> new PortraitSpec(class_1299.field_6123, 34, 76, 0);
            case "skeleton" -> new PortraitSpec(class_1299.field_6137, 34, 76, 0);
            case "stray" -> new PortraitSpec(class_1299.field_6098, 34, 76, 0);
            case "wither_skeleton" -> new PortraitSpec(class_1299.field_6076, 34, 78, 0);
            case "creeper" -> new PortraitSpec(class_1299.field_6046, 38, 76, 0);
            case "slime" -> new PortraitSpec(class_1299.field_6069, 28, 58, 0);
            case "slimelet" -> new PortraitSpec(class_1299.field_6069, 54, 58, 0);
            case "magma_cube" -> new PortraitSpec(class_1299.field_6102, 28, 58, 0);
            case "magma_cubelet" -> new PortraitSpec(class_1299.field_6102, 54, 58, 0);
            case "spider" -> new PortraitSpec(class_1299.field_6079, 42, 58, 0);
            case "cave_spider" -> new PortraitSpec(class_1299.field_6084, 52, 58, 0);
            case "bat" -> new PortraitSpec(class_1299.field_6108, 52, 58, 0);
            case "silverfish" -> new PortraitSpec(class_1299.field_6125, 58, 58, 0);
            case "frog" -> new PortraitSpec(class_1299.field_37419, 50, 60, 0);
            case "tadpole" -> new PortraitSpec(class_1299.field_37420, 58, 58, 0);
            case "rabbit" -> new PortraitSpec(class_1299.field_6140, 46, 60, 0);
            case "camel" -> new PortraitSpec(class_1299.field_40116, 24, 82, 0);
            case "cod" -> new PortraitSpec(class_1299.field_6070, 56, 58, 0);
            case "salmon" -> new PortraitSpec(class_1299.field_6073, 52, 58, 0);
            case "pufferfish" -> new PortraitSpec(class_1299.field_6062, 54, 58, 0);
            case "turtle" -> new PortraitSpec(class_1299.field_6113, 38, 58, 0);
            case "guardian" -> new PortraitSpec(class_1299.field_6118, 42, 58, 0);
            case "witch" -> new PortraitSpec(class_1299.field_6145, 34, 76, 0);
            case "blaze" -> new PortraitSpec(class_1299.field_6099, 34, 72, 0);
            case "pillager" -> new PortraitSpec(class_1299.field_6105, 34, 76, 0);
            case "vindicator" -> new PortraitSpec(class_1299.field_6117, 34, 76, 0);
            case "evoker" -> new PortraitSpec(class_1299.field_6090, 34, 76, 0);
            case "enderman" -> new PortraitSpec(class_1299.field_6091, 32, 86, 0);
            case "endermite" -> new PortraitSpec(class_1299.field_6128, 58, 58, 0);
            case "zombified_piglin" -> new PortraitSpec(class_1299.field_6050, 34, 76, 0);
            case "ghast" -> new PortraitSpec(class_1299.field_6107, 24, 64, 0);
            case "strider" -> new PortraitSpec(class_1299.field_23214, 38, 68, 0);
            case "shulker" -> new PortraitSpec(class_1299.field_6109, 38, 60, 0);
            case "iron_golem" -> new PortraitSpec(class_1299.field_6147, 28, 82, 0);
            case "ravager" -> new PortraitSpec(class_1299.field_6134, 24, 66, 0);
            case "warden" -> new PortraitSpec(class_1299.field_38095, 24, 82, 0);
            case "wither" -> new PortraitSpec(class_1299.field_6119, 26, 76, 0);
            case "ender_dragon" -> new PortraitSpec(class_1299.field_6116, 14, 70, 0);
            default -> null;
        };
    }

    /**
     * Every spec listed in portraitSpec uses an xOffset of 0.
     */
    @Environment(EnvType.CLIENT)
    private record PortraitSpec(class_1299<? extends class_1309> entityType, int scale, int yOffset, int xOffset) {
    }

    /**
     * Three nested fills, inset 2 and then 4 pixels, give a dark border, the translucent panel and
     * a slightly lighter inner field.
     */
    private void fillPanel(class_332 context, int x, int y, int w, int h) {
        context.method_25294(x, y, x + w, y + h, 0xFF0C0A08);
        context.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, PANEL);
        context.method_25294(x + 4, y + 4, x + w - 4, y + h - 4, 0xCC211A14);
    }

    /**
     * Rebuilds the render layout to hit-test. The list area spans only whole rows: with h = 186,
     * 11 rows of 16 give a 176-pixel band. With the list top at 51, a click at mouseY 100 picks
     * row (100 - 51) / 16 = 3, that is index scroll + 3. Rows past the end of the list fall
     * through to the tab check.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int x = Math.max(18, this.field_22789 / 2 - 190) + 10;
        int y = Math.max(16, this.field_22790 / 2 - 112) + 28;
        int rowH = 16;
        int listW = 132;
        int h = Math.min(224, this.field_22790 - 32) - 38;
        if (mouseX >= x && mouseX < x + listW && mouseY >= y && mouseY < y + (h / rowH) * rowH) {
            int index = scroll + (int) ((mouseY - y) / rowH);
            int size = itemCount();
            if (index >= 0 && index < size) {
                selectedIndex = index;
                return true;
            }
        }
        // Tab boxes are 16 pixels tall, starting 2 pixels above the label text. Horizontally, MOBS
        // covers x + 138 to 182 around its label at 142, NODES covers 186 to 232 and RULES covers
        // 234 to 282. Clicks in the gaps between boxes select nothing.
        int tabY = Math.max(16, this.field_22790 / 2 - 112) + 8;
        int tabX = Math.max(18, this.field_22789 / 2 - 190);
        if (mouseY >= tabY && mouseY <= tabY + 16) {
            if (mouseX >= tabX + 138 && mouseX <= tabX + 182) {
                switchTab(Tab.MOBS);
                return true;
            }
            if (mouseX >= tabX + 186 && mouseX <= tabX + 232) {
                switchTab(Tab.NODES);
                return true;
            }
            if (mouseX >= tabX + 234 && mouseX <= tabX + 282) {
                switchTab(Tab.RULES);
                return true;
            }
        }
        // Clicks outside the list and the tabs go to the superclass.
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Moves one row per event, whatever the size of amount. A positive amount lowers scroll and
     * shows earlier rows. The value is not clamped here; drawList does that on the next frame.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        scroll -= (int) Math.signum(amount);
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Returns the index of the first card whose stage is visible, or 0 when none are. Only the
     * constructor uses it, so switching back to MOBS later selects index 0 instead.
     */
    private int firstUnlockedIndex() {
        for (int i = 0; i < cards.size(); i++) {
            if (stage(cards.get(i)).visible()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Clicking the active tab keeps its selection and scroll. Switching tabs resets both to 0,
     * since the old indices belong to a different list.
     */
    private void switchTab(Tab next) {
        if (tab == next) {
            return;
        }
        tab = next;
        selectedIndex = 0;
        scroll = 0;
    }

    /**
     * Cards with no entry in stages count as HIDDEN, so a card that is new to the caller's data
     * starts unrevealed.
     */
    private CodexStage stage(CardDefinition card) {
        return stages.getOrDefault(card.id(), CodexStage.HIDDEN);
    }

    /**
     * Counts creature cards whose stage is visible, for the header counter on the mobs tab.
     */
    private int revealedCount() {
        int count = 0;
        for (CardDefinition card : cards) {
            if (stage(card).visible()) {
                count++;
            }
        }
        return count;
    }

    /**
     * One-letter tag shown before each name in the mob list, also for hidden cards.
     */
    private String rarityMark(CardRarity rarity) {
        return switch (rarity) {
            case COMMON -> "C";
            case UNCOMMON -> "U";
            case RARE -> "R";
            case BOSS -> "B";
        };
    }

    /**
     * Rare and boss cards share gold, so only the list letter tells them apart.
     */
    private int rarityColor(CardRarity rarity) {
        return switch (rarity) {
            case COMMON -> TEXT;
            case UNCOMMON -> GREEN;
            case RARE, BOSS -> GOLD;
        };
    }

    /**
     * Treats each value as a translation key and joins the translated texts with commas.
     */
    private String names(List<String> values) {
        return values.stream()
                .map(value -> InfiniteCardTexts.t(language, value))
                .collect(Collectors.joining(", "));
    }

    /**
     * Joins the sigil summaries with a period and space into one paragraph for drawWrapped.
     */
    private String sigilSummary(CardDefinition card) {
        return card.sigils().stream()
                .map(sigil -> InfiniteCardTexts.sigilSummary(language, sigil))
                .collect(Collectors.joining(". "));
    }

    /**
     * The first matching rule wins: any sacrifice cost, then attack of 3 or more, then health of 4
     * or more, then having any sigil. A card with sacrifice cost 1 and attack 4 is a sacrifice
     * payoff. Attack 2 and health 5 makes a durable blocker. A 1/1 with no sigils is a basic unit.
     */
    private String roleText(CardDefinition card) {
        if (card.cost().sacrifices() > 0) {
            return InfiniteCardTexts.t(language, "role.sacrifice_payoff");
        } else if (card.attack() >= 3) {
            return InfiniteCardTexts.t(language, "role.heavy_attacker");
        } else if (card.health() >= 4) {
            return InfiniteCardTexts.t(language, "role.durable_blocker");
        } else if (!card.sigils().isEmpty()) {
            return InfiniteCardTexts.t(language, "role.utility_creature");
        } else {
            return InfiniteCardTexts.t(language, "role.basic_board_unit");
        }
    }

    /**
     * The enum order is not used for layout; labels and click boxes are placed by hand in render
     * and the click handler.
     */
    @Environment(EnvType.CLIENT)
    private enum Tab {
        MOBS,
        NODES,
        RULES
    }

    /**
     * Selects which RuleEntry payload field holds data and which detail method draws it.
     */
    @Environment(EnvType.CLIENT)
    private enum RuleKind {
        SIGIL,
        AFFIX,
        RUN_EVENT,
        BGM
    }

    /**
     * One list row per node type and theme pair; key() is the lookup into nodeRecords.
     */
    @Environment(EnvType.CLIENT)
    private record NodeEntry(AdventureNodeType type, BattleTheme theme) {
        private String key() {
            return NodeCodexRegistry.key(type, theme);
        }

        private String title(InfiniteCardLanguage language) {
            return InfiniteCardTexts.nodeTitle(language, type, theme);
        }

        private String shortLabel(InfiniteCardLanguage language) {
            return InfiniteCardTexts.nodeTypeName(language, type) + " " + InfiniteCardTexts.themeName(language, theme);
        }
    }

    /**
     * Each static factory sets kind and exactly one payload. The other payloads are left null, and
     * bgmKey is left empty.
     */
    @Environment(EnvType.CLIENT)
    private record RuleEntry(
            RuleKind kind,
            Sigil sigil,
            BattleAffix affix,
            RunEventId eventId,
            String bgmKey
    ) {
        private static RuleEntry sigil(Sigil sigil) {
            return new RuleEntry(RuleKind.SIGIL, sigil, null, null, "");
        }

        private static RuleEntry affix(BattleAffix affix) {
            return new RuleEntry(RuleKind.AFFIX, null, affix, null, "");
        }

        private static RuleEntry runEvent(RunEventId eventId) {
            return new RuleEntry(RuleKind.RUN_EVENT, null, null, eventId, "");
        }

        private static RuleEntry bgm(String bgmKey) {
            return new RuleEntry(RuleKind.BGM, null, null, null, bgmKey);
        }

        private String title(InfiniteCardLanguage language) {
            return switch (kind) {
                case SIGIL -> InfiniteCardTexts.sigilName(language, sigil);
                case AFFIX -> InfiniteCardTexts.affixName(language, affix);
                case RUN_EVENT -> InfiniteCardTexts.runEventName(language, eventId);
                case BGM -> InfiniteCardTexts.t(language, "codex.bgm." + bgmKey + ".name");
            };
        }

        /**
         * List rows read as a translated category prefix, a space and the title.
         */
        private String listLabel(InfiniteCardLanguage language) {
            return categoryPrefix(language) + " " + title(language);
        }

        private String categoryName(InfiniteCardLanguage language) {
            return switch (kind) {
                case SIGIL -> InfiniteCardTexts.t(language, "codex.rule_kind.sigil");
                case AFFIX -> InfiniteCardTexts.t(language, "codex.rule_kind.affix");
                case RUN_EVENT -> InfiniteCardTexts.t(language, "codex.rule_kind.run_event");
                case BGM -> InfiniteCardTexts.t(language, "codex.rule_kind.bgm");
            };
        }

        private String categoryPrefix(InfiniteCardLanguage language) {
            return switch (kind) {
                case SIGIL -> InfiniteCardTexts.t(language, "codex.rule_prefix.sigil");
                case AFFIX -> InfiniteCardTexts.t(language, "codex.rule_prefix.affix");
                case RUN_EVENT -> InfiniteCardTexts.t(language, "codex.rule_prefix.run_event");
                case BGM -> InfiniteCardTexts.t(language, "codex.rule_prefix.bgm");
            };
        }
    }

    /**
     * Crosses every node type except START with every theme, grouped by type in enum order. With T
     * types and M themes, the list holds (T - 1) × M entries.
     */
    private static List<NodeEntry> createNodeEntries() {
        return Arrays.stream(AdventureNodeType.values())
                .filter(type -> type != AdventureNodeType.START)
                .flatMap(type -> Arrays.stream(BattleTheme.values())
                        .map(theme -> new NodeEntry(type, theme)))
                .toList();
    }

    /**
     * Order: all sigils, all affixes, all run events, then six fixed music keys. The final copy
     * makes the list unmodifiable.
     */
    private static List<RuleEntry> createRuleEntries() {
        ArrayList<RuleEntry> entries = new ArrayList<>();
        for (Sigil sigil : Sigil.values()) {
            entries.add(RuleEntry.sigil(sigil));
        }
        for (BattleAffix affix : BattleAffix.values()) {
            entries.add(RuleEntry.affix(affix));
        }
        for (RunEventId eventId : RunEventId.values()) {
            entries.add(RuleEntry.runEvent(eventId));
        }
        // Each key here needs matching .name, .description and .trigger translations under
        // codex.bgm, since drawBgmRule and title build those keys.
        entries.add(RuleEntry.bgm("map_loop"));
        entries.add(RuleEntry.bgm("battle_default_loop"));
        entries.add(RuleEntry.bgm("elite_default_loop"));
        entries.add(RuleEntry.bgm("nether_fortress_elite"));
        entries.add(RuleEntry.bgm("victory"));
        entries.add(RuleEntry.bgm("defeat"));
        return List.copyOf(entries);
    }
}
