// Stand-in for the Mobvista SDK (com.mobvista.msdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.mobvista.msdk.out;

public class Frame {
}
