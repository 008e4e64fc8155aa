// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
package com.microsoft.live;

/** What an upload does when the name already exists; sent as the "overwrite" query parameter. */
public enum OverwriteOption {
    DoNotOverwrite("false");

    private final String queryValue;

    OverwriteOption(String queryValue) {
        this.queryValue = queryValue;
    }

    String getQueryValue() {
        return queryValue;
    }
}
