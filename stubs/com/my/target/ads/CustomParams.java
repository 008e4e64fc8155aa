// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.my.target.ads;

public class CustomParams {
    public void setAge(int age) {
    }

    public void setGender(int gender) {
    }

    public void setLang(String lang) {
    }
}
