/*
 * Shows one card in a centred panel, with a 3D model of the card on the left that can be rotated
 * and zoomed, a short role line under it, and cost, stats, type, themes and sigils on the right.
 * Each draw pass lays out the panel from field_22789 and field_22790, renders the model and saves
 * the transform of the card face in cardSurfaceMatrix. The seal hitbox, the front-facing test and
 * the mapping from pointer to card all project through that saved matrix, so input handled between
 * frames works on the last pose drawn. Finishes for which isStandard() is false use larger card
 * bounds, and four finishes add texture overlays chosen from the card's facing. A wax seal is
 * drawn on the card face either from a stored WarehouseSealedCard, with a tooltip of its run
 * details, or in placement mode from a draft that the user moves, scales and rotates and then
 * submits through CardInspectClient.
 */
package org.elneren.infinite_card.client.inspect;

import com.mojang.blaze3d.systems.RenderSystem;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5481;
import net.minecraft.class_757;
import net.minecraft.class_811;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.elneren.infinite_card.adventure.AdventureNodeType;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.CardRarity;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.card.Sigil;
import org.elneren.infinite_card.card.WarehouseSealPlacement;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.settings.RunDifficulty;

@Environment(EnvType.CLIENT)
public final class CardInspectScreen extends class_437 {
	private static final int ACRYLIC = -1726672368;
	private static final int ACRYLIC_GLOW = 858530846;
	private static final int ACRYLIC_SHEEN = 619241672;
	private static final int CARD_FRAME = -13228263;
	private static final int CARD_FRAME_LIGHT = -9219023;
	private static final int GOLD = -1653654;
	private static final int TEXT = -1515320;
	private static final int MUTED = -6647683;
	private static final int GREEN = -8992405;
	private static final int RED = -2068125;
	private static final float CARD_LEFT = -0.3125f;
	private static final float CARD_RIGHT = 0.3125f;
	private static final float CARD_BOTTOM = -0.46875f;
	private static final float CARD_TOP = 0.46875f;
	private static final float STANDARD_CARD_LEFT = -0.27539062f;
	private static final float STANDARD_CARD_RIGHT = 0.27539062f;
	private static final float STANDARD_CARD_BOTTOM = -0.43164062f;
	private static final float STANDARD_CARD_TOP = 0.43164062f;
	/**
	 * Both depths sit on the card's front plane in model units. The overlays use the smaller value
	 * and the seal uses the larger one, so the seal is drawn in front of any finish overlay.
	 */
	private static final float HOLO_FRONT_Z = 0.027499974f;
	private static final float CARD_FRONT_Z = 0.029999971f;
	private static final class_2960 WAX_SEAL_CRIMSON_TEXTURE = new class_2960("infinite_card", "textures/gui/seals/adventure_sword_crimson.png");
	private static final class_2960 WAX_SEAL_VERDANT_TEXTURE = new class_2960("infinite_card", "textures/gui/seals/adventure_sword_verdant.png");
	private static final class_2960 WAX_SEAL_AMBER_TEXTURE = new class_2960("infinite_card", "textures/gui/seals/adventure_sword_amber.png");
	/**
	 * Every effect frame array is built with this length, and the frame index arithmetic in the
	 * effect methods clamps to HOLO_FRAME_COUNT - 1.
	 */
	private static final int HOLO_FRAME_COUNT = 16;
	/**
	 * The diamond frame sets are shared by every card. The gold holo and facet sets below are
	 * built per card because their texture paths include the card id.
	 */
	private static final class_2960[] DIAMOND_PATTERN_FRAMES = createDiamondPatternFrames();
	private static final class_2960[] DIAMOND_PRISM_FRAMES = createEffectFrames("diamond_prism");
	private static final DateTimeFormatter SEAL_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private final CardDefinition card;
	private final InfiniteCardLanguage language;
	private final Optional<WarehouseSealedCard> sealedCard;
	private final CardFinish finish;
	private final class_1799 previewStack;
	private final class_2960[] goldHoloFrames;
	private final class_2960[] diamondPrismFacetFrames;
	private final boolean waxSealPlacementMode;
	private final boolean debugWaxSealMode;
	private final RunDifficulty draftSealDifficulty;
	/**
	 * The draft is read only when waxSealPlacementMode is true. It is replaced, never mutated, by
	 * each move, scroll, drag or key edit.
	 */
	private WarehouseSealPlacement draftSealPlacement = WarehouseSealPlacement.defaultPlacement();
	/**
	 * cardScale and cardRotation are the values shown on screen. They ease toward the target
	 * values once per drawCardModel call, while input changes only the targets.
	 */
	private float cardScale = 1.0f;
	private float targetCardScale = 1.0f;
	private final Quaternionf cardRotation = new Quaternionf();
	private final Quaternionf targetCardRotation = new Quaternionf();
	/**
	 * The preview rectangle is stored by each drawCardModel call and is not read anywhere else in
	 * the file.
	 */
	private int cardPreviewX;
	private int cardPreviewY;
	private int cardPreviewW;
	private int cardPreviewH;
	/**
	 * This holds the pose stack's matrix after the card translate, scale and rotate, captured on
	 * each drawn frame. cardSurfaceReady stays false until the first capture, and until then every
	 * hit test reports nothing under the pointer.
	 */
	private final Matrix4f cardSurfaceMatrix = new Matrix4f();
	/**
	 * These are four seal corners in screen space, stored in order around the quad so that
	 * isOverSeal can test the winding of each edge. All four are null whenever no seal is shown.
	 */
	private final ScreenPoint[] sealHitbox = new ScreenPoint[4];
	private boolean cardSurfaceReady;
	/**
	 * The three flags are set by the press handler and cleared by the release handler. The drag
	 * handler acts only while the matching flag is set.
	 */
	private boolean draggingSeal;
	private boolean rotatingSeal;
	private boolean draggingCard;

	public CardInspectScreen(CardDefinition card, InfiniteCardLanguage language) {
		this(card, language, Optional.empty());
	}

	public CardInspectScreen(CardDefinition card, InfiniteCardLanguage language, Optional<WarehouseSealedCard> sealedCard) {
		this(card, language, sealedCard, CardFinish.STANDARD);
	}

	public CardInspectScreen(CardDefinition card, InfiniteCardLanguage language, Optional<WarehouseSealedCard> sealedCard, CardFinish finish) {
		this(card, language, sealedCard, finish, false, false, RunDifficulty.INTERN);
	}

	/**
	 * Every public constructor and factory ends here. The public constructors always open view
	 * mode on INTERN, and the factories open placement mode with no stored seal.
	 */
	private CardInspectScreen(
		CardDefinition card,
		InfiniteCardLanguage language,
		Optional<WarehouseSealedCard> sealedCard,
		CardFinish finish,
		boolean waxSealPlacementMode,
		boolean debugWaxSealMode,
		RunDifficulty draftSealDifficulty
	) {
		super(class_2561.method_43470(InfiniteCardTexts.t(language, "inspect.title")));
		this.card = card;
		this.language = language;
		// A null Optional is treated as empty, so later code can call sealedCard.isPresent() and
		// map without null checks.
		this.sealedCard = sealedCard == null ? Optional.empty() : sealedCard;
		// A finish the card does not support falls back to STANDARD. The preview stack, the card
		// bounds and the choice of overlay all use this resolved value rather than the argument.
		this.finish = finish == null || !finish.supports(card.id()) ? CardFinish.STANDARD : finish;
		this.waxSealPlacementMode = waxSealPlacementMode;
		this.debugWaxSealMode = debugWaxSealMode;
		this.draftSealDifficulty = draftSealDifficulty == null ? RunDifficulty.INTERN : draftSealDifficulty;
		// The stack is built once with the resolved finish and reused for every frame's model
		// lookup and render.
		this.previewStack = CardStackData.createStack(card, 1, language, this.finish);
		this.goldHoloFrames = createEffectFrames("gold_holo", card.id());
		this.diamondPrismFacetFrames = createEffectFrames("diamond_prism_facet", card.id());
	}

