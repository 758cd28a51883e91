package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: SDK options. */
public class ImaSdkSettings {
    public void setLanguage(String language) {
    }
}
