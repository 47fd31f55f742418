/*
 * Stand-in for TagEditor of the Urban Airship SDK, which no package registry serves. Collects tag
 * changes and applies them to the PushManager stand-in's tags on apply().
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class TagEditor {

    private final Set<String> mTags;

    private final Set<String> mTagsToAdd = new HashSet<>();

    private final Set<String> mTagsToRemove = new HashSet<>();

    TagEditor(Set<String> tags) {
        mTags = tags;
    }

    public TagEditor addTag(String tag) {
        mTagsToRemove.remove(tag);
        mTagsToAdd.add(tag);
        return this;
    }

    public TagEditor removeTag(String tag) {
        mTagsToAdd.remove(tag);
        mTagsToRemove.add(tag);
        return this;
    }

    public void apply() {
        mTags.removeAll(mTagsToRemove);
        mTags.addAll(mTagsToAdd);
    }
}
