/*
 * Static index arithmetic for slots, switching between two index sets at a count of 7.
 */
package unnamed;

public class SlotIndexMath {

  public static final int noOffset() {
    return 0;
  }

  /**
   * Examples: index 3 gives 0, index 5 gives 2, index 12 gives 6.
   */
  public static final int getOffset(int index) {
    return index < 4 ? 0
      : index < 10 ? index - 3
      : index - 6;
  }

  public static final int getPrimaryIndex(int count) {
    return count >= 7 ? 10 : 7;
  }

  public static final int getSecondaryIndex(int count) {
    return count < 7 ? 8 : 11;
  }

  public static final int getTertiaryIndex(int count) {
    return count < 7 ? 9 : 12;
  }

  public static final boolean isLeftSide(int count) {
    return count < 7;
  }

  public static final int getPaddingCount(int slot) {
    // Caps at 3: slot 4 gives 2, slot 5 or more gives 3, and a slot below 2 gives a negative
    // count.
    return slot - 2 >= 4 ? 3 : slot - 2;
  }
}
