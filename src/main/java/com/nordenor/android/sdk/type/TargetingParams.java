/*
 * Holds ad-targeting values for the app to set through chained setters, each of which returns
 * this. Age is taken as given or, when it is 0, worked out from the birthday with the current date
 * in the default time zone. The four string lists are created once and handed out as they are, so
 * callers fill them in place through the getters. No setter checks its input.
 */
package com.nordenor.android.sdk.type;

import android.location.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Targeting data the app may hand to the ad networks (ParamsType.TARGETING_PARAMS). Unset numbers
 * are 0, unset objects null; the collections are never null.
 */
public class TargetingParams {
    /**
     * 0 means unset; getAge then falls back to the birthday.
     */
    private int age;
    private int minAge;
    private int maxAge;
    /**
     * Only values above 0 count, so a birthday before the epoch is treated as unknown.
     */
    private long birthday;
    private Gender gender;
    private String city;
    private String region;
    private String language;
    private Location location;
    private boolean forChildren;
    private boolean forFamily;
    /**
     * Final and never reassigned, so the getters always return the same non-null list.
     */
    private final List<String> keywords = new ArrayList<String>();
    private final List<String> searchQueries = new ArrayList<String>();
    private final List<String> interests = new ArrayList<String>();
    private final List<String> categories = new ArrayList<String>();

    /** Age in years: the given one, else derived from the birthday. */
    public int getAge() {
        // An explicit age wins whenever it is non-zero, whatever the birthday says.
        if (age == 0 && birthday > 0) {
            Calendar born = Calendar.getInstance();
            born.setTimeInMillis(birthday);
            Calendar now = Calendar.getInstance();
            int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            // One year comes off when this year's birthday has not yet come. For example, born 15
            // June 1990 and checked on 10 March 2024: 2024 - 1990 = 34, March comes before June,
            // so 33. Both months are read from Calendar, so its zero-based months compare
            // correctly.
            if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
                years--;
            }
            return years;
        }
        return age;
    }

    public TargetingParams setAge(int age) {
        this.age = age;
        return this;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    /**
     * Nothing checks that minAge is at most maxAge.
     */
    public TargetingParams setAgeRange(int minAge, int maxAge) {
        this.minAge = minAge;
        this.maxAge = maxAge;
        return this;
    }

    /** Birthday in milliseconds since the epoch, 0 when unknown. */
    public long getBirthday() {
        return birthday;
    }

    public Date getBirthdayDate() {
        // A birthday of 0 or below gives null rather than a date.
        return birthday > 0 ? new Date(birthday) : null;
    }

    public TargetingParams setBirthday(long birthday) {
        this.birthday = birthday;
        return this;
    }

    public Gender getGender() {
        return gender;
    }

    public TargetingParams setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public String getCity() {
        return city;
    }

    public TargetingParams setCity(String city) {
        this.city = city;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public TargetingParams setRegion(String region) {
        this.region = region;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public TargetingParams setLanguage(String language) {
        this.language = language;
        return this;
    }

    public Location getLocation() {
        return location;
    }

    public TargetingParams setLocation(Location location) {
        this.location = location;
        return this;
    }

    public boolean isForChildren() {
        return forChildren;
    }

    public TargetingParams setForChildren(boolean forChildren) {
        this.forChildren = forChildren;
        return this;
    }

    public boolean isForFamily() {
        return forFamily;
    }

    public TargetingParams setForFamily(boolean forFamily) {
        this.forFamily = forFamily;
        return this;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public List<String> getSearchQueries() {
        return searchQueries;
    }

    public List<String> getInterests() {
        return interests;
    }

    public List<String> getCategories() {
        return categories;
    }
}
