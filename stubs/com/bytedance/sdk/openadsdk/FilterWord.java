/*
 * Stand-in for the ByteDance ad SDK, for runs and tests here: a reason for disliking an ad, with
 * optional second-level reasons. The stand-in's ads carry none.
 */
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

public class FilterWord {
    private String name;
    private final List<FilterWord> options = new ArrayList<>();

    public String getName() {
        return name;
    }

    public boolean hasSecondOptions() {
        return !options.isEmpty();
    }

    public List<FilterWord> getOptions() {
        return options;
    }
}
