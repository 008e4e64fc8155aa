// Stand-in for the MAST-based ad view core the RenviZo SDK builds on (com.renvizo.android.MASTAdView): only the members the in-tree RenviZo views call; it serves no ads and makes no network traffic.
package com.renvizo.android.MASTAdView;

public class MASTAdViewCore {
}
