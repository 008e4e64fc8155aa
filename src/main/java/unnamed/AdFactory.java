package unnamed;

//Factory with a replaceable shared instance.
public class AdFactory {
	private static AdFactory instance = new AdFactory();
	
	public static AdFactory getInstance() {
		return instance;
	}
	
	//This method is used to replace the default instance
	//of adFactory.
	public static void setInstance(AdFactory instance) {
		// Every later getInstance call sees the replacement. Adapters created earlier are kept.
		AdFactory.instance = instance;
	}
	
	/**
	 * Each call returns a new SlidingWindowBuffer.
	 */
	public ByteOutputBuffer createAdapter() {
		return new SlidingWindowBuffer();
	}
}
