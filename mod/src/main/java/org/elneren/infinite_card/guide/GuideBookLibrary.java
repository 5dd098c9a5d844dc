/*
 * Loads a guide book once from a bundled JSON resource into immutable records, then renders its
 * pages on demand as text components in a requested language. Static initialization parses the
 * data first and then builds an id-to-position index from it. Rendering uses that index to turn
 * page links into click events that jump to a page, and appends previous/contents/next navigation
 * to each page. Localized strings fall back to the default language and then to a caller-supplied
 * default. A missing or failed load yields empty data that renders as a single notice page.
 */
package org.elneren.infinite_card.guide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

import org.elneren.infinite_card.lang.InfiniteCardLanguage;

public final class GuideBookLibrary {
    private static final String DEFAULT_RESOURCE = "/data/infinite_card/guide_book.json";
    private static final GuideBookData DATA = load();
    /**
     * Must stay declared after DATA, because static fields initialize in order and this index is
     * built from the loaded pages.
     */
    private static final Map<String, Integer> PAGE_INDEXES = buildPageIndexes(DATA.pages());

    private GuideBookLibrary() {
    }

    public static String title(InfiniteCardLanguage language) {
        return localized(DATA.title(), language, "Infinite Card Encyclopedia");
    }

    public static String author(InfiniteCardLanguage language) {
        return localized(DATA.author(), language, "Infinite Card");
    }

    public static String pageTitle(String pageId, InfiniteCardLanguage language) {
        if (!hasPage(pageId)) {
            // Unknown ids are returned unchanged, not normalized, and a null id gives an empty
            // string.
            return pageId == null ? "" : pageId;
        }
        // hasPage has already confirmed the id, so the lookup's default of 0 does not apply here.
        int index = pageIndex(pageId);
        GuidePage page = DATA.pages().get(index);
        return localized(page.title(), language, page.id());
    }

    public static List<GuidePageView> pages(InfiniteCardLanguage language) {
        if (DATA.pages().isEmpty()) {
            // With no pages loaded, a single placeholder page is returned so callers still get a
            // non-empty book.
            return List.of(new GuidePageView("index", class_2561.method_43470("Infinite Card\n\nGuide content failed to load.")));
        }
        List<GuidePageView> pages = new ArrayList<>(DATA.pages().size());
        for (int index = 0; index < DATA.pages().size(); index++) {
            GuidePage page = DATA.pages().get(index);
            // The loop index is passed in so the page's navigation links can point at its
            // neighbours.
            pages.add(new GuidePageView(page.id(), buildPage(page, index, language)));
        }
        return List.copyOf(pages);
    }

    public static Set<String> pageIds() {
        return PAGE_INDEXES.keySet();
    }

    public static boolean hasPage(String pageId) {
        // Ids are trimmed and lower-cased before lookup, so " Intro " matches a page stored as
        // "intro".
        return PAGE_INDEXES.containsKey(normalizeId(pageId));
    }

    public static int pageIndex(String pageId) {
        // Unknown ids map to 0, the first page, so use hasPage when the difference matters.
        return PAGE_INDEXES.getOrDefault(normalizeId(pageId), 0);
    }