	public static CardInspectScreen waxSealPlacement(CardDefinition card, InfiniteCardLanguage language, RunDifficulty difficulty) {
		return new CardInspectScreen(card, language, Optional.empty(), CardFinish.STANDARD, true, false, difficulty);
	}

	public static CardInspectScreen waxSealPlacement(CardDefinition card, InfiniteCardLanguage language, RunDifficulty difficulty, CardFinish finish) {
		return new CardInspectScreen(card, language, Optional.empty(), finish, true, false, difficulty);
	}

	public static CardInspectScreen debugWaxSealPlacement(CardDefinition card, InfiniteCardLanguage language, RunDifficulty difficulty) {
		return new CardInspectScreen(card, language, Optional.empty(), CardFinish.STANDARD, true, true, difficulty);
	}

	public static CardInspectScreen debugWaxSealPlacement(CardDefinition card, InfiniteCardLanguage language, RunDifficulty difficulty, CardFinish finish) {
		return new CardInspectScreen(card, language, Optional.empty(), finish, true, true, difficulty);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		renderSoftBackdrop(context);

		int panelW = Math.min(286, this.field_22789 - 16);
		int panelH = Math.min(228, this.field_22790 - 16);
		int x = Math.max(8, this.field_22789 / 2 - panelW / 2);
		int y = Math.max(8, this.field_22790 / 2 - panelH / 2);

		// Card width is two thirds of the panel height minus 58 for header and summary, kept
		// between 76 and 92. For panelH = 228, (170 * 2) / 3 = 113, which caps to 92. cardH is
		// then always one and a half times cardW.
		int cardW = Math.min(92, Math.max(76, ((panelH - 58) * 2) / 3));
		int cardH = cardW * 3 / 2;

		fillPanel(context, x, y, panelW, panelH);
		drawHeader(context, x, y, panelW);

		drawCardModel(context, x + 12, y + 34, cardW, cardH);
		updateWaxSealHitbox();
		drawLeftSummary(context, x + 12, y + 42 + cardH, cardW, y + panelH - 12);

		int rightX = x + 24 + cardW;
		int rightW = panelW - cardW - 36;
		drawDetails(context, rightX, y + 34, rightW, y + panelH - 12);

		super.method_25394(context, mouseX, mouseY, delta);
		if (this.sealedCard.isPresent() && isOverSeal(mouseX, mouseY)) {
			context.method_51434(this.field_22793, sealTooltip(this.sealedCard.get()), mouseX, mouseY);
		}
	}

	private void drawHeader(class_332 context, int x, int y, int panelW) {
		String name = InfiniteCardTexts.cardName(this.language, this.card.id());
		String descriptor = this.waxSealPlacementMode ? InfiniteCardTexts.t(this.language, "inspect.seal.place_title") : cardDescriptor();
		context.method_25303(this.field_22793, name, x + 14, y + 12, rarityColor(this.card.rarity()));
		// The descriptor is right-aligned by subtracting the width of its upper-cased text. In
		// placement mode it shows the placement title, coloured by the draft difficulty, instead
		// of the rarity and finish.
		context.method_25303(this.field_22793, descriptor.toUpperCase(), x + panelW - this.field_22793.method_1727(descriptor.toUpperCase()) - 14, y + 12, this.waxSealPlacementMode ? sealColor(this.draftSealDifficulty) : descriptorColor());
		context.method_25294(x + 12, y + 28, x + panelW - 12, y + 29, -1435873500);
	}

	/**
	 * For the standard finish only the rarity name is shown. Any other finish appends its name
	 * after a middle dot.
	 */
	private String cardDescriptor() {
		String rarity = InfiniteCardTexts.rarityName(this.language, this.card.rarity());
		if (this.finish.isStandard()) {
			return rarity;
		}
		return rarity + " · " + InfiniteCardTexts.cardFinishName(this.language, this.finish);
	}

	private int descriptorColor() {
		// The switch covers every finish the file uses. Only STANDARD is coloured by rarity, and
		// each other finish gets a fixed colour.
		return switch (this.finish) {
			case STANDARD -> rarityColor(this.card.rarity());
			case IRON -> -3813938;
			case GOLD -> -11174;
			case GOLD_HOLO -> -10037056;
			case DIAMOND -> -11147551;
			case DIAMOND_PRISM -> -2724920;
			case DIAMOND_PRISM_FACET -> -9118254;
			case EMERALD -> -13249430;
		};
	}

	/**
	 * The frame rectangles are drawn on every call. When client.field_1687 is null the method
	 * returns before the 3D part, so the model, overlays and seal are skipped and
	 * cardSurfaceMatrix is not refreshed for that frame.
	 */
	private void drawCardModel(class_332 context, int x, int y, int cardW, int cardH) {
		this.cardPreviewX = x;
		this.cardPreviewY = y;
		this.cardPreviewW = cardW;
		this.cardPreviewH = cardH;
		context.method_25294(x - 5, y - 5, x + cardW + 5, y + cardH + 5, CARD_FRAME);
		context.method_25294(x - 3, y - 3, x + cardW + 3, y + cardH + 3, CARD_FRAME_LIGHT);
		context.method_25294(x - 1, y - 1, x + cardW + 1, y + cardH + 1, -16054009);
		context.method_25294(x + 3, y + cardH + 5, x + cardW - 3, y + cardH + 8, -1442117884);

		class_310 client = class_310.method_1551();
		if (client.field_1687 == null) {
			return;
		}

		context.method_51448().method_22903();
		// This moves to the centre of the card slot and pushes the model forward in depth before
		// it is scaled.
		context.method_51448().method_46416(x + cardW / 2.0f, y + cardH / 2.0f, 180f);
		// The scale closes 32% of the gap to its target each frame. From 1.0 toward 1.24 it shows
		// 1.0768, then about 1.12. The rotation slerps 42% of the way to its target in the same
		// manner.
		this.cardScale += (this.targetCardScale - this.cardScale) * 0.32f;
		this.cardRotation.slerp(this.targetCardRotation, 0.42f);
		float modelScale = cardH * 1.08f * this.cardScale;
		// The model is scaled to 1.08 times the slot height. The Y scale is negative, so model Y
		// points up while screen Y grows downward, which is why projected card corners keep a
		// positive winding when the card faces front.
		context.method_51448().method_22905(modelScale, -modelScale, modelScale);
		context.method_51448().method_22907(this.cardRotation);
		// The matrix is captured after the scale and rotation but before the item render.
		// Overlays, seal, hitbox and pointer mapping all therefore share the exact transform of
		// the card face.
		this.cardSurfaceMatrix.set(context.method_51448().method_23760().method_23761());
		this.cardSurfaceReady = true;

		class_1087 model = client.method_1480().method_4019(this.previewStack, client.field_1687, client.field_1724, 0);
		class_4597.class_4598 consumers = client.method_22940().method_23000();
		RenderSystem.enableDepthTest();
		class_308.method_24210();
		client.method_1480().method_23179(
			this.previewStack,
			class_811.field_4315,
			false,
			context.method_51448(),
			consumers,
			15728880,
			class_4608.field_21444,
			model
		);
		// The buffered item geometry is flushed here, before the overlays are drawn with their own
		// immediate draws on top of it.
		consumers.method_22993();
		if (this.finish == CardFinish.GOLD_HOLO) {
			drawGoldHoloEffect(context.method_51448().method_23760().method_23761(), this.goldHoloFrames);
		} else if (this.finish == CardFinish.DIAMOND) {
			drawDiamondPatternEffect(context.method_51448().method_23760().method_23761(), DIAMOND_PATTERN_FRAMES);
		} else if (this.finish == CardFinish.DIAMOND_PRISM) {
			drawDiamondPatternEffect(context.method_51448().method_23760().method_23761(), DIAMOND_PRISM_FRAMES);
		} else if (this.finish == CardFinish.DIAMOND_PRISM_FACET) {
			drawDiamondRefractionEffect(context.method_51448().method_23760().method_23761(), this.diamondPrismFacetFrames);
		}
		// In view mode a stored seal is drawn at its clamped placement. In placement mode the
		// draft is always drawn, even before the user has moved it.
		currentSealPlacement().ifPresent(placement -> drawWaxSealOnCard(context.method_51448().method_23760().method_23761(), placement.clamped()));
		class_308.method_24211();
		RenderSystem.disableDepthTest();
		context.method_51448().method_22909();
	}

