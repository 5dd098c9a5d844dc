/*
 * Reads and writes card data in an item stack's NBT tag: the card id, an optional finish, an
 * optional warehouse seal, a custom model number, and the display name and lore built from them.
 * createStack stores the id first, since both the finish check and the model number depend on
 * which card it is. It then stores the finish, locks the stack and builds its text. Getters fall
 * back rather than fail on missing data: an absent or unknown id gives empty, an absent or
 * unsupported finish gives standard, and a seal with a bad id gives empty. refreshPresentation
 * rebuilds model number, name and lore from whatever is stored.
 */
package org.elneren.infinite_card.card;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

import org.elneren.infinite_card.ModItems;
import org.elneren.infinite_card.debug.DebugContent;
import org.elneren.infinite_card.inventory.InventoryItemLock;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.settings.RunDifficulty;

public final class CardStackData {
	public static final String CARD_ID_KEY = "InfiniteCardId";
	public static final String CARD_FINISH_KEY = "InfiniteCardFinish";
	public static final String WAREHOUSE_SEAL_KEY = "InfiniteCardWarehouseSeal";

	/**
	 * Written at the top level of the stack's tag, beside the card id and finish.
	 */
	private static final String CUSTOM_MODEL_DATA_KEY = "CustomModelData";
	/**
	 * These keys live inside the seal compound stored under WAREHOUSE_SEAL_KEY, not in the stack's
	 * top-level tag.
	 */
	private static final String SEAL_ID_KEY = "id";
	private static final String SEAL_CARD_ID_KEY = "cardId";
	private static final String SEAL_FINISH_KEY = "finish";
	private static final String SEAL_TYPE_KEY = "sealType";
	private static final String SEAL_DIFFICULTY_KEY = "difficulty";
	private static final String SEAL_SEED_KEY = "seed";
	private static final String SEAL_FINAL_THEME_KEY = "finalTheme";
	private static final String SEAL_FINAL_NODE_TYPE_KEY = "finalNodeType";
	private static final String SEAL_END_PRESSURE_KEY = "endPressure";
	private static final String SEAL_TOTAL_TURNS_KEY = "totalTurns";
	private static final String SEAL_COMPLETED_NODES_KEY = "completedNodes";
	private static final String SEAL_DECK_SIZE_KEY = "deckSize";
	private static final String SEAL_CREATED_AT_KEY = "createdAt";
	private static final String SEAL_SOURCE_KEY = "source";
	private static final String SEAL_PLACEMENT_KEY = "placement";
	private static final String SEAL_PLACEMENT_X_KEY = "x";
	private static final String SEAL_PLACEMENT_Y_KEY = "y";
	private static final String SEAL_PLACEMENT_SCALE_KEY = "scale";
	private static final String SEAL_PLACEMENT_ROTATION_KEY = "rotation";

	private CardStackData() {
	}

	public static class_1799 createStack(CardDefinition card, int count) {
		return createStack(card, count, InfiniteCardLanguage.DEFAULT);
	}

	public static class_1799 createStack(CardDefinition card, int count, CardFinish finish) {
		return createStack(card, count, InfiniteCardLanguage.DEFAULT, finish);
	}

	public static class_1799 createStack(CardDefinition card, int count, InfiniteCardLanguage language) {
		return createStack(card, count, language, CardFinish.STANDARD);
	}

	public static class_1799 createStack(CardDefinition card, int count, InfiniteCardLanguage language, CardFinish finish) {
		// The id must be stored before the finish, because setCardFinish checks the finish against
		// the stored id; with no id yet, every finish with an allow-list would be reduced to
		// standard.
		class_1799 stack = new class_1799(ModItems.CARD, count);
		setCardId(stack, card.id());
		setCardFinish(stack, finish);
		InventoryItemLock.lock(stack);
		refreshPresentation(stack, language);
		return stack;
	}

	/**
	 * A null seal gives a plain standard stack; otherwise the finish comes from the seal.
	 */
	public static class_1799 createSealedStack(CardDefinition card, WarehouseSealedCard seal, InfiniteCardLanguage language) {
		CardFinish finish = seal == null ? CardFinish.STANDARD : seal.finish();
		class_1799 stack = createStack(card, 1, language, finish);
		setWarehouseSeal(stack, seal);
		// createStack already built the text once without the seal, so this second pass adds the
		// sealed suffix and lore line.
		refreshPresentation(stack, language);
		return stack;
	}

