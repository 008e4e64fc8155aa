// Stand-in for the Vungle publisher SDK (com.vungle.publisher): only the members the app calls; it serves no ads and makes no network traffic.
package com.vungle.publisher;

public class AdConfig {
}
