/*
 * Holds a scale factor and an offset for width and height; the no-argument constructor gives scale
 * 1.0 and offset 0.
 */
package com.misavo.library.config;

public class ScaleOffsetConfig {
	public float widthScale = 1.0f;
	public int widthOffset = 0;
	public float heightScale = 1.0f;
	public int heightOffset = 0;
	
	public ScaleOffsetConfig() {}
	
	public ScaleOffsetConfig( float widthScale, int widthOffset, float heightScale, int heightOffset) {
		this.widthScale = widthScale; 
		this.widthOffset = widthOffset; 
		this.heightScale = heightScale; 
		this.heightOffset = heightOffset;	
	}
}