	public static void refreshDisplayName(class_1799 stack, InfiniteCardLanguage language) {
		// Only the name changes; model number and lore stay as they are. A stack without a known
		// card id is left alone.
		getCard(stack).ifPresent(card -> stack.method_7977(displayName(card, language, getCardFinish(stack), getWarehouseSeal(stack))));
	}

	public static void refreshPresentation(class_1799 stack, InfiniteCardLanguage language) {
		getCard(stack).ifPresent(card -> {
			CardFinish finish = getCardFinish(stack);
			Optional<WarehouseSealedCard> seal = getWarehouseSeal(stack);
			// The model number is refreshed first from the stored finish, then name and lore use
			// the same finish and seal read above.
			setCustomModelData(stack, card);
			stack.method_7977(displayName(card, language, finish, seal));
			setLore(stack, buildLore(card, language, finish, seal));
		});
	}

	public static void refreshModelData(class_1799 stack) {
		getCard(stack).ifPresent(card -> setCustomModelData(stack, card));
	}

	public static void setCardId(class_1799 stack, String cardId) {
		stack.method_7948().method_10582(CARD_ID_KEY, cardId);
		// The model number is only set when the id names a builtin card; an unknown id is still
		// stored but leaves any existing number untouched.
		BuiltinCards.find(cardId).ifPresent(card -> setCustomModelData(stack, card));
	}

	public static Optional<String> getCardId(class_1799 stack) {
		class_2487 nbt = stack.method_7969();
		// A missing tag or key gives empty rather than an empty-string id.
		if (nbt == null || !nbt.method_10545(CARD_ID_KEY)) {
			return Optional.empty();
		}

		return Optional.of(nbt.method_10558(CARD_ID_KEY));
	}

	public static Optional<CardDefinition> getCard(class_1799 stack) {
		// An id with no matching builtin card also gives empty.
		return getCardId(stack).flatMap(BuiltinCards::find);
	}

	public static void setCardFinish(class_1799 stack, CardFinish finish) {
		String cardId = getCardId(stack).orElse("");
		// Null, a finish that does not fit this card, or one DebugContent.allowFinish refuses, is
		// stored as standard. Standard is stored by removing the key, so a stack without the key
		// reads back as standard.
		CardFinish normalized = finish == null || !finish.supports(cardId) || !DebugContent.allowFinish(finish) ? CardFinish.STANDARD : finish;
		if (normalized.isStandard()) {
			stack.method_7948().method_10551(CARD_FINISH_KEY);
		} else {
			stack.method_7948().method_10582(CARD_FINISH_KEY, normalized.id());
		}

		// The finish changes the model number, so it is recomputed here; setCustomModelData reads
		// the finish back from the tag just written.
		getCard(stack).ifPresent(card -> setCustomModelData(stack, card));
	}

	public static CardFinish getCardFinish(class_1799 stack) {
		String cardId = getCardId(stack).orElse("");
		class_2487 nbt = stack.method_7969();
		if (nbt == null || !nbt.method_10545(CARD_FINISH_KEY)) {
			return CardFinish.STANDARD;
		}

		// The stored text is checked again on read: an unknown or unsupported finish, or a
		// debug-only one while DebugContent.enabled() is false, reads as standard even though the
		// tag still holds it.
		return CardFinish.forCard(nbt.method_10558(CARD_FINISH_KEY), cardId, DebugContent.enabled());
	}

