/*
 * Builds one chat line per message category for a player and sends it, in the player's language.
 * Most public entry points pass through the private six-argument send. That method renders the
 * category prefix and the message, then may append a clickable link that runs a command, with
 * hover text. A link to RUN_DETAILS_COMMAND is dropped unless the player has a run whose status is
 * not IN_BATTLE. systemAction and guideHint build their lines themselves. guideHint first claims
 * the hint id through the settings service and sends nothing if the claim fails.
 */
package org.elneren.infinite_card.message;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.RunStatus;
import org.elneren.infinite_card.guide.GuideBookLibrary;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;

public final class MessageBar {

	/**
	 * Besides being a link target, this exact string is what the private send compares against: a
	 * link is checked against the player's run state only when its command equals this value.
	 */
	public static final String RUN_DETAILS_COMMAND = "/ic run progress";
	/**
	 * A guide page id is appended after a space, so page quick_start gives "/ic guide
	 * quick_start".
	 */
	public static final String GUIDE_COMMAND = "/ic guide";

	private MessageBar() {
	}

	/**
	 * run, event, reward, rest, shop, system and error differ only in category: each links to run
	 * details, and the hover repeats the message above a localized details hint.
	 */
	public static void run(class_3222 player, String message) {
		send(player, MessageBarCategory.RUN, message, RUN_DETAILS_COMMAND, detailText(player, message));
	}

	public static void event(class_3222 player, String message) {
		send(player, MessageBarCategory.EVENT, message, RUN_DETAILS_COMMAND, detailText(player, message));
	}

	public static void reward(class_3222 player, String message) {
		send(player, MessageBarCategory.REWARD, message, RUN_DETAILS_COMMAND, detailText(player, message));
	}

	public static void rewardPlain(class_3222 player, String message) {
		// The empty command means send appends no link and never looks up the run state.
		send(player, MessageBarCategory.REWARD, message, "", null);
	}

	public static void rest(class_3222 player, String message) {
		send(player, MessageBarCategory.REST, message, RUN_DETAILS_COMMAND, detailText(player, message));
	}

	public static void shop(class_3222 player, String message) {
		send(player, MessageBarCategory.SHOP, message, RUN_DETAILS_COMMAND, detailText(player, message));
	}

	public static void tutorial(class_3222 player, String message) {
		// Falls back to the quick_start guide page.
		tutorial(player, message, "quick_start");
	}

	public static void tutorial(class_3222 player, String message, String guidePageId) {
		String command = GUIDE_COMMAND + " " + guidePageId;
		// The command starts with GUIDE_COMMAND, so the run-state check never removes this link;
		// the label uses the guide key instead of the details key.
		send(player, MessageBarCategory.TUTORIAL, message, command, guideText(player), "messagebar.guide");
	}

	public static void system(class_3222 player, String message) {
		send(player, MessageBarCategory.SYSTEM, message, RUN_DETAILS_COMMAND, detailText(player, message));
	}

	public static void systemPlain(class_3222 player, String message) {
		send(player, MessageBarCategory.SYSTEM, message, "", null);
	}

	public static void systemAction(
			class_3222 player,
			String message,
			String command,
			String actionLabel,
			class_2561 hoverText
	) {
		// Unlike send, a blank command sends nothing at all, and there is no run-state check, so
		// the action link still shows during battle.
		if (message == null || message.isBlank() || command == null || command.isBlank()) {
			return;
		}
		InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
		class_5250 text = class_2561.method_43470(InfiniteCardTexts.t(language, MessageBarCategory.SYSTEM.prefixKey()))
				.method_27692(MessageBarCategory.SYSTEM.color())
				.method_10852(class_2561.method_43470(" " + message).method_27692(class_124.field_1068))
				.method_10852(class_2561.method_43470(" "))
				.method_10852(class_2561.method_43470("(" + actionLabel + ")")
						.method_10862(class_2583.field_24360
								.method_10977(class_124.field_1060)
								.method_10958(new class_2558(class_2558.class_2559.field_11750, command))
								.method_10949(new class_2568(class_2568.class_5247.field_24342, hoverText))));
		player.method_7353(text, false);
	}

	public static void error(class_3222 player, String message) {
		send(player, MessageBarCategory.ERROR, message, RUN_DETAILS_COMMAND, detailText(player, message));
	}

	public static void send(
			class_3222 player,
			MessageBarCategory category,
			String message,
			String command,
			class_2561 hoverText
	) {
		// Fixes the link label key to messagebar.details for callers outside this class.
		send(player, category, message, command, hoverText, "messagebar.details");
	}

