package com.calbenia.grumble.model;

/**
 * The app version stored at "version", as "major.minor.patch" (see Utils.getVersionDouble).
 */
public class Version {
    private String version;

    public String getVersion() {
        return version;
    }
}
