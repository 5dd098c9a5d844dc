/*
 * Lists the two supported languages, each with a lowercase code and a display name, and finds one
 * by code ignoring case, so "EN_US" and "en_us" both give EN_US.
 */
package org.elneren.infinite_card.lang;

import java.util.Arrays;
import java.util.Optional;

public enum InfiniteCardLanguage {
    EN_US("en_us", "English"),
    ZH_CN("zh_cn", "\u7b80\u4f53\u4e2d\u6587");

    /**
     * Used by NarrativeTextLibrary when a text has no entry in the requested language.
     */
    public static final InfiniteCardLanguage DEFAULT = EN_US;

    private final String code;
    private final String displayName;

    InfiniteCardLanguage(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String code() {
        return code;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Unknown codes, and null since equalsIgnoreCase(null) is false, give an empty Optional.
     */
    public static Optional<InfiniteCardLanguage> byCode(String code) {
        return Arrays.stream(values())
                .filter(language -> language.code.equalsIgnoreCase(code))
                .findFirst();
    }
}