	public static void setWarehouseSeal(class_1799 stack, WarehouseSealedCard seal) {
		// A null seal leaves any existing seal in place rather than removing it.
		if (seal == null) {
			return;
		}

		// Each seal field gets its own key, and the new compound replaces any previous seal as a
		// whole.
		class_2487 nbt = new class_2487();
		nbt.method_10582(SEAL_ID_KEY, seal.id().toString());
		nbt.method_10582(SEAL_CARD_ID_KEY, seal.cardId());
		nbt.method_10582(SEAL_FINISH_KEY, seal.finish().id());
		nbt.method_10582(SEAL_TYPE_KEY, seal.sealType());
		nbt.method_10582(SEAL_DIFFICULTY_KEY, seal.difficulty());
		nbt.method_10544(SEAL_SEED_KEY, seal.seed());
		nbt.method_10582(SEAL_FINAL_THEME_KEY, seal.finalTheme());
		nbt.method_10582(SEAL_FINAL_NODE_TYPE_KEY, seal.finalNodeType());
		nbt.method_10569(SEAL_END_PRESSURE_KEY, seal.endPressure());
		nbt.method_10569(SEAL_TOTAL_TURNS_KEY, seal.totalTurns());
		nbt.method_10569(SEAL_COMPLETED_NODES_KEY, seal.completedNodes());
		nbt.method_10569(SEAL_DECK_SIZE_KEY, seal.deckSize());
		nbt.method_10544(SEAL_CREATED_AT_KEY, seal.createdAtEpochMillis());
		nbt.method_10582(SEAL_SOURCE_KEY, seal.source());
		nbt.method_10566(SEAL_PLACEMENT_KEY, writePlacement(seal.placement()));
		stack.method_7948().method_10566(WAREHOUSE_SEAL_KEY, nbt);
	}

	public static Optional<WarehouseSealedCard> getWarehouseSeal(class_1799 stack) {
		class_2487 stackNbt = stack.method_7969();
		if (stackNbt == null || !stackNbt.method_10545(WAREHOUSE_SEAL_KEY)) {
			return Optional.empty();
		}

		// Blank strings below fall back to fixed defaults through fallbackString, e.g. a blank
		// difficulty becomes "INTERN".
		class_2487 nbt = stackNbt.method_10562(WAREHOUSE_SEAL_KEY);
		// An IllegalArgumentException, such as UUID.fromString on a missing or malformed id,
		// discards the whole seal instead of returning a partial one.
		try {
			// The seal's finish is re-checked against the seal's own card id and the debug switch,
			// so it can read as standard just like the stack's finish.
			return Optional.of(new WarehouseSealedCard(
				UUID.fromString(nbt.method_10558(SEAL_ID_KEY)),
				nbt.method_10558(SEAL_CARD_ID_KEY),
				CardFinish.forCard(nbt.method_10558(SEAL_FINISH_KEY), nbt.method_10558(SEAL_CARD_ID_KEY), DebugContent.enabled()),
				fallbackString(nbt.method_10558(SEAL_TYPE_KEY), "adventure_clear"),
				fallbackString(nbt.method_10558(SEAL_DIFFICULTY_KEY), "INTERN"),
				nbt.method_10537(SEAL_SEED_KEY),
				fallbackString(nbt.method_10558(SEAL_FINAL_THEME_KEY), "UNKNOWN"),
				fallbackString(nbt.method_10558(SEAL_FINAL_NODE_TYPE_KEY), "BOSS"),
				nbt.method_10550(SEAL_END_PRESSURE_KEY),
				nbt.method_10550(SEAL_TOTAL_TURNS_KEY),
				nbt.method_10550(SEAL_COMPLETED_NODES_KEY),
				nbt.method_10550(SEAL_DECK_SIZE_KEY),
				nbt.method_10537(SEAL_CREATED_AT_KEY),
				fallbackString(nbt.method_10558(SEAL_SOURCE_KEY), "clear_reward"),
				readPlacement(nbt)
			));
		} catch (IllegalArgumentException ignored) {
			return Optional.empty();
		}
	}

	private static class_2487 writePlacement(WarehouseSealPlacement placement) {
		// A null placement is written as the default, and any other is clamped first, so only
		// clamped values are stored.
		WarehouseSealPlacement value = placement == null ? WarehouseSealPlacement.defaultPlacement() : placement.clamped();
		class_2487 nbt = new class_2487();
		nbt.method_10548(SEAL_PLACEMENT_X_KEY, value.x());
		nbt.method_10548(SEAL_PLACEMENT_Y_KEY, value.y());
		nbt.method_10548(SEAL_PLACEMENT_SCALE_KEY, value.scale());
		nbt.method_10548(SEAL_PLACEMENT_ROTATION_KEY, value.rotation());
		return nbt;
	}

