package unnamed;

/** One host found by SmbHostScanner: its NetBIOS name and its IP address. */
public class ScannedHost {
	public String host;
	public String domain;
}