	private void drawGoldHoloEffect(Matrix4f matrix, class_2960[] frames) {
		// Overlays are skipped when the card shows its back, so the sheen never appears through
		// the reverse side.
		if (!isCardFrontFacing()) {
			return;
		}
		// The card's facing is the rotated +Z axis. Tilting right raises the phase and tilting up
		// lowers it, and this picks one of the 16 frames. Face-on, the normal is (0, 0, 1), so the
		// phase is 0.5 and the frame is 8.
		Vector3f normal = this.cardRotation.transform(new Vector3f(0.0f, 0.0f, 1.0f));
		float phase = clamp(0.5f + normal.x * 0.46f - normal.y * 0.30f, 0.0f, 0.9999f);
		int frameIndex = Math.min(HOLO_FRAME_COUNT - 1, (int)(phase * HOLO_FRAME_COUNT));
		float tilt = (float)Math.sqrt(normal.x * normal.x + normal.y * normal.y);
		// The fade is 0 until normal.z passes 0.08 and reaches 1 at 0.5. Intensity adds up to 0.78
		// for tilt on top of a 0.08 base. Face-on, tilt is 0 and the fade is 1, so intensity is
		// 0.08.
		float facingFade = clamp((normal.z - 0.08f) / 0.42f, 0.0f, 1.0f);
		float intensity = (0.08f + clamp((tilt - 0.02f) / 0.55f, 0.0f, 1.0f) * 0.78f) * facingFade;
		if (intensity <= 0.01f) {
			return;
		}

		RenderSystem.enableDepthTest();
		RenderSystem.disableCull();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.setShader(class_757::method_34542);
		RenderSystem.setShaderTexture(0, frames[frameIndex]);
		RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, intensity);
		class_287 vertices = class_289.method_1348().method_1349();
		vertices.method_1328(class_293.class_5596.field_27382, class_290.field_1585);
		// The quad covers the active card bounds. V runs from 1 at the bottom to 0 at the top
		// because model Y points up.
		vertices.method_22918(matrix, activeCardLeft(), activeCardBottom(), HOLO_FRONT_Z).method_22913(0.0f, 1.0f).method_1344();
		vertices.method_22918(matrix, activeCardRight(), activeCardBottom(), HOLO_FRONT_Z).method_22913(1.0f, 1.0f).method_1344();
		vertices.method_22918(matrix, activeCardRight(), activeCardTop(), HOLO_FRONT_Z).method_22913(1.0f, 0.0f).method_1344();
		vertices.method_22918(matrix, activeCardLeft(), activeCardTop(), HOLO_FRONT_Z).method_22913(0.0f, 0.0f).method_1344();
		class_286.method_43433(vertices.method_1326());