	private static WarehouseSealPlacement readPlacement(class_2487 nbt) {
		// A seal without a placement compound gets the default; inside one, each missing key falls
		// back on its own, e.g. a compound with only x keeps x and uses 0.38, 0.65 and -8.0 for
		// the rest.
		if (!nbt.method_10545(SEAL_PLACEMENT_KEY)) {
			return WarehouseSealPlacement.defaultPlacement();
		}

		class_2487 placement = nbt.method_10562(SEAL_PLACEMENT_KEY);
		return WarehouseSealPlacement.of(
			placement.method_10545(SEAL_PLACEMENT_X_KEY) ? placement.method_10583(SEAL_PLACEMENT_X_KEY) : 0.76F,
			placement.method_10545(SEAL_PLACEMENT_Y_KEY) ? placement.method_10583(SEAL_PLACEMENT_Y_KEY) : 0.38F,
			placement.method_10545(SEAL_PLACEMENT_SCALE_KEY) ? placement.method_10583(SEAL_PLACEMENT_SCALE_KEY) : 0.65F,
			placement.method_10545(SEAL_PLACEMENT_ROTATION_KEY) ? placement.method_10583(SEAL_PLACEMENT_ROTATION_KEY) : -8.0F
		);
	}

	/**
	 * Lines are joined with newlines in a fixed order: cost, stats, sigils, usage text, finish,
	 * then the sealed line; setLore colours them by position.
	 */
	private static String buildLore(CardDefinition card, InfiniteCardLanguage language, CardFinish finish, Optional<WarehouseSealedCard> seal) {
		StringBuilder builder = new StringBuilder();
		builder.append(InfiniteCardTexts.t(language, "tooltip.cost", card.cost().materials(), card.cost().sacrifices()));
		// Item, equipment and relic cards skip the stats line, so every later line moves up one
		// colour slot in setLore.
		if (card.canEnterBoard()) {
			builder.append("\n").append(InfiniteCardTexts.t(language, "tooltip.stats", card.attack(), card.health()));
		}

		if (!card.sigils().isEmpty()) {
			// Sigil names are joined with ", " in the set's iteration order, which for the
			// record's unmodifiable copy is not tied to enum order.
			String sigils = card.sigils().stream()
				.map(sigil -> InfiniteCardTexts.sigilName(language, sigil))
				.reduce((left, right) -> left + ", " + right)
				.orElse("");
			builder.append("\n").append(InfiniteCardTexts.t(language, "tooltip.sigils", sigils));
		}

		// A missing translation comes back as the key itself, so only real usage text is added.
		String usage = InfiniteCardTexts.t(language, "tooltip.card_usage." + card.id());
		if (!usage.equals("tooltip.card_usage." + card.id())) {
			builder.append("\n").append(usage);
		}
		if (!finish.isStandard()) {
			builder.append("\n").append(InfiniteCardTexts.t(language, "tooltip.card_finish", InfiniteCardTexts.cardFinishName(language, finish)));
		}
		if (seal.isPresent()) {
			builder.append("\n").append(InfiniteCardTexts.t(language, "warehouse.sealed_lore"));
		}

		return builder.toString();
	}

	private static void setLore(class_1799 stack, String lore) {
		// Each call replaces the whole lore list in the "display" compound with the new lines.
		class_2487 display = stack.method_7911("display");
		class_2499 lines = new class_2499();
		String[] split = lore.split("\n");
		for (int i = 0; i < split.length; i++) {
			// Colour depends only on line position: the first three lines each get their own
			// colour and every later line shares a fourth.
			class_124 color = switch (i) {
				case 0 -> class_124.field_1065;
				case 1 -> class_124.field_1060;
				case 2 -> class_124.field_1075;
				default -> class_124.field_1080;
			};
			// Each line is stored as serialized text with italics switched off, so lore does not
			// take the default italic style.
			lines.add(class_2519.method_23256(class_2561.class_2562.method_10867(
				class_2561.method_43470(split[i])
					.method_27692(color)
					.method_27694(style -> style.method_10978(false))
			)));
		}
		display.method_10566("Lore", lines);
	}

	private static class_124 nameColor(CardDefinition card) {
		// Rare and boss cards share one name colour.
		return switch (card.rarity()) {
			case COMMON -> class_124.field_1068;
			case UNCOMMON -> class_124.field_1060;
			case RARE, BOSS -> class_124.field_1065;
		};
	}

