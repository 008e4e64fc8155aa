/*
 * Maps each adapter id to the class name loaded by reflection; LR has none and is built directly.
 */
package com.misavo.library.adapters;

public enum AdapterType {
	LR( null),
	ADCO( "com.misavo.adapters.adco.AdColonyAdapter"),
	GIMA( "com.misavo.adapters.gima.GoogleIMA3Adapter");
	
	private final String classMisaVo;
	
	private AdapterType( String className) {
		this.classMisaVo = className;
	}
	
	public final String getAdapterClass() {
		return classMisaVo;
	}

}
