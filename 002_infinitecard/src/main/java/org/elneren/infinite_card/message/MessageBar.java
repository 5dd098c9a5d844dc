/*
 * Builds chat lines for a player: a localized category prefix in that category's color, the
 * message, and optionally a link whose click carries a command and whose hover shows extra text.
 * The public helpers each pick a category and pass either the run progress command with a hover
 * built from the message, or an empty command for the Plain variants, and all of them funnel into
 * the private send. guideHint builds its own line with a chapter link and a disable link, and
 * sends it only when the settings service grants the claim for that hint id. The player's language
 * is looked up again on every call.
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
     * The private send compares commands against this exact string to drop the link during a
     * battle, so a run link built from any other string would not be hidden.
     */
    public static final String RUN_DETAILS_COMMAND = "/ic run progress";
    public static final String GUIDE_COMMAND = "/ic guide";

    private MessageBar() {
    }

    public static void run(class_3222 player, String message) {
        send(player, MessageBarCategory.RUN, message, RUN_DETAILS_COMMAND, detailText(player, message));
    }

    public static void event(class_3222 player, String message) {
        send(player, MessageBarCategory.EVENT, message, RUN_DETAILS_COMMAND, detailText(player, message));
    }

    public static void reward(class_3222 player, String message) {
        send(player, MessageBarCategory.REWARD, message, RUN_DETAILS_COMMAND, detailText(player, message));
    }

    /**
     * An empty command makes send attach no link, so the null hover is never read.
     */
    public static void rewardPlain(class_3222 player, String message) {
        send(player, MessageBarCategory.REWARD, message, "", null);
    }

    public static void rest(class_3222 player, String message) {
        send(player, MessageBarCategory.REST, message, RUN_DETAILS_COMMAND, detailText(player, message));
    }

    public static void shop(class_3222 player, String message) {
        send(player, MessageBarCategory.SHOP, message, RUN_DETAILS_COMMAND, detailText(player, message));
    }

    /**
     * Falls back to the "quick_start" guide page.
     */
    public static void tutorial(class_3222 player, String message) {
        tutorial(player, message, "quick_start");
    }

    public static void tutorial(class_3222 player, String message, String guidePageId) {
        // The page id follows a space, so "quick_start" gives "/ic guide quick_start"; the hover
        // is the fixed guide text and the link label uses "messagebar.guide" instead of
        // "messagebar.details".
        String command = GUIDE_COMMAND + " " + guidePageId;
        send(player, MessageBarCategory.TUTORIAL, message, command, guideText(player), "messagebar.guide");
    }

    public static void system(class_3222 player, String message) {
        send(player, MessageBarCategory.SYSTEM, message, RUN_DETAILS_COMMAND, detailText(player, message));
    }

    public static void systemPlain(class_3222 player, String message) {
        send(player, MessageBarCategory.SYSTEM, message, "", null);
    }

    public static void error(class_3222 player, String message) {
        send(player, MessageBarCategory.ERROR, message, RUN_DETAILS_COMMAND, detailText(player, message));
    }

    /**
     * Public entry point that labels the link with the "messagebar.details" key; a null hover is
     * replaced by detail text built from the message.
     */
    public static void send(class_3222 player, MessageBarCategory category, String message, String command, class_2561 hoverText) {
        send(player, category, message, command, hoverText, "messagebar.details");
    }

    /**
     * Returns true only when a line was actually sent; false means the message was blank or the
     * settings service refused the claim for this player and hint id.
     */
    public static boolean guideHint(class_3222 player, String hintId, String guidePageId, String message) {
        if (message == null || message.isBlank()) {
            return false;
        }
        // The blank check runs first, so a blank message returns before the claim is asked for and
        // cannot use it up.
        if (!InfiniteCardServices.SETTINGS.claimGuideHint(player.method_5667(), hintId)) {
            return false;
        }
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        // The chapter title is shown in parentheses as the link text and is also passed into the
        // hover text.
        String chapterTitle = GuideBookLibrary.pageTitle(guidePageId, language);
        // Four parts follow the prefix: the message, a chapter link whose click carries the guide
        // command for this page, a separating space, and a disable link whose click carries "/ic
        // guide hints off".
        class_5250 text = class_2561.method_43470(InfiniteCardTexts.t(language, MessageBarCategory.GUIDE.prefixKey()))
                .method_27692(MessageBarCategory.GUIDE.color())
                .method_10852(class_2561.method_43470(" " + message).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(class_2561.method_43470("(" + chapterTitle + ")").method_10862(class_2583.field_24360
                        .method_10977(class_124.field_1075)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, GUIDE_COMMAND + " " + guidePageId))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(
                                InfiniteCardTexts.t(language, "messagebar.hover_guide_chapter", chapterTitle))))))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(class_2561.method_43470(InfiniteCardTexts.t(language, "messagebar.guide_disable")).method_10862(class_2583.field_24360
                        .method_10977(class_124.field_1063)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, "/ic guide hints off"))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(
                                InfiniteCardTexts.t(language, "messagebar.hover_guide_disable"))))));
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
        // A null or blank message sends nothing and skips the language lookup entirely.
        if (message == null || message.isBlank()) {
            return;
        }
        // The run progress link is not offered while a battle is running.
        if (RUN_DETAILS_COMMAND.equals(command) && isBattleInProgress(player)) {
            // Only the exact run progress command is cleared, so tutorial guide links stay
            // clickable during a battle.
            command = "";
        }
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_5250 text = class_2561.method_43470(InfiniteCardTexts.t(language, category.prefixKey()))
                .method_27692(category.color())
                .method_10852(class_2561.method_43470(" " + message).method_27692(class_124.field_1068));
        // With a null or blank command the line goes out without any link, and the hover argument
        // is ignored.
        if (command != null && !command.isBlank()) {
            // A null hover falls back to detail text, so callers of the public send can pass a
            // command with no hover.
            class_2561 hover = hoverText == null ? detailText(player, message) : hoverText;
            class_5250 details = class_2561.method_43470(" ")
                    .method_10852(class_2561.method_43470(InfiniteCardTexts.t(language, linkKey)).method_10862(class_2583.field_24360
                            .method_10977(class_124.field_1075)
                            .method_30938(false)
                            .method_10958(new class_2558(class_2558.class_2559.field_11750, command))
                            .method_10949(new class_2568(class_2568.class_5247.field_24342, hover))));
            text.method_10852(details);
        }
        player.method_7353(text, false);
    }

    /**
     * A player with no run counts as not in battle, so the run progress link stays.
     */
    private static boolean isBattleInProgress(class_3222 player) {
        return InfiniteCardServices.RUNS.getRun(player.method_5667())
                .map(run -> run.status() == RunStatus.IN_BATTLE)
                .orElse(false);
    }

    /**
     * The hover repeats the message, adds a blank line, then the localized hint; for "Gained 5
     * gold" it reads "Gained 5 gold", an empty line, then the "messagebar.hover_details" text.
     */
    private static class_2561 detailText(class_3222 player, String message) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        return class_2561.method_43470(message + "\n\n" + InfiniteCardTexts.t(language, "messagebar.hover_details"));
    }

    private static class_2561 guideText(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        return class_2561.method_43470(InfiniteCardTexts.t(language, "messagebar.hover_guide"));
    }
}
