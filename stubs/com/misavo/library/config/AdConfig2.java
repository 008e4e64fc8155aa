// Stand-in for the part of the MisaVo video ad library (com.misavo.library) missing from the tree: only the members the in-tree library classes call; it plays no ads and makes no network traffic.
package com.misavo.library.config;

public class AdConfig2 {
    public int timeoutInit;
    public int timeoutStart;
}