		// The shader colour, blend and cull state are restored so that later GUI drawing is not
		// tinted or left with culling off.
		RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
		RenderSystem.disableBlend();
		RenderSystem.enableCull();
	}

	private void drawDiamondPatternEffect(Matrix4f matrix, class_2960[] frames) {
		drawDiamondAngleEffect(matrix, frames, true);
	}

	private void drawDiamondRefractionEffect(Matrix4f matrix, class_2960[] frames) {
		drawDiamondAngleEffect(matrix, frames, false);
	}

	/**
	 * The method blends two adjacent frames by the fractional frame position. When cyclic is true
	 * the 16 frames loop, so frame 15 blends into frame 0. Otherwise position spans 0 to 15 and
	 * the last frame repeats. Face-on, the phase is 0.5. Cyclic gives position 8.0, frames 8 and
	 * 9, and blend 0. Non-cyclic gives position 7.5, frames 7 and 8 at half strength each.
	 */
	private void drawDiamondAngleEffect(Matrix4f matrix, class_2960[] frames, boolean cyclic) {
		if (!isCardFrontFacing()) {
			return;
		}
		Vector3f normal = this.cardRotation.transform(new Vector3f(0.0f, 0.0f, 1.0f));
		float phase = clamp(0.5f + normal.x * 0.44f - normal.y * 0.32f, 0.0f, 0.9999f);
		float framePosition = phase * (cyclic ? HOLO_FRAME_COUNT : HOLO_FRAME_COUNT - 1);
		int frameIndex = Math.min(HOLO_FRAME_COUNT - 1, (int) framePosition);
		int nextFrameIndex = cyclic ? (frameIndex + 1) % HOLO_FRAME_COUNT : Math.min(HOLO_FRAME_COUNT - 1, frameIndex + 1);
		float frameBlend = framePosition - frameIndex;
		float tilt = (float)Math.sqrt(normal.x * normal.x + normal.y * normal.y);
		float facingFade = clamp((normal.z - 0.08f) / 0.42f, 0.0f, 1.0f);
		// The non-cyclic refraction starts stronger, at a 0.58 base, and depends less on tilt. The
		// cyclic pattern starts at 0.32 and gains up to 0.52 with tilt.
		float baseIntensity = cyclic ? 0.32f : 0.58f;
		float tiltIntensity = cyclic ? 0.52f : 0.36f;
		float intensity = (baseIntensity + clamp((tilt - 0.02f) / 0.58f, 0.0f, 1.0f) * tiltIntensity) * facingFade;

		drawCardEffectFrame(matrix, frames[frameIndex], intensity * (1.0f - frameBlend));
		drawCardEffectFrame(matrix, frames[nextFrameIndex], intensity * frameBlend);
	}

	private void drawCardEffectFrame(Matrix4f matrix, class_2960 texture, float intensity) {
		// A frame whose blend weight leaves it nearly invisible is skipped entirely, so no draw
		// call is spent on it.
		if (intensity <= 0.01f) {
			return;
		}

		RenderSystem.enableDepthTest();
		RenderSystem.disableCull();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.setShader(class_757::method_34542);
		RenderSystem.setShaderTexture(0, texture);
		RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, intensity);
		class_287 vertices = class_289.method_1348().method_1349();
		vertices.method_1328(class_293.class_5596.field_27382, class_290.field_1585);
		vertices.method_22918(matrix, activeCardLeft(), activeCardBottom(), HOLO_FRONT_Z).method_22913(0.0f, 1.0f).method_1344();
		vertices.method_22918(matrix, activeCardRight(), activeCardBottom(), HOLO_FRONT_Z).method_22913(1.0f, 1.0f).method_1344();
		vertices.method_22918(matrix, activeCardRight(), activeCardTop(), HOLO_FRONT_Z).method_22913(1.0f, 0.0f).method_1344();
		vertices.method_22918(matrix, activeCardLeft(), activeCardTop(), HOLO_FRONT_Z).method_22913(0.0f, 0.0f).method_1344();
		class_286.method_43433(vertices.method_1326());

		RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
		RenderSystem.disableBlend();
		RenderSystem.enableCull();
	}

	private static class_2960[] createDiamondPatternFrames() {
		return createEffectFrames("diamond_pattern");
	}

	private static class_2960[] createEffectFrames(String effectId) {
		return createEffectFrames(effectId, null);
	}

	/**
	 * The method returns 16 texture ids with two-digit frame numbers, so index 3 maps to frame_03
	 * and index 12 to frame_12. A null or blank cardId gives the shared folder for the effect.
	 * Otherwise the path has a subfolder named by the card id.
	 */
	private static class_2960[] createEffectFrames(String effectId, String cardId) {
		class_2960[] frames = new class_2960[HOLO_FRAME_COUNT];
		for (int index = 0; index < frames.length; index++) {
			String suffix = index < 10 ? "0" + index : String.valueOf(index);
			String path = cardId == null || cardId.isBlank()
				? "textures/gui/card_effects/" + effectId + "/frame_" + suffix + ".png"
				: "textures/gui/card_effects/" + effectId + "/" + cardId + "/frame_" + suffix + ".png";
			frames[index] = new class_2960("infinite_card", path);
		}
		return frames;
	}

	private void drawLeftSummary(class_332 context, int x, int y, int width, int maxY) {
		// The summary is dropped when fewer than 20 pixels remain below the card. Otherwise the
		// line limit is the remaining height divided by 11, with at least one line. In the
		// 300-high layout, y = 216 and maxY = 252, which allows 3 lines.
		if (y + 20 > maxY) {
			return;
		}
		drawWrapped(context, this.waxSealPlacementMode ? InfiniteCardTexts.t(this.language, "inspect.seal.place_hint") : roleText(), x, y, width, MUTED, Math.max(1, (maxY - y) / 11));
	}

	/**
	 * Each helper returns the y below what it drew, so sections stack down the column. Type and
	 * theme are each limited to one wrapped line. With no sigils the method prints a placeholder
	 * and stops, since nothing follows it.
	 */
	private void drawDetails(class_332 context, int x, int y, int width, int maxY) {
		int line = y;
		line = drawSection(context, InfiniteCardTexts.t(this.language, "inspect.cost"), x, line);
		line = drawCostRow(context, x, line + 1, width);
		line += 2;

		line = drawSection(context, InfiniteCardTexts.t(this.language, "inspect.stats"), x, line);
		line = drawStatRow(context, x, line + 1);
		line += 2;

		line = drawWrappedReturnY(context, typeAndRarityText(), x, line, width, TEXT, 1);
		line += 2;

		line = drawSection(context, InfiniteCardTexts.t(this.language, "inspect.theme"), x, line);
		line = drawWrappedReturnY(context, tribeText(), x, line + 1, width, TEXT, 1);
		line += 2;

		line = drawSection(context, InfiniteCardTexts.t(this.language, "inspect.sigils"), x, line);
		if (this.card.sigils().isEmpty()) {
			drawText(context, InfiniteCardTexts.t(this.language, "inspect.no_sigils"), x, line + 1, MUTED);
			return;
		}

		drawSigilChips(context, x, line + 1, width, maxY);
	}

	private int drawCostRow(class_332 context, int x, int y, int width) {
		// The sacrifice column starts at half the width or 82 pixels, whichever is larger. With
		// width 158 that is x + 82, which leaves 78 pixels for materials and 76 for sacrifices.
		int secondX = x + Math.max(82, width / 2);
		drawIconCountInline(
			context,
			statIcon("material"),
			InfiniteCardTexts.t(this.language, "inspect.material"),
			this.card.cost().materials(),
			x,
			y,
			secondX - x - 4,
			GREEN
		);
		drawIconCountInline(
			context,
			statIcon("sacrifice"),
			InfiniteCardTexts.t(this.language, "inspect.sacrifice"),
			this.card.cost().sacrifices(),
			secondX,
			y,
			width - (secondX - x),
			RED
		);
		return y + 17;
	}

	/**
	 * Zero or a negative count prints a muted 0. Otherwise the icons repeat 15 pixels apart while
	 * they fit. For count 3 they need 14 + 2 * 15 = 44 pixels. If they do not fit, a single icon
	 * followed by x3 is drawn in the given colour.
	 */
	private void drawIconCountInline(class_332 context, class_2960 icon, String label, int count, int x, int y, int width, int color) {
		context.method_25303(this.field_22793, label, x, y + 4, MUTED);
		int cursor = x + this.field_22793.method_1727(label) + 7;
		if (count <= 0) {
			context.method_25303(this.field_22793, "0", cursor, y + 4, MUTED);
			return;
		}

		int availableWidth = Math.max(14, width - (cursor - x));
		int repeatedIconsWidth = 14 + Math.max(0, count - 1) * 15;
		if (repeatedIconsWidth <= availableWidth) {
			for (int i = 0; i < count; i++) {
				context.method_25290(icon, cursor + i * 15, y + 1, 0, 0, 14, 14, 16, 16);
			}
			return;
		}

		context.method_25290(icon, cursor, y + 1, 0, 0, 14, 14, 16, 16);
		context.method_25303(this.field_22793, "x" + count, cursor + 18, y + 4, color);
	}

	private int drawStatRow(class_332 context, int x, int y) {
		int cursor = x;
		cursor = drawStat(context, statIcon("attack"), this.card.attack(), cursor, y, GOLD, 14, 1);
		// The health stat starts 12 pixels after the end of the attack number, using the x that
		// drawStat returns.
		drawStat(context, statIcon("health"), this.card.health(), cursor + 12, y, RED, 16, 0);
		return y + 16;
	}

	/**
	 * The method returns the right edge of the value text, so a caller can place the next item
	 * after it.
	 */
	private int drawStat(class_332 context, class_2960 icon, int value, int x, int y, int color, int iconSize, int iconOffsetY) {
		context.method_25290(icon, x, y + iconOffsetY, 0, 0, iconSize, iconSize, 16, 16);
		String text = String.valueOf(value);
		int textX = x + iconSize + 4;
		context.method_25303(this.field_22793, text, textX, y + 5, color);
		return textX + this.field_22793.method_1727(text);
	}

	/**
	 * Chips flow left to right and wrap to a new row 18 pixels lower. A chip never wraps at the
	 * start of a row, so a chip wider than the column still gets drawn. When a row would pass maxY
	 * - 16, an ellipsis replaces the remaining sigils.
	 */
	private void drawSigilChips(class_332 context, int x, int y, int width, int maxY) {
		int cursor = x;
		int rowY = y;
		for (Sigil sigil : sortedSigils()) {
			String name = InfiniteCardTexts.sigilName(this.language, sigil);
			int chipW = 23 + this.field_22793.method_1727(name);
			if (cursor > x && cursor + chipW > x + width) {
				cursor = x;
				rowY += 18;
			}
			if (rowY > maxY - 16) {
				context.method_25303(this.field_22793, "...", x, Math.min(rowY, maxY - 9), MUTED);
				return;
			}
			context.method_25294(cursor, rowY, cursor + chipW, rowY + 16, 1714693145);
			context.method_25294(cursor, rowY, cursor + chipW, rowY + 1, -1720692692);
			context.method_25290(sigilIcon(sigil), cursor + 1, rowY, 0, 0, 16, 16, 16, 16);
			context.method_25303(this.field_22793, name, cursor + 20, rowY + 4, GREEN);
			cursor += chipW + 4;
		}
	}

	/**
	 * The hitbox is a square of half-size 0.55 times the seal size, so it is slightly smaller than
	 * the 0.58 reach of the drawn quad. It is rotated by the placement angle and projected through
	 * the matrix of the current frame. Placement y grows downward from the top edge, matching
	 * cardPointAt.
	 */
	private void updateWaxSealHitbox() {
		Optional<WarehouseSealPlacement> placement = currentSealPlacement();
		if (placement.isEmpty() || !this.cardSurfaceReady) {
			clearSealHitbox();
			return;
		}
		WarehouseSealPlacement value = placement.get().clamped();
		float cardWidth = activeCardRight() - activeCardLeft();
		float cardHeight = activeCardTop() - activeCardBottom();
		float cx = activeCardLeft() + cardWidth * value.x();
		float cy = activeCardTop() - cardHeight * value.y();
		float halfSize = cardWidth * 0.24f * value.scale() * 0.55f;
		double radians = Math.toRadians(value.rotation());
		float sin = (float)Math.sin(radians);
		float cos = (float)Math.cos(radians);
		setSealHitboxCorner(0, cx, cy, -halfSize, -halfSize, cos, sin);
		setSealHitboxCorner(1, cx, cy, halfSize, -halfSize, cos, sin);
		setSealHitboxCorner(2, cx, cy, halfSize, halfSize, cos, sin);
		setSealHitboxCorner(3, cx, cy, -halfSize, halfSize, cos, sin);
	}

	/**
	 * In placement mode the draft always wins, even when a stored seal was given. Otherwise the
	 * stored seal's placement is used, if there is one.
	 */
	private Optional<WarehouseSealPlacement> currentSealPlacement() {
		if (this.waxSealPlacementMode) {
			return Optional.of(this.draftSealPlacement);
		}
		return this.sealedCard.map(WarehouseSealedCard::placement);
	}

	private void drawWaxSealOnCard(Matrix4f matrix, WarehouseSealPlacement placement) {
		RenderSystem.enableDepthTest();
		RenderSystem.disableCull();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		float cardWidth = activeCardRight() - activeCardLeft();
		float cardHeight = activeCardTop() - activeCardBottom();
		float cx = activeCardLeft() + cardWidth * placement.x();
		float cy = activeCardTop() - cardHeight * placement.y();
		// The seal size is 24% of the card width times the placement scale. The quad spans plus or
		// minus 0.58 of that size around the centre.
		float size = cardWidth * 0.24f * placement.scale();
		float z = CARD_FRONT_Z;
		double radians = Math.toRadians(placement.rotation());
		float sin = (float)Math.sin(radians);
		float cos = (float)Math.cos(radians);

		RenderSystem.setShader(class_757::method_34542);
		RenderSystem.setShaderTexture(0, currentWaxSealTexture());
		// A dark, translucent copy offset down and to the right is drawn first as a shadow. The
		// seal itself is then drawn slightly further forward. Each layer sits at a higher z, so
		// depth testing keeps them in order over the card face.
		RenderSystem.setShaderColor(0.12f, 0.12f, 0.12f, 0.32f);
		drawSealTextureQuad(matrix, cx + size * 0.025f, cy - size * 0.035f, size, z + 0.0008f, cos, sin);
		RenderSystem.setShaderColor(0.78f, 0.78f, 0.78f, 1.0f);
		drawSealTextureQuad(matrix, cx, cy, size, z + 0.0014f, cos, sin);

		// In placement mode four short guide bars are added along the top and bottom edges near
		// each corner. They sit in front of the seal and rotate with it.
		if (this.waxSealPlacementMode) {
			RenderSystem.setShader(class_757::method_34540);
			class_287 vertices = class_289.method_1348().method_1349();
			vertices.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
			int guide = -855641399;
			drawSealModelRect(vertices, matrix, cx, cy, size, z + 0.0015f, cos, sin, -0.58f, -0.58f, -0.26f, -0.53f, guide);
			drawSealModelRect(vertices, matrix, cx, cy, size, z + 0.0015f, cos, sin, 0.26f, -0.58f, 0.58f, -0.53f, guide);
			drawSealModelRect(vertices, matrix, cx, cy, size, z + 0.0015f, cos, sin, -0.58f, 0.53f, -0.26f, 0.58f, guide);
			drawSealModelRect(vertices, matrix, cx, cy, size, z + 0.0015f, cos, sin, 0.26f, 0.53f, 0.58f, 0.58f, guide);
			class_286.method_43433(vertices.method_1326());
		}

		RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
		RenderSystem.disableBlend();
		RenderSystem.enableCull();
	}

	private void drawSealTextureQuad(Matrix4f matrix, float cx, float cy, float size, float z, float cos, float sin) {
		class_287 vertices = class_289.method_1348().method_1349();
		vertices.method_1328(class_293.class_5596.field_27382, class_290.field_1585);
		drawSealTextureVertex(vertices, matrix, cx, cy, size, z, cos, sin, -0.58f, -0.58f, 0.0f, 1.0f);
		drawSealTextureVertex(vertices, matrix, cx, cy, size, z, cos, sin, 0.58f, -0.58f, 1.0f, 1.0f);
		drawSealTextureVertex(vertices, matrix, cx, cy, size, z, cos, sin, 0.58f, 0.58f, 1.0f, 0.0f);
		drawSealTextureVertex(vertices, matrix, cx, cy, size, z, cos, sin, -0.58f, 0.58f, 0.0f, 0.0f);
		class_286.method_43433(vertices.method_1326());
	}

	private void drawSealTextureVertex(class_287 vertices, Matrix4f matrix, float cx, float cy, float size, float z, float cos, float sin, float x, float y, float u, float v) {
		// The local offset is rotated by the placement angle, scaled by the seal size, and then
		// added to the seal centre in model space.
		float px = cx + (x * cos - y * sin) * size;
		float py = cy + (x * sin + y * cos) * size;
		vertices.method_22918(matrix, px, py, z).method_22913(u, v).method_1344();
	}

	private void drawSealModelRect(class_287 vertices, Matrix4f matrix, float cx, float cy, float size, float z, float cos, float sin, float x1, float y1, float x2, float y2, int color) {
		drawSealModelVertex(vertices, matrix, cx, cy, size, z, cos, sin, x1, y2, color);
		drawSealModelVertex(vertices, matrix, cx, cy, size, z, cos, sin, x2, y2, color);
		drawSealModelVertex(vertices, matrix, cx, cy, size, z, cos, sin, x2, y1, color);
		drawSealModelVertex(vertices, matrix, cx, cy, size, z, cos, sin, x1, y1, color);
	}

	private void drawSealModelVertex(class_287 vertices, Matrix4f matrix, float cx, float cy, float size, float z, float cos, float sin, float x, float y, int color) {
		float px = cx + (x * cos - y * sin) * size;
		float py = cy + (x * sin + y * cos) * size;
		// The packed int colour is split into its red, green, blue and alpha bytes by shifting and
		// masking.
		vertices.method_22918(matrix, px, py, z).method_1336((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, (color >> 24) & 0xFF).method_1344();
	}

	private int sealColor(RunDifficulty difficulty) {
		return switch (difficulty) {
			case NEWCOMER -> -13981349;
			case INTERN -> -2711763;
			case VETERAN -> -3130830;
		};
	}

	/**
	 * A stored seal whose difficulty is blank or not a RunDifficulty name falls back to the
	 * crimson texture, which is the same one VETERAN uses.
	 */
	private class_2960 currentWaxSealTexture() {
		RunDifficulty difficulty = this.waxSealPlacementMode
			? this.draftSealDifficulty
			: this.sealedCard.flatMap(seal -> parseDifficulty(seal.difficulty())).orElse(null);
		if (difficulty == null) {
			return WAX_SEAL_CRIMSON_TEXTURE;
		}
		return switch (difficulty) {
			case NEWCOMER -> WAX_SEAL_VERDANT_TEXTURE;
			case INTERN -> WAX_SEAL_AMBER_TEXTURE;
			case VETERAN -> WAX_SEAL_CRIMSON_TEXTURE;
		};
	}

	private int drawSection(class_332 context, String text, int x, int y) {
		context.method_25303(this.field_22793, text, x, y, GOLD);
		context.method_25294(x, y + 11, x + Math.max(44, this.field_22793.method_1727(text) + 10), y + 12, -2006298844);
		return y + 14;
	}

	private void drawText(class_332 context, String text, int x, int y, int color) {
		context.method_25303(this.field_22793, text, x, y, color);
	}

	private void drawWrapped(class_332 context, String text, int x, int y, int width, int color, int maxLines) {
		for (class_5481 line : limitedWrap(text, width, maxLines)) {
			context.method_35720(this.field_22793, line, x, y, color);
			y += 10;
		}
	}

	private int drawWrappedReturnY(class_332 context, String text, int x, int y, int width, int color, int maxLines) {
		for (class_5481 line : limitedWrap(text, width, maxLines)) {
			context.method_35720(this.field_22793, line, x, y, color);
			y += 10;
		}
		return y;
	}

	/**
	 * The text is split on newline characters and each part is wrapped to the width. Wrapping
	 * stops once maxLines is reached, and the result is cut to exactly maxLines lines.
	 */
	private List<class_5481> limitedWrap(String text, int width, int maxLines) {
		List<class_5481> lines = new ArrayList<>();
		for (String part : text.split("\\n")) {
			lines.addAll(this.field_22793.method_1728(class_2561.method_43470(part), width));
			if (lines.size() >= maxLines) {
				break;
			}
		}
		return lines.size() <= maxLines ? lines : lines.subList(0, maxLines);
	}

	private String tribeText() {
		if (this.card.tribes().isEmpty()) {
			return InfiniteCardTexts.t(this.language, "inspect.no_theme");
		}
		// Tribes are sorted by enum order so the joined list is the same on every frame, whatever
		// order the set returns them in.
		return this.card.tribes().stream()
			.sorted(Comparator.comparing(Enum::ordinal))
			.map(tribe -> InfiniteCardTexts.tribeName(this.language, tribe))
			.collect(Collectors.joining(", "));
	}

	private String typeAndRarityText() {
		return InfiniteCardTexts.t(this.language, "inspect.type") + ": " + InfiniteCardTexts.typeName(this.language, this.card.type())
			+ "   " + InfiniteCardTexts.t(this.language, "inspect.rarity") + ": " + InfiniteCardTexts.rarityName(this.language, this.card.rarity());
	}

	private List<Sigil> sortedSigils() {
		return this.card.sigils().stream().sorted(Comparator.comparing(Enum::ordinal)).toList();
	}

	/**
	 * The first matching rule wins, in this order: sacrifice cost, then attack of 3 or more, then
	 * health of 4 or more, then any sigil. A card with one sacrifice and 5 attack therefore reads
	 * as a sacrifice payoff.
	 */
	private String roleText() {
		if (this.card.cost().sacrifices() > 0) {
			return InfiniteCardTexts.t(this.language, "role.sacrifice_payoff");
		}
		if (this.card.attack() >= 3) {
			return InfiniteCardTexts.t(this.language, "role.heavy_attacker");
		}
		if (this.card.health() >= 4) {
			return InfiniteCardTexts.t(this.language, "role.durable_blocker");
		}
		if (!this.card.sigils().isEmpty()) {
			return InfiniteCardTexts.t(this.language, "role.utility_creature");
		}
		return InfiniteCardTexts.t(this.language, "role.basic_board_unit");
	}

	private int rarityColor(CardRarity rarity) {
		return switch (rarity) {
			case COMMON -> TEXT;
			case UNCOMMON -> GREEN;
			case RARE, BOSS -> GOLD;
		};
	}

	private class_2960 statIcon(String id) {
		return new class_2960("infinite_card", "textures/gui/icons/stats/" + id + ".png");
	}

	private class_2960 sigilIcon(Sigil sigil) {
		return new class_2960("infinite_card", "textures/gui/icons/sigils/" + sigil.name().toLowerCase(Locale.ROOT) + ".png");
	}

	private List<class_2561> sealTooltip(WarehouseSealedCard seal) {
		List<class_2561> lines = new ArrayList<>();
		// A difficulty that cannot be parsed takes VETERAN formatting for the title line. The
		// difficulty line still shows the raw stored string through difficultyName.
		RunDifficulty difficulty = parseDifficulty(seal.difficulty()).orElse(RunDifficulty.VETERAN);
		lines.add(class_2561.method_43470(InfiniteCardTexts.t(this.language, "inspect.seal.title")).method_27692(sealFormatting(difficulty)));
		lines.add(class_2561.method_43470(InfiniteCardTexts.t(this.language, "inspect.seal.difficulty", difficultyName(seal.difficulty()))));
		lines.add(class_2561.method_43470(InfiniteCardTexts.t(this.language, "inspect.seal.seed", seal.seed())));
		lines.add(class_2561.method_43470(InfiniteCardTexts.t(this.language, "inspect.seal.final_theme", themeName(seal.finalTheme()))));
		lines.add(class_2561.method_43470(InfiniteCardTexts.t(this.language, "inspect.seal.final_node", nodeTypeName(seal.finalNodeType()))));
		lines.add(class_2561.method_43470(InfiniteCardTexts.t(this.language, "inspect.seal.pressure", seal.endPressure())));
		lines.add(class_2561.method_43470(InfiniteCardTexts.t(this.language, "inspect.seal.turns", seal.totalTurns())));
		lines.add(class_2561.method_43470(InfiniteCardTexts.t(this.language, "inspect.seal.nodes", seal.completedNodes())));
		lines.add(class_2561.method_43470(InfiniteCardTexts.t(this.language, "inspect.seal.deck", seal.deckSize())));
		lines.add(class_2561.method_43470(InfiniteCardTexts.t(this.language, "inspect.seal.source", sourceName(seal.source()))));
		lines.add(class_2561.method_43470(InfiniteCardTexts.t(this.language, "inspect.seal.created", createdAt(seal.createdAtEpochMillis()))));
		return lines;
	}

	private String difficultyName(String value) {
		return parseDifficulty(value).map(difficulty -> InfiniteCardTexts.difficultyName(this.language, difficulty)).orElse(value);
	}

	/**
	 * Blank, null and unknown names all give an empty result rather than throwing, so callers can
	 * choose their own fallback.
	 */
	private Optional<RunDifficulty> parseDifficulty(String value) {
		if (value == null || value.isBlank()) {
			return Optional.empty();
		}
		try {
			return Optional.of(RunDifficulty.valueOf(value));
		} catch (IllegalArgumentException ignored) {
			return Optional.empty();
		}
	}

	private class_124 sealFormatting(RunDifficulty difficulty) {
		return switch (difficulty) {
			case NEWCOMER -> class_124.field_1060;
			case INTERN -> class_124.field_1065;
			case VETERAN -> class_124.field_1079;
		};
	}

	/**
	 * A stored name that is not a BattleTheme constant is shown as it is, not translated.
	 */
	private String themeName(String value) {
		try {
			return InfiniteCardTexts.themeName(this.language, BattleTheme.valueOf(value));
		} catch (IllegalArgumentException ignored) {
			return value;
		}
	}

	private String nodeTypeName(String value) {
		try {
			return InfiniteCardTexts.nodeTypeName(this.language, AdventureNodeType.valueOf(value));
		} catch (IllegalArgumentException ignored) {
			return value;
		}
	}

	private String sourceName(String value) {
		// When the lookup returns the key itself, the translation is treated as missing and the
		// raw source value is shown.
		String translated = InfiniteCardTexts.t(this.language, "warehouse.source." + value);
		return translated.equals("warehouse.source." + value) ? value : translated;
	}

	private String createdAt(long epochMillis) {
		// Zero or negative timestamps print a dash. Other values are formatted in the system
		// default time zone.
		if (epochMillis <= 0L) {
			return "-";
		}
		return SEAL_TIME_FORMAT.format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()));
	}

	private void fillPanel(class_332 context, int x, int y, int w, int h) {
		context.method_25294(x, y, x + w, y + h, ACRYLIC);
		context.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, ACRYLIC_GLOW);
		context.method_25294(x + 2, y + 2, x + w - 2, y + 18, ACRYLIC_SHEEN);
		context.method_25294(x + 8, y + h - 12, x + w - 8, y + h - 2, 571477000);
	}

	private void renderSoftBackdrop(class_332 context) {
		context.method_25294(0, 0, this.field_22789, this.field_22790, 0x33000000);
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double amount) {
		if (this.waxSealPlacementMode && isOverSeal(mouseX, mouseY)) {
			this.draftSealPlacement = WarehouseSealPlacement.of(
				this.draftSealPlacement.x(),
				this.draftSealPlacement.y(),
				WarehouseSealPlacement.clampEditableScale(this.draftSealPlacement.scale() + (float) amount * 0.08f),
				this.draftSealPlacement.rotation()
			);
			return true;
		}
		if (!isOverCard(mouseX, mouseY)) {
			return super.method_25401(mouseX, mouseY, amount);
		}
		this.targetCardScale = clamp(this.targetCardScale + (float) amount * 0.12f, 0.72f, 1.95f);
		return true;
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		// In placement mode button 1 edits the seal and button 0 turns the card. rotatingSeal is
		// checked before draggingSeal, but the press handler never sets both. Outside placement
		// mode buttons 0 to 2 all turn the card once a drag has started on it.
		if (this.waxSealPlacementMode) {
			if (button == 1 && this.rotatingSeal) {
				rotateDraftSealFromDrag(deltaX, deltaY);
				return true;
			}
			if (button == 1 && this.draggingSeal) {
				moveDraftSeal(mouseX, mouseY);
				return true;
			}
			if (button == 0 && this.draggingCard) {
				rotateCardFromDrag(deltaX, deltaY);
				return true;
			}
			return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
		}
		if (isInspectDragButton(button) && this.draggingCard) {
			rotateCardFromDrag(deltaX, deltaY);
			return true;
		}
		return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// A button 1 press on the front of the card either starts rotating the seal, when the
		// press is over the seal, or moves the seal straight to the pointer and starts dragging
		// it. No seal edit starts while the back of the card faces the viewer.
		if (this.waxSealPlacementMode) {
			if (button == 0 && isOverCard(mouseX, mouseY)) {
				this.draggingCard = true;
				return true;
			}
			if (button == 1 && isOverCard(mouseX, mouseY) && isCardFrontFacing()) {
				if (isOverSeal(mouseX, mouseY)) {
					this.rotatingSeal = true;
				} else {
					this.draggingSeal = true;
					moveDraftSeal(mouseX, mouseY);
				}
				return true;
			}
			return super.method_25402(mouseX, mouseY, button);
		}
		if (!isInspectDragButton(button)) {
			return super.method_25402(mouseX, mouseY, button);
		}
		if (isOverCard(mouseX, mouseY)) {
			this.draggingCard = true;
			return true;
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		// Releasing a button clears only the flags that this button set. Releases that match no
		// active drag go to the super call.
		if (this.waxSealPlacementMode) {
			if (button == 1 && (this.draggingSeal || this.rotatingSeal)) {
				this.draggingSeal = false;
				this.rotatingSeal = false;
				return true;
			}
			if (button == 0 && this.draggingCard) {
				this.draggingCard = false;
				return true;
			}
			return super.method_25406(mouseX, mouseY, button);
		}
		if (this.draggingCard && isInspectDragButton(button)) {
			this.draggingCard = false;
			return true;
		}
		return super.method_25406(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// In placement mode one pair of key codes submits the draft, in debug or normal form, and
		// then calls method_25419. The second pair turns the seal by 5 degrees either way. The
		// reset key below works in both modes.
		if (this.waxSealPlacementMode) {
			if (keyCode == 257 || keyCode == 335) {
				if (this.debugWaxSealMode) {
					CardInspectClient.submitDebugWaxSealPlacement(this.draftSealPlacement);
				} else {
					CardInspectClient.submitWaxSealPlacement(this.draftSealPlacement);
				}
				method_25419();
				return true;
			}
			if (keyCode == 81 || keyCode == 69) {
				float delta = keyCode == 81 ? -5.0f : 5.0f;
				this.draftSealPlacement = WarehouseSealPlacement.of(
					this.draftSealPlacement.x(),
					this.draftSealPlacement.y(),
					this.draftSealPlacement.scale(),
					this.draftSealPlacement.rotation() + delta
				);
				return true;
			}
		}
		if (keyCode == 82) {
			// Both the current and the target values are reset, so the view snaps back at once
			// instead of easing.
			this.cardScale = 1.0f;
			this.targetCardScale = 1.0f;
			this.cardRotation.identity();
			this.targetCardRotation.identity();
			if (this.waxSealPlacementMode) {
				this.draftSealPlacement = WarehouseSealPlacement.defaultPlacement();
			}
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	private boolean isInspectDragButton(int button) {
		return button == 0 || button == 1 || button == 2;
	}

	/**
	 * The drag rotation is multiplied onto the right of the target, so it acts in the card's
	 * current local axes. A drag of 10 pixels in X gives an 11.5 degree yaw and a 1.6 degree roll.
	 * Normalising keeps repeated multiplication from drifting away from unit length.
	 */
	private void rotateCardFromDrag(double deltaX, double deltaY) {
		float yaw = (float)Math.toRadians(deltaX * 1.15f);
		float pitch = (float)Math.toRadians(deltaY * 1.15f);
		float diagonalRoll = (float)Math.toRadians((deltaX * 0.16f) + (deltaY * 0.08f));
		Quaternionf dragRotation = new Quaternionf()
			.rotateY(yaw)
			.rotateX(pitch)
			.rotateZ(diagonalRoll);
		this.targetCardRotation.mul(dragRotation).normalize();
	}

	private void rotateDraftSealFromDrag(double deltaX, double deltaY) {
		// Vertical motion counts a quarter as much as horizontal. A drag of (10, 4) adds (10 + 1)
		// * 1.15 = 12.65 degrees.
		float rotationDelta = (float)(deltaX + deltaY * 0.25) * 1.15f;
		this.draftSealPlacement = WarehouseSealPlacement.of(
			this.draftSealPlacement.x(),
			this.draftSealPlacement.y(),
			this.draftSealPlacement.scale(),
			this.draftSealPlacement.rotation() + rotationDelta
		);
	}

	/**
	 * The card counts as under the pointer with a 4% margin past each edge in normalised card
	 * coordinates.
	 */
	private boolean isOverCard(double mouseX, double mouseY) {
		Optional<CardPoint> point = cardPointAt(mouseX, mouseY);
		return point
			.filter(value -> value.x() >= -0.04f && value.x() <= 1.04f && value.y() >= -0.04f && value.y() <= 1.04f)
			.isPresent();
	}

	/**
	 * The method tests whether the pointer lies on the same side of all four projected edges,
	 * using the sign of each cross product. Values within 0.01 of zero count as on the edge, and
	 * so as inside. It gives false when the hitbox was cleared or the back of the card faces the
	 * viewer.
	 */
	private boolean isOverSeal(double mouseX, double mouseY) {
		if (this.sealHitbox[0] == null || !isCardFrontFacing()) {
			return false;
		}
		boolean positive = false;
		boolean negative = false;
		for (int i = 0; i < this.sealHitbox.length; i++) {
			ScreenPoint a = this.sealHitbox[i];
			ScreenPoint b = this.sealHitbox[(i + 1) % this.sealHitbox.length];
			double cross = (b.x() - a.x()) * (mouseY - a.y()) - (b.y() - a.y()) * (mouseX - a.x());
			positive |= cross > 0.01;
			negative |= cross < -0.01;
			if (positive && negative) {
				return false;
			}
		}
		return true;
	}

	private void moveDraftSeal(double mouseX, double mouseY) {
		cardPointAt(mouseX, mouseY).ifPresent(point -> this.draftSealPlacement = WarehouseSealPlacement.of(
			point.x(),
			point.y(),
			this.draftSealPlacement.scale(),
			this.draftSealPlacement.rotation()
		));
	}

	/**
	 * The method projects the card's top edge and left edge to screen space. A positive cross
	 * product means the face keeps its unrotated winding. With no rotation the edges map to (+w,
	 * 0) and (0, +h), giving w * h > 0.
	 */
	private boolean isCardFrontFacing() {
		if (!this.cardSurfaceReady) {
			return false;
		}
		ScreenPoint topLeft = projectCardPoint(0.0f, 0.0f);
		ScreenPoint topRight = projectCardPoint(1.0f, 0.0f);
		ScreenPoint bottomLeft = projectCardPoint(0.0f, 1.0f);
		double horizontalX = topRight.x() - topLeft.x();
		double horizontalY = topRight.y() - topLeft.y();
		double verticalX = bottomLeft.x() - topLeft.x();
		double verticalY = bottomLeft.y() - topLeft.y();
		return horizontalX * verticalY - horizontalY * verticalX > 0.0001;
	}

	/**
	 * The method solves pointer = topLeft + cardX * horizontal + cardY * vertical by Cramer's
	 * rule. It returns (0, 0) at the top-left corner and (1, 1) at the bottom-right, for example
	 * (1, 0) when the pointer is on the projected top-right corner. The result is empty when the
	 * card is seen edge-on or before the first frame.
	 */
	private Optional<CardPoint> cardPointAt(double mouseX, double mouseY) {
		if (!this.cardSurfaceReady) {
			return Optional.empty();
		}
		ScreenPoint topLeft = projectCardPoint(0.0f, 0.0f);
		ScreenPoint topRight = projectCardPoint(1.0f, 0.0f);
		ScreenPoint bottomLeft = projectCardPoint(0.0f, 1.0f);

		double horizontalX = topRight.x() - topLeft.x();
		double horizontalY = topRight.y() - topLeft.y();
		double verticalX = bottomLeft.x() - topLeft.x();
		double verticalY = bottomLeft.y() - topLeft.y();
		double determinant = horizontalX * verticalY - horizontalY * verticalX;
		if (Math.abs(determinant) < 0.0001) {
			return Optional.empty();
		}

		double offsetX = mouseX - topLeft.x();
		double offsetY = mouseY - topLeft.y();
		float cardX = (float)((offsetX * verticalY - offsetY * verticalX) / determinant);
		float cardY = (float)((horizontalX * offsetY - horizontalY * offsetX) / determinant);
		return Optional.of(new CardPoint(cardX, cardY));
	}

	/**
	 * Normalised x runs from left to right and normalised y from top to bottom, while model Y
	 * points up, so y is subtracted from the top bound.
	 */
	private ScreenPoint projectCardPoint(float normalizedX, float normalizedY) {
		float modelX = activeCardLeft() + (activeCardRight() - activeCardLeft()) * normalizedX;
		float modelY = activeCardTop() - (activeCardTop() - activeCardBottom()) * normalizedY;
		return projectModelPoint(modelX, modelY, CARD_FRONT_Z);
	}

	private float activeCardLeft() {
		return this.finish.isStandard() ? STANDARD_CARD_LEFT : CARD_LEFT;
	}

	private float activeCardRight() {
		return this.finish.isStandard() ? STANDARD_CARD_RIGHT : CARD_RIGHT;
	}

	private float activeCardBottom() {
		return this.finish.isStandard() ? STANDARD_CARD_BOTTOM : CARD_BOTTOM;
	}

	private float activeCardTop() {
		return this.finish.isStandard() ? STANDARD_CARD_TOP : CARD_TOP;
	}

	/**
	 * Only the first two rows of the saved matrix are applied, as an affine map. Depth and w are
	 * dropped because hit tests need only screen x and y.
	 */
	private ScreenPoint projectModelPoint(float modelX, float modelY, float modelZ) {
		float screenX = this.cardSurfaceMatrix.m00() * modelX + this.cardSurfaceMatrix.m10() * modelY + this.cardSurfaceMatrix.m20() * modelZ + this.cardSurfaceMatrix.m30();
		float screenY = this.cardSurfaceMatrix.m01() * modelX + this.cardSurfaceMatrix.m11() * modelY + this.cardSurfaceMatrix.m21() * modelZ + this.cardSurfaceMatrix.m31();
		return new ScreenPoint(screenX, screenY);
	}

	private void setSealHitboxCorner(int index, float cx, float cy, float x, float y, float cos, float sin) {
		float modelX = cx + x * cos - y * sin;
		float modelY = cy + x * sin + y * cos;
		this.sealHitbox[index] = projectModelPoint(modelX, modelY, CARD_FRONT_Z);
	}

	private void clearSealHitbox() {
		for (int i = 0; i < this.sealHitbox.length; i++) {
			this.sealHitbox[i] = null;
		}
	}

	private float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	@Environment(EnvType.CLIENT)
	private record ScreenPoint(float x, float y) {
	}

	@Environment(EnvType.CLIENT)
	private record CardPoint(float x, float y) {
	}
}
