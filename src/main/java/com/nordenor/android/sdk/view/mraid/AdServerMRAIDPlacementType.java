/*
 * Maps MRAID placement types to the integer codes the bridge receives from the page.
 */
package com.nordenor.android.sdk.view.mraid;

public enum AdServerMRAIDPlacementType {

	INLINE(0), INTERSTITIAL(1);

	private int typeCode;

	private AdServerMRAIDPlacementType(int typeCode) {
		this.typeCode = typeCode;
	}

	public final int getTypeCode() {
		return typeCode;
	}
	
	/**
	 * Scans both constants in turn; a code matching neither, such as 2, gives null, which the
	 * bridge passes on to the view unchanged.
	 */
	public static AdServerMRAIDPlacementType getPlacementTypeByCode(int typeCode) {
		for (AdServerMRAIDPlacementType type : AdServerMRAIDPlacementType.values()) {
			if (type.getTypeCode() == typeCode) {
				return type;
			}
		}
		return null;
	}
	
}
