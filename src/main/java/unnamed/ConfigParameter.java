/*
 * Lists tracking settings read from receiver meta-data, each with a meta-data key, a default used
 * when the key is absent, and a description used in error logs.
 */
package unnamed;

public enum ConfigParameter {
	
	CUSTOM_SUB_ID("adclient.param.subId", "subId", "subId parameter name"),
	/**
	 * The default is copied from TrackingHelper2.baseUrl once, when the enum loads.
	 */
	CUSTOM_URL("adclient.param.syncURL", TrackingHelper2.baseUrl, "custom action synchronization URL");
	
	private String key;
	
	private String defaultValue;
	
	private String parameterDescription;
	
	private ConfigParameter(String key, String defaultValue, String parameterDescription) {
		this.key = key;
		this.defaultValue = defaultValue;
		this.parameterDescription = parameterDescription;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getParameterDescription() {
		return parameterDescription;
	}
}
