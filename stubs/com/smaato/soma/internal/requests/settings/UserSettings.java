// Stand-in for the Smaato SOMA SDK (com.smaato.soma): only the members the app calls; it serves no ads and makes no network traffic.
package com.smaato.soma.internal.requests.settings;

public class UserSettings {
    public enum Gender {
        MALE, FEMALE
    }

    public void setAge(int age) {
    }

    public void setUserGender(Gender gender) {
    }

    public void setCity(String city) {
    }

    public void setRegion(String region) {
    }

    public void setCOPPA(boolean coppa) {
    }

    public void setLatitude(double latitude) {
    }

    public void setLongitude(double longitude) {
    }

    public void setKeywordList(String keywords) {
    }

    public void setSearchQuery(String searchQuery) {
    }
}
