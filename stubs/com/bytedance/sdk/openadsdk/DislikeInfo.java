// Stand-in for the ad network's SDK (Pangle/穿山甲, com.bytedance.sdk.openadsdk), which no registry
// here serves. Plain stand-in written from this app's calls only.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/** The dislike choices of one ad. */
public class DislikeInfo {
    private final List<FilterWord> filterWords;
    private final PersonalizationPrompt personalizationPrompt;

    DislikeInfo(List<FilterWord> filterWords, PersonalizationPrompt personalizationPrompt) {
        this.filterWords = filterWords;
        this.personalizationPrompt = personalizationPrompt;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public PersonalizationPrompt getPersonalizationPrompt() {
        return personalizationPrompt;
    }
}