    public static class_1799 createWrittenBook(InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8360);
        class_2487 nbt = stack.method_7948();
        // Title and author use their fixed fallbacks, and pages come from pages(), so an empty
        // guide still yields the placeholder page.
        nbt.method_10582("title", title(language));
        nbt.method_10582("author", author(language));
        nbt.method_10556("resolved", true);
        class_2499 pageList = new class_2499();
        for (GuidePageView page : pages(language)) {
            // Each rendered component is converted and stored as one string entry of the page
            // list, in page order.
            pageList.add(class_2519.method_23256(class_2561.class_2562.method_10867(page.content())));
        }
        nbt.method_10566("pages", pageList);
        return stack;
    }

    private static class_2561 buildPage(GuidePage page, int index, InfiniteCardLanguage language) {
        // Pieces are appended in a fixed order: title, body after a blank line, one line per
        // resolvable link, then navigation.
        class_5250 content = class_2561.method_43473();
        String title = localized(page.title(), language, page.id());
        if (!title.isBlank()) {
            content.method_10852(class_2561.method_43470(title).method_27695(new class_124[]{class_124.field_1077, class_124.field_1067}));
        }
        // Body falls back to an empty string, so a page without body text gets no blank-line
        // separator.
        String body = localized(page.body(), language, "");
        if (!body.isBlank()) {
            content.method_10852(class_2561.method_43470("\n\n" + body));
        }
        for (GuideLink link : page.links()) {
            // Links whose target matches no loaded page are dropped here, since targets are
            // checked only against the finished index.
            Integer targetIndex = PAGE_INDEXES.get(normalizeId(link.target()));
            if (targetIndex == null) {
                continue;
            }
            // The label falls back to the target id when neither the requested nor the default
            // language has text.
            String label = localized(link.label(), language, link.target());
            content.method_10852(class_2561.method_43470("\n"));
            content.method_10852(pageLink("› " + label, targetIndex));
        }
        appendNavigation(content, index, language);
        return content;
    }

    private static void appendNavigation(class_5250 content, int index, InfiniteCardLanguage language) {
        // Simplified Chinese is the one language with translated labels; every other language uses
        // English.
        String contents = language == InfiniteCardLanguage.ZH_CN ? "目录" : "Contents";
        String previous = language == InfiniteCardLanguage.ZH_CN ? "上一页" : "Previous";
        String next = language == InfiniteCardLanguage.ZH_CN ? "下一页" : "Next";
        // For a three-page book, page 0 gets only "Next >", page 1 gets "< Previous  Contents
        // Next >", and page 2 gets "< Previous  Contents".
        content.method_10852(class_2561.method_43470("\n\n"));
        if (index > 0) {
            content.method_10852(pageLink("< " + previous, index - 1));
            content.method_10852(class_2561.method_43470("  "));
        }
        if (index != 0) {
            content.method_10852(pageLink(contents, 0));
        }
        if (index + 1 < DATA.pages().size()) {
            // The separator is skipped on the first page, where no link precedes the next link.
            if (index != 0) {
                content.method_10852(class_2561.method_43470("  "));
            }
            content.method_10852(pageLink(next + " >", index + 1));
        }
    }

    // Book page click events take one-based page numbers.
    private static class_5250 pageLink(String label, int zeroBasedPage) {
        // The click event carries zeroBasedPage + 1 as a string, so index 2 links to "3".
        return class_2561.method_43470(label)
                .method_10862(class_2583.field_24360.method_10977(class_124.field_1058).method_30938(true)
                        .method_10958(new class_2558(class_2558.class_2559.field_11748, Integer.toString(zeroBasedPage + 1))));
    }

    /**
     * Reads the resource as UTF-8 JSON; any I/O or parse failure, including a root or section of
     * the wrong JSON type, is logged to standard error and returns empty data.
     */
    private static GuideBookData load() {
        try (InputStream stream = GuideBookLibrary.class.getResourceAsStream(DEFAULT_RESOURCE)) {
            if (stream == null) {
                // A missing resource returns empty data without logging.
                return GuideBookData.empty();
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                // A missing title, author or pages section comes back as null, which the parse
                // helpers turn into empty values.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                return new GuideBookData(
                        parseLocalized(root.getAsJsonObject("title")),
                        parseLocalized(root.getAsJsonObject("author")),
                        parsePages(root.getAsJsonArray("pages"))
                );
            }
        } catch (IOException | RuntimeException exception) {
            System.err.println("[Infinite Card] Failed to load guide book: " + exception.getMessage());
            return GuideBookData.empty();
        }
    }

    private static List<GuidePage> parsePages(JsonArray array) {
        if (array == null || array.isEmpty()) {
            return List.of();
        }
        // The insertion-ordered map keeps file order and detects repeated ids, so the first page
        // with a given id wins.
        Map<String, GuidePage> pages = new LinkedHashMap<>();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            // An entry without a string id gets "guide.page." plus the number of pages accepted so
            // far, so an id-less entry after two accepted pages becomes "guide.page.2".
            String id = normalizeId(string(object, "id", "guide.page." + pages.size()));
            // Blank ids and repeats are skipped, which can also drop a generated id that an
            // explicit id already took.
            if (id.isBlank() || pages.containsKey(id)) {
                continue;
            }
            pages.put(id, new GuidePage(
                    id,
                    parseLocalized(object.getAsJsonObject("title")),
                    parseLocalized(object.getAsJsonObject("body")),
                    parseLinks(object.getAsJsonArray("links"))
            ));
        }
        return List.copyOf(pages.values());
    }

    private static List<GuideLink> parseLinks(JsonArray array) {
        if (array == null || array.isEmpty()) {
            return List.of();
        }
        List<GuideLink> links = new ArrayList<>();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            String target = normalizeId(string(object, "target", ""));
            Map<InfiniteCardLanguage, String> label = parseLocalized(object.getAsJsonObject("label"));
            // A link needs a non-blank target and at least one recognised-language label; its
            // target is not checked against the pages here.
            if (!target.isBlank() && !label.isEmpty()) {
                links.add(new GuideLink(target, label));
            }
        }
        return List.copyOf(links);
    }

    private static Map<InfiniteCardLanguage, String> parseLocalized(JsonObject object) {
        if (object == null) {
            return Map.of();
        }
        Map<InfiniteCardLanguage, String> localized = new EnumMap<>(InfiniteCardLanguage.class);
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // Keys that are not known language codes, and values that are objects, arrays or JSON
            // null, are dropped.
            InfiniteCardLanguage.byCode(entry.getKey()).ifPresent(language -> {
                if (entry.getValue().isJsonPrimitive()) {
                    localized.put(language, entry.getValue().getAsString());
                }
            });
        }
        // A null object or one with every entry rejected gives an empty map.
        return Map.copyOf(localized);
    }

    private static Map<String, Integer> buildPageIndexes(List<GuidePage> pages) {
        Map<String, Integer> indexes = new LinkedHashMap<>();
        for (int index = 0; index < pages.size(); index++) {
            // Ids from parsePages are already unique, so each one maps to its list position.
            indexes.put(pages.get(index).id(), index);
        }
        return Map.copyOf(indexes);
    }

    /**
     * Blank text counts as missing: the requested language is tried first, then DEFAULT, then the
     * fallback.
     */
    private static String localized(Map<InfiniteCardLanguage, String> localized, InfiniteCardLanguage language, String fallback) {
        String text = localized.get(language);
        if (text != null && !text.isBlank()) {
            return text;
        }
        text = localized.get(InfiniteCardLanguage.DEFAULT);
        return text != null && !text.isBlank() ? text : fallback;
    }

    /**
     * Only a primitive under the key is returned as a string; an absent key, nested object, array
     * or JSON null gives the fallback.
     */
    private static String string(JsonObject object, String key, String fallback) {
        return object != null && object.has(key) && object.get(key).isJsonPrimitive()
                ? object.get(key).getAsString()
                : fallback;
    }

    /**
     * Null becomes an empty string, which callers treat as blank or unknown.
     */
    private static String normalizeId(String id) {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Holds the parsed file; empty() is used whenever the resource is missing or loading fails.
     */
    private record GuideBookData(
            Map<InfiniteCardLanguage, String> title,
            Map<InfiniteCardLanguage, String> author,
            List<GuidePage> pages
    ) {
        private static GuideBookData empty() {
            return new GuideBookData(Map.of(), Map.of(), List.of());
        }
    }

    private record GuidePage(
            String id,
            Map<InfiniteCardLanguage, String> title,
            Map<InfiniteCardLanguage, String> body,
            List<GuideLink> links
    ) {
    }

    private record GuideLink(String target, Map<InfiniteCardLanguage, String> label) {
    }

    /**
     * The one record exposed to callers: a normalized page id paired with its rendered content.
     */
    public record GuidePageView(String id, class_2561 content) {
    }
}
