/* Stand-in for the Facebook SDK's Profile: the public profile of the account signed in on this device. */
package com.facebook;

public class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;

    /* The stand-in's own: made by LoginManager at sign-in. */
    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /* The stand-in's own: set at sign-in and cleared (null) at sign-out by LoginManager. */
    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
