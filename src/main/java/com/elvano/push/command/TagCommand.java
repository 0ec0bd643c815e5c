/*
 * Carries an app id, user id and package name; only the app id decides equality, so two commands
 * for one app with different users compare equal.
 */
package com.elvano.push.command;

/**
 * Logs a user of an app in on the push server; equal when the app ids are.
 */
public class TagCommand extends Command {
    private static final long serialVersionUID = 1L;
    private final int appId;
    private String userId;
    private final String packageName;

    public TagCommand(int appId, String userId, String packageName) {
        this.appId = appId;
        this.userId = userId;
        this.packageName = packageName;
    }

    public int getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Changing the user leaves equals and hashCode untouched, so a command already held in a
     * hash-based collection is still found.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagCommand && ((TagCommand) o).appId == appId;
    }

    @Override
    public int hashCode() {
        return appId;
    }
}
