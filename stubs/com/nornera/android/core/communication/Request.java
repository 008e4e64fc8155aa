// Stand-in for part of the NorneRa (In Loco Media) SDK internals the in-tree NorneRa facade calls: only the members called; it serves nothing and makes no network traffic.
package com.nornera.android.core.communication;

public class Request {
}
