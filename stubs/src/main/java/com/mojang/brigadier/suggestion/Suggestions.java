// Stand-in for Brigadier com.mojang.brigadier.suggestion.Suggestions: the completions offered, sorted.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> texts) {
        // Sorts here, whereas Brigadier's constructor keeps the given order.
        List<String> sorted = new ArrayList<>(texts);
        sorted.sort(String::compareToIgnoreCase);
        this.list = List.copyOf(sorted);
    }

    public List<String> getList() {
        return list;
    }
}
