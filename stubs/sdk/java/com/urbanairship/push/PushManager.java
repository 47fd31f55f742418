/*
 * Stand-in for PushManager of the Urban Airship SDK, which no package registry serves. Keeps the
 * notification switch, tags, tag groups and named user in memory, so they can be read back.
 */
package com.urbanairship.push;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushManager {

    private boolean mUserNotificationsEnabled;

    private final Set<String> mTags = new HashSet<>();

    private final Map<String, Set<String>> mTagGroups = new HashMap<>();

    private final NamedUser mNamedUser = new NamedUser();

    public void setUserNotificationsEnabled(boolean enabled) {
        mUserNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return mUserNotificationsEnabled;
    }

    public TagEditor editTags() {
        return new TagEditor(mTags);
    }

    public Set<String> getTags() {
        return new HashSet<>(mTags);
    }

    public TagGroupsEditor editTagGroups() {
        return new TagGroupsEditor(mTagGroups);
    }

    /**
     * Read-back for tests: the tags of each group, as applied through editTagGroups.
     */
    public Map<String, Set<String>> getTagGroups() {
        Map<String, Set<String>> tagGroups = new HashMap<>();
        for (Map.Entry<String, Set<String>> entry : mTagGroups.entrySet()) {
            tagGroups.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        return tagGroups;
    }

    public NamedUser getNamedUser() {
        return mNamedUser;
    }
}