	public static boolean guideHint(
			class_3222 player,
			String hintId,
			String guidePageId,
			String message
	) {
		// The blank check comes before the claim, so a blank message does not use up the hint; the
		// method returns true only when a line was actually sent.
		if (message == null || message.isBlank()) {
			return false;
		}
		// Each hint is shown only once per player
		if (!InfiniteCardServices.SETTINGS.claimGuideHint(player.method_5667(), hintId)) {
			return false;
		}
		InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
		// The same chapter title serves as the link label and as the argument to the hover text.
		String chapterTitle = GuideBookLibrary.pageTitle(guidePageId, language);
		// The line reads: prefix, message, a chapter link that opens the guide page, then a link
		// that runs "/ic guide hints off".
		class_5250 text = class_2561.method_43470(InfiniteCardTexts.t(language, MessageBarCategory.GUIDE.prefixKey()))
				.method_27692(MessageBarCategory.GUIDE.color())
				.method_10852(class_2561.method_43470(" " + message).method_27692(class_124.field_1068))
				.method_10852(class_2561.method_43470(" "))
				.method_10852(class_2561.method_43470("(" + chapterTitle + ")")
						.method_10862(class_2583.field_24360
								.method_10977(class_124.field_1075)
								.method_10958(new class_2558(class_2558.class_2559.field_11750, GUIDE_COMMAND + " " + guidePageId))
								.method_10949(new class_2568(
										class_2568.class_5247.field_24342,
										class_2561.method_43470(InfiniteCardTexts.t(language, "messagebar.hover_guide_chapter", chapterTitle))
								))))
				.method_10852(class_2561.method_43470(" "))
				.method_10852(class_2561.method_43470(InfiniteCardTexts.t(language, "messagebar.guide_disable"))
						.method_10862(class_2583.field_24360
								.method_10977(class_124.field_1063)
								.method_10958(new class_2558(class_2558.class_2559.field_11750, "/ic guide hints off"))
								.method_10949(new class_2568(
										class_2568.class_5247.field_24342,
										class_2561.method_43470(InfiniteCardTexts.t(language, "messagebar.hover_guide_disable"))
								))));
		player.method_7353(text, false);
		return true;
	}

	private static void send(
			class_3222 player,
			MessageBarCategory category,
			String message,
			String command,
			class_2561 hoverText,
			String linkKey
	) {
		// A null or blank message sends nothing, whatever the category or command.
		if (message == null || message.isBlank()) {
			return;
		}
		// Drop the run details link when there is no run or it cannot be shown right now
		if (RUN_DETAILS_COMMAND.equals(command) && !hasVisibleRunDetails(player)) {
			// Clearing the command makes the link check below fail, so the line goes out without a
			// link instead of being suppressed.
			command = "";
		}
		InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
		class_5250 text = class_2561.method_43470(InfiniteCardTexts.t(language, category.prefixKey()))
				.method_27692(category.color())
				.method_10852(class_2561.method_43470(" " + message).method_27692(class_124.field_1068));
		if (command != null && !command.isBlank()) {
			// A null hoverText falls back to detailText, which holds the message plus the details
			// hint.
			class_2561 hover = hoverText == null ? detailText(player, message) : hoverText;
			class_5250 details = class_2561.method_43470(" ")
					.method_10852(class_2561.method_43470(InfiniteCardTexts.t(language, linkKey))
						.method_10862(class_2583.field_24360
							.method_10977(class_124.field_1075)
							.method_30938(false)
							.method_10958(new class_2558(class_2558.class_2559.field_11750, command))
							.method_10949(new class_2568(class_2568.class_5247.field_24342, hover))));
			text.method_10852(details);
		}
		player.method_7353(text, false);
	}

	private static boolean hasVisibleRunDetails(class_3222 player) {
		// A player with no run gets an empty result, which maps to false.
		return InfiniteCardServices.RUNS.getRun(player.method_5667())
				.map(run -> shouldShowRunDetails(run.status()))
				.orElse(false);
	}

	static boolean shouldShowRunDetails(RunStatus status) {
		// Only IN_BATTLE hides the link. A null status hides it too, and every other status shows
		// it.
		return status != null && status != RunStatus.IN_BATTLE;
	}

	private static class_2561 detailText(class_3222 player, String message) {
		InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
		// Hover layout is the message, a blank line, then the localized details hint.
		return class_2561.method_43470(message + "\n\n" + InfiniteCardTexts.t(language, "messagebar.hover_details"));
	}

	private static class_2561 guideText(class_3222 player) {
		InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
		return class_2561.method_43470(InfiniteCardTexts.t(language, "messagebar.hover_guide"));
	}
}