	private static class_2561 displayName(CardDefinition card, InfiniteCardLanguage language, CardFinish finish, Optional<WarehouseSealedCard> seal) {
		// The name is the card name, then " · finish" for non-standard finishes, then " · sealed
		// suffix" coloured by the seal's difficulty; each part switches italics off.
		class_5250 name = class_2561.method_43470(InfiniteCardTexts.cardName(language, card.id()))
			.method_27692(nameColor(card))
			.method_27694(style -> style.method_10978(false));
		if (!finish.isStandard()) {
			name.method_10852(class_2561.method_43470(" · " + InfiniteCardTexts.cardFinishName(language, finish))
				.method_27692(finishNameColor(finish))
				.method_27694(style -> style.method_10978(false)));
		}
		seal.ifPresent(value -> name.method_10852(class_2561.method_43470(" · " + InfiniteCardTexts.t(language, "warehouse.sealed_suffix"))
			.method_27692(sealNameColor(value.difficulty()))
			.method_27694(style -> style.method_10978(false))));
		return name;
	}

	private static class_124 finishNameColor(CardFinish finish) {
		// A switch expression with no default must cover every CardFinish constant, so adding a
		// finish will not compile until it gets a colour here.
		return switch (finish) {
			case STANDARD -> class_124.field_1068;
			case IRON -> class_124.field_1080;
			case GOLD -> class_124.field_1065;
			case GOLD_HOLO -> class_124.field_1075;
			case DIAMOND -> class_124.field_1075;
			case DIAMOND_PRISM -> class_124.field_1076;
			case DIAMOND_PRISM_FACET -> class_124.field_1075;
			case EMERALD -> class_124.field_1060;
		};
	}

	private static class_124 sealNameColor(String difficulty) {
		RunDifficulty parsed;
		try {
			// A blank name, or one valueOf cannot match, falls back to INTERN; valueOf is
			// case-sensitive, so "veteran" also becomes INTERN.
			parsed = difficulty == null || difficulty.isBlank() ? RunDifficulty.INTERN : RunDifficulty.valueOf(difficulty);
		} catch (IllegalArgumentException ignored) {
			parsed = RunDifficulty.INTERN;
		}
		// With no default branch, this switch must name every RunDifficulty constant to compile.
		return switch (parsed) {
			case NEWCOMER -> class_124.field_1060;
			case INTERN -> class_124.field_1065;
			case VETERAN -> class_124.field_1061;
		};
	}

	private static void setCustomModelData(class_1799 stack, CardDefinition card) {
		// The finish is read back from the tag rather than passed in, so callers must store the
		// finish before calling.
		CardFinish finish = getCardFinish(stack);
		int modelData = modelDataFor(card.id(), finish);
		// A card with no builtin position gives 0, and the tag is left untouched.
		if (modelData > 0) {
			class_2487 nbt = stack.method_7969();
			// Skips the write when the stored number already matches; an absent key reads as 0,
			// which never equals a positive number, so it is then written.
			if (nbt != null && nbt.method_10550(CUSTOM_MODEL_DATA_KEY) == modelData) {
				return;
			}

			stack.method_7948().method_10569(CUSTOM_MODEL_DATA_KEY, modelData);
		}
	}

	static int modelDataFor(String cardId, CardFinish finish) {
		// Example: the third builtin card with GOLD_HOLO gives 3 + 3000 = 3003, while an unknown
		// card gives 0 whatever the finish.
		int modelData = baseCustomModelData(cardId);
		// Unlike setCardFinish, this only checks card support, not whether the finish is
		// debug-only.
		CardFinish normalized = finish == null || !finish.supports(cardId) ? CardFinish.STANDARD : finish;
		return modelData > 0 ? modelData + normalized.modelDataOffset() : 0;
	}

	// 1-based position of the card among the builtin cards, or 0 if unknown.
	private static int baseCustomModelData(String cardId) {
		// The number depends on the iteration order of BuiltinCards.all(), so reordering that list
		// changes every later card's model number.
		int index = 1;
		for (CardDefinition card : BuiltinCards.all()) {
			if (card.id().equals(cardId)) {
				return index;
			}
			index++;
		}
		return 0;
	}

	private static String fallbackString(String value, String fallback) {
		// Null and blank are treated alike, so a missing string key takes the fallback.
		return value == null || value.isBlank() ? fallback : value;
	}
}
