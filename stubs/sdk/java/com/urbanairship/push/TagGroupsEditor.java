/*
 * Stand-in for TagGroupsEditor of the Urban Airship SDK, which no package registry serves.
 * Collects tags to add per group and applies them to the PushManager stand-in on apply().
 */
package com.urbanairship.push;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TagGroupsEditor {

    private final Map<String, Set<String>> mTagGroups;

    private final Map<String, Set<String>> mTagsToAdd = new HashMap<>();

    TagGroupsEditor(Map<String, Set<String>> tagGroups) {
        mTagGroups = tagGroups;
    }

    public TagGroupsEditor addTags(String tagGroup, Set<String> tags) {
        if (!mTagsToAdd.containsKey(tagGroup)) {
            mTagsToAdd.put(tagGroup, new HashSet<String>());
        }
        mTagsToAdd.get(tagGroup).addAll(tags);
        return this;
    }

    public void apply() {
        for (Map.Entry<String, Set<String>> entry : mTagsToAdd.entrySet()) {
            if (!mTagGroups.containsKey(entry.getKey())) {
                mTagGroups.put(entry.getKey(), new HashSet<String>());
            }
            mTagGroups.get(entry.getKey()).addAll(entry.getValue());
        }
    }
}
