/*
 * Stand-in for the ByteDance ad SDK, for runs and tests here: a reason for disliking an ad, with
 * optional second-level reasons.
 */
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

public class FilterWord {
    private final String id;
    private final String name;
    private final List<FilterWord> options = new ArrayList<>();

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addOption(FilterWord option) {
        options.add(option);
    }

    public boolean hasSecondOptions() {
        return !options.isEmpty();
    }

    public List<FilterWord> getOptions() {
        return options;
    }
}
