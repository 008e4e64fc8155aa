/*
 * Two placement kinds with integer codes; fromTypeCode maps a code back by linear search and
 * returns null for any code other than 0 or 1.
 */
package unnamed;

public enum PlacementType {
    INLINE(0),
    INTERSTITIAL(1);

    private int typeCode;

    private PlacementType(int typeCode){
        this.typeCode = typeCode;
    }

    public int getTypeCode(){
        return typeCode;
    }

    public static PlacementType fromTypeCode(int typeCode){
        for(PlacementType p:PlacementType.values()){
            if (p.getTypeCode() == typeCode){
                return p;
            }
        }
        return null;
    }
}
