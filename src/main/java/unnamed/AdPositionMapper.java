package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdPositioning;
import com.nordenor.android.sdk.util.AdClientLog;

import java.util.List;

/**
 * Maps between original positions (content items only) and adjusted positions (content with ads).
 * Pending insertions and placed ads are kept in parallel arrays sorted ascending, which every
 * binary search relies on. Entries only move between the two sets, so insertionCount plus
 * placedCount never exceeds 200.
 */
public class AdPositionMapper {

    private static final int MAX_PLACED_ADS = 200;

    @NonNull private final int[] insertionPositions = new int[MAX_PLACED_ADS];
    @NonNull private final int[] adjustedInsertionPositions = new int[MAX_PLACED_ADS];
    private int insertionCount = 0;

    @NonNull private final int[] placedOriginalPositions = new int[MAX_PLACED_ADS];
    @NonNull private final int[] placedAdjustedPositions = new int[MAX_PLACED_ADS];
    @NonNull private final AdClientNativeAd[] placedAds = new AdClientNativeAd[MAX_PLACED_ADS];
    private int placedCount = 0;

    /**
     * Create a new AdPositionMapper
     * @param desiredInsertionPositions the positions copied into this mapper (at most 200)
     */
    private AdPositionMapper(@NonNull final int[] desiredInsertionPositions) {
        // Positions past the first 200 are dropped; original and adjusted copies start equal
        // because nothing is placed yet.
        insertionCount = Math.min(desiredInsertionPositions.length, MAX_PLACED_ADS);
        System.arraycopy(desiredInsertionPositions, 0, adjustedInsertionPositions, 0,
                insertionCount);
        System.arraycopy(desiredInsertionPositions, 0, insertionPositions, 0, insertionCount);
    }

    /**
     * Static conversion factory for an AdPositionMapper from an AdPositioning object
     * @param adPositioning the positioning settings.
     * @return an AdPositionMapper mapping with the correct positions
     */
    @NonNull
    public static AdPositionMapper fromPositioning(@NonNull final AdClientNativeAdPositioning.ClientPositioning adPositioning) {
        // Fixed positions must be ascending, since the mapper binary-searches them.
        final List<Integer> fixed = adPositioning.getFixedPositions();
        // If repeating is disabled, then only use the fixed size
        final int interval = adPositioning.getRepeatingInterval();
        final int size = (interval == Integer.MAX_VALUE ?
                fixed.size() : MAX_PLACED_ADS);
        final int[] desiredInsertionPositions = new int[size];
        int index = 0;
        int prevPosition = 0;
        for (final Integer position : fixed) {
            // Fixed positions count earlier ads, so each is reduced by the number of ads before
            // it: fixed [1, 4] stores [1, 3].
            prevPosition = position - index;
            desiredInsertionPositions[index++] = prevPosition;
        }
        // Only do this if the repetition is not maximum value (aka disabled).
        while (index < size) {
            // -1 since the prevpos must be excluded from the interval, i.e. if prevPos is 2,
            // then the first repeated position should be 0 (3rd item).
            prevPosition += (interval - 1);
            // Fixed [1, 4] with interval 3 stores 1, 3, 5, 7, ..., which become adjusted 1, 4, 7,
            // 10 once the ads are placed. With no fixed positions the first ad lands at interval -
            // 1.
            desiredInsertionPositions[index++] = prevPosition;
        }
        return new AdPositionMapper(desiredInsertionPositions);
    }

    /**
     * Static factory to create an empty AdPositionMapper
     * @return an AdPositionMapper with no insertion points
     */
    @NonNull
    public static AdPositionMapper empty() {
        return new AdPositionMapper(new int[] {});
    }

    /**
     * Check whether this position has an insertion request for an ad
     * @param position The adjusted position to check
     * @return true if the position has an ad insertion request. False otherwise.
     */
    public boolean hasInsertionAt(final int position) {
        final int insertionIndex = binarySearch(adjustedInsertionPositions, 0, insertionCount,
                position);
        return insertionIndex >= 0;
    }

    /**
     * Get the adjusted position at which the next insertion is desired. Used when inserting a new
     * ad so as to prevent a new ad from being inserted over an existing one, hiding the first ad
     * @param prevPosition The position at which to begin searching for the next insertion point
     * @return the next insertion point, or -1 if there is none
     */
    public int getNextInsertionPosition(final int prevPosition) {
        // findLastIndex skips entries equal to prevPosition, so the result is strictly greater:
        // with pending [2, 5, 8], 5 gives 8 and 4 gives 5.
        final int nextIndex = findLastIndex(adjustedInsertionPositions, insertionCount, prevPosition);
        return (nextIndex == insertionCount ? -1 : adjustedInsertionPositions[nextIndex]);
    }

    /**
     * Records the insertion of an ad at the given adjusted position. This method will remove the
     * position from the desired insertion position array: create the entry in the placed array.
     * It will also shift the remaining desired insertion positions to adjust the (so they're now
     * adjust for the newly inserted ad).
     * @param adjustedPosition the adjusted position where an ad was inserted
     * @param ad the ad that was inserted
     */
    public void insertAd(final int adjustedPosition, final AdClientNativeAd ad) {
        // Only an exact pending adjusted position is accepted; anything else is logged and
        // ignored. Pending [1, 3, 5] becomes [4, 6] after placing at 1.
        final int insertionIndex = findFirstIndex(adjustedInsertionPositions, insertionCount,
                adjustedPosition);
        // make sure we were actually expected to put an ad here
        if (insertionIndex == insertionCount ||
                adjustedInsertionPositions[insertionIndex] != adjustedPosition) {
            AdClientLog.w("AdClientSDK", "Attempted to insert an ad at an invalid position", null);
            return;
        }
        // record the desired position and the position where we decided this to go
        final int originalPosition = insertionPositions[insertionIndex];
        // find where in the placed postions we should insert this
        final int placedInsert = findLastIndex(placedOriginalPositions, placedCount, originalPosition);
        // Ads sharing an original position keep their placement order, since the new one goes
        // after any equal entries.
        if (placedInsert < placedCount) {
            // this requires a linear shift to make room
            final int numToShift = placedCount - placedInsert;
            System.arraycopy(placedOriginalPositions, placedInsert, placedOriginalPositions,
                    placedInsert + 1, numToShift);
            System.arraycopy(placedAdjustedPositions, placedInsert, placedAdjustedPositions,
                    placedInsert + 1, numToShift);
            System.arraycopy(placedAds, placedInsert, placedAds, placedInsert + 1, numToShift);
        }
        // insert the new ad in the correct location
        placedOriginalPositions[placedInsert] = originalPosition;
        placedAdjustedPositions[placedInsert] = adjustedPosition;
        placedAds[placedInsert] = ad;
        placedCount++;
        // shift insertion positions to compensate for the new index
        final int numInsertionsToShift = insertionCount - insertionIndex - 1;
        // The used entry is removed by shifting the later pending entries left; each then gains 1
        // in adjusted space for the new ad.
        System.arraycopy(adjustedInsertionPositions, insertionIndex + 1, adjustedInsertionPositions,
                insertionIndex, numInsertionsToShift);
        System.arraycopy(insertionPositions, insertionIndex + 1, insertionPositions, insertionIndex,
                numInsertionsToShift);
        insertionCount--;
        // for all the inserts after this index, increment the adjusted position.
        for (int i = insertionIndex; i < insertionCount; i++) {
            adjustedInsertionPositions[i]++;
        }
        // After inserting a new ad, we must increment the adjusted position of all future ads.
        for (int i = placedInsert + 1; i < placedCount; i++) {
            placedAdjustedPositions[i]++;
        }
    }

    /**
     * Check whether this position has an ad inserted at the given position
     * @param position The adjusted position to check
     * @return true if the position has an ad at that position. False otherwise.
     */
    public boolean isAdAt(final int position) {
        final int placedIndex = binarySearch(placedAdjustedPositions, 0, placedCount,
                position);
        return placedIndex >= 0;
    }

    @Nullable
    public AdClientNativeAd getAdAt(final int position) {
        final int index = binarySearch(placedAdjustedPositions, 0, placedCount, position);
        return index < 0 ? null : placedAds[index];
    }

    /**
     * Convert to array of the adjusted position values for which we have ads
     * @return an array of adjusted positions
     */
    @NonNull
    public int[] getPlacedPositions() {
        final int[] result = new int[placedCount];
        System.arraycopy(placedAdjustedPositions, 0, result, 0, placedCount);
        return result;
    }

    /**
     * Convert the given adjusted position to an original position value
     * @param adjustedPosition the adjusted position from the adjusted space
     * @return -1 if it is an ad position, other the original value coming from the original space
     */
    public int toOriginalPosition(final int adjustedPosition) {
        // since we only care about indeces that are positioned exactly on the ad we are looking
        // for, we must do a binary search to find that precise index
        final int placedIndex = binarySearch(placedAdjustedPositions, 0, placedCount,
                adjustedPosition);
        // ~placedIndex is the number of ads before the position. With ads at adjusted [1, 4], 3
        // maps to 2 and 5 maps to 3.
        return placedIndex < 0 ? adjustedPosition - (~placedIndex) : -1;
    }

    /**
     * Convert the original position to the adjusted position
     * @param originalPosition the position value from the original space
     * @return the adjusted position value from the adjusted space
     */
    public int toAdjustedPosition(final int originalPosition) {
        // here, we can't use try a binary search for the exact index: all index from the original
        // space will have shifted (otherwise we wouldn't be performing the translation), and thus
        // the exact index will never be found. So here, we just find the last placed position
        // with equal value to the position and shift by the index difference
        final int placedIndex = findLastIndex(placedOriginalPositions, placedCount,
                originalPosition);
        // placedIndex counts ads at or before this original position, since an ad shares the
        // original position of the item after it. Ads at original [1, 3] map original 3 to 5.
        return originalPosition + placedIndex;
    }

    /**
     * Convert the given adjusted count to the equivalent count in the original space
     * @param adjustedCount the adjusted count for which we want the equivalent original count value
     * @return the equivalent count in the original space
     */
    public int toOriginalCount(final int adjustedCount) {
        if (adjustedCount == 0) {
            return 0;
        }
        // if the last position is an ad, we can remove it.
        // if the last is not an ad, lastOriginalPosition == adjustedCount - 1
        // the return value should be adjustedCount - 1 (index space), but if we need
        // the count space, then add 1.
        final int lastOriginalPosition = toOriginalPosition(adjustedCount - 1);
        // Returns -1 when the last adjusted position holds an ad. With ads at adjusted [1, 4], a
        // count of 4 maps to 3.
        return (lastOriginalPosition == -1 ? -1 : lastOriginalPosition + 1);
    }

    /**
     * Convert the given original count to the equivalent count in the adjusted space
     * @param originalCount the original count for which we want the equivalent adjusted count value
     * @return the equivalent count in the adjusted space
     */
    public int toAdjustedCount(final int originalCount) {
        if (originalCount == 0) {
            return 0;
        }
        final int lastAdjustedPosition = toAdjustedPosition(originalCount - 1);
        // Ads after the last item are not counted: ads at original [1, 3] turn 3 items into 4,
        // leaving out the ad before item 3.
        return lastAdjustedPosition + 1;
    }

    /**
     * Clear a range of adjusted positions and update the ranges after the end of the cleared range
     * @param adjustedStartPosition the adjusted position at which to start clearing
     * @param adjustedEndPosition the (non-inclusive) adjusted position at which to stop clearing
     * @return the number of ads cleared in this range. This can be used to decrement the count of
     *         the data source.
     */
    public int clearRange(final int adjustedStartPosition, final int adjustedEndPosition) {
        // Create lists of the ranges that contained ads so that they can be turned back
        // into insertion positions
        final int[] clearedOriginalPositions = new int[placedCount];
        final int[] clearedAdjustedPositions = new int[placedCount];

        int numAdsCleared = 0;
        for (int i = 0; i < placedCount; i++) {
            final int originalPos = placedOriginalPositions[i];
            final int adjustedPos = placedAdjustedPositions[i];
            if (adjustedStartPosition <= adjustedPos && adjustedPos < adjustedEndPosition) {
                clearedOriginalPositions[numAdsCleared] = originalPos;
                // A cleared ad's adjusted position drops by the ads cleared before it, since those
                // no longer occupy slots; clearing ads at [1, 4] gives [1, 3].
                clearedAdjustedPositions[numAdsCleared] = adjustedPos - numAdsCleared;
                placedAds[i].destroy();
                placedAds[i] = null;
                numAdsCleared++;
            } else if (numAdsCleared > 0) {
                // Survivors are compacted in the same pass and shifted back by the ads cleared so
                // far.
                placedOriginalPositions[i - numAdsCleared] = originalPos;
                placedAdjustedPositions[i - numAdsCleared] = adjustedPos - numAdsCleared;
                placedAds[i - numAdsCleared] = placedAds[i];
                placedAds[i] = null;
            }
        }
        // bookkeeping
        if (numAdsCleared == 0) {
            // If no ads were cleared its just easier to handle here.
            return 0;
        }
        placedCount -= numAdsCleared;
        final int firstClearedAdjustedPosition = clearedAdjustedPositions[0];
        final int firstInsertionPositionOffset = findFirstIndex(adjustedInsertionPositions,
                insertionCount, firstClearedAdjustedPosition);
        // Walks backwards so entries move right by numAdsCleared before they are overwritten; the
        // moved entries lose numAdsCleared in adjusted space.
        for (int i = insertionCount - 1; i >= firstInsertionPositionOffset; i--) {
            insertionPositions[i + numAdsCleared] = insertionPositions[i];
            adjustedInsertionPositions[i + numAdsCleared] =
                    adjustedInsertionPositions[i] - numAdsCleared;
        }
        // Cleared ads fill the gap as pending insertions again, so later placement reuses the same
        // spots.
        for (int i = 0; i < numAdsCleared; i++) {
            insertionPositions[i + firstInsertionPositionOffset] = clearedOriginalPositions[i];
            adjustedInsertionPositions[i + firstInsertionPositionOffset] =
                    clearedAdjustedPositions[i];
        }
        insertionCount += numAdsCleared;
        return numAdsCleared;
    }

    /**
     * Pauses all placed ads.
     */
    public void pauseAds() {
        // Walks all 200 slots, not just placedCount, skipping null ones.
        for (AdClientNativeAd ad : placedAds) {
            if (ad != null) {
                ad.pause();
            }
        }
    }

    /**
     * Resumes all placed ads.
     */
    public void resumeAds(Context context) {
        for (AdClientNativeAd ad : placedAds) {
            if (ad != null) {
                ad.resume(context);
            }
        }
    }

    /**
     * Clear all inserted ads.
     * Note that we keep all insertion settings, meaning that we wil reinsert in the same places.
     */
    public void clearAll() {
        if (placedCount == 0) {
            return;
        }
        // Placed positions are sorted, so the last one plus 1 covers them all.
        clearRange(0, placedAdjustedPositions[placedCount - 1] + 1);
    }

    /**
     * Shift the positions of the original items at an index by one, to account for the addition
     * of a new item. Both the insertion positions and the placed ads are shifted.
     * @param originalPosition The original position where an item has been inserted.
     */
    public void incrementPositions(final int originalPosition) {
        // Entries equal to the position shift too, so the new item lands before an ad that sat
        // there: ads at original [1, 3] with an item added at 3 become [1, 4].
        final int affectedInsertIndex = findFirstIndex(insertionPositions, insertionCount, originalPosition);
        for (int i = affectedInsertIndex; i < insertionCount; i++) {
            insertionPositions[i]++;
            adjustedInsertionPositions[i]++;
        }
        final int affectedPlacedIndex = findFirstIndex(placedOriginalPositions, placedCount, originalPosition);
        for (int i = affectedPlacedIndex; i < placedCount; i++) {
            placedOriginalPositions[i]++;
            placedAdjustedPositions[i]++;
        }
    }

    /**
     * Shift the positions of the original items at an index by negative one, to account for the
     * removal of an item. Both the insertion positions and the placed ads are shifted.
     * @param originalPosition The original position where an item has been removed.
     */
    public void decrementPositions(final int originalPosition) {
        // Entries equal to the removed position stay; only later ones move back: ads at original
        // [1, 3] with item 2 removed become [1, 2].
        final int affectedInsertIndex = findLastIndex(insertionPositions, insertionCount, originalPosition);
        for (int i = affectedInsertIndex; i < insertionCount; i++) {
            insertionPositions[i]--;
            adjustedInsertionPositions[i]--;
        }
        final int affectedPlacedIndex = findLastIndex(placedOriginalPositions, placedCount, originalPosition);
        for (int i = affectedPlacedIndex; i < placedCount; i++) {
            placedOriginalPositions[i]--;
            placedAdjustedPositions[i]--;
        }
    }

    /**
     * "Move" an original item from one place to another. This uses the same functionality as
     * removing and adding.
     * @param originalPositionFrom The original position of the item we're moving.
     * @param originalPositionTo The original position we want to move this actor to
     */
    public void movePosition(final int originalPositionFrom, final int originalPositionTo) {
        // Removal comes first, so originalPositionTo is read with the moved item already taken
        // out.
        decrementPositions(originalPositionFrom);
        incrementPositions(originalPositionTo);
    }

    /**
     * Finds the lowest index within the array holding the value, or the insertion index if absent.
     */
    private static int findFirstIndex(final int[] array, final int length, final int value) {
        final int possibleIndex = binarySearch(array, 0, length, value);
        // if not found, return the insertion index
        if (possibleIndex < 0) {
            return ~possibleIndex;
        }

        final int valueAtPossibleIndex = array[possibleIndex];

        // step back until we find a value smaller than the one already found
        int index = possibleIndex;
        // binarySearch may land on any of several equal entries, so this walks back to the first;
        // index >= 0 stops it at the array start.
        while (index >= 0 && array[index] == valueAtPossibleIndex) {
            index--;
        }
        // step forward once to be at the first entry containing this value
        return index + 1;
    }

    /**
     * Finds the index just past the last entry holding the value, or the insertion index if absent.
     */
    private static int findLastIndex(final int[] array, final int length, final int value) {
        final int possibleIndex = binarySearch(array, 0, length, value);
        if (possibleIndex < 0) {
            return ~possibleIndex;
        }

        final int valueAtPossibleIndex = array[possibleIndex];
        int index = possibleIndex;
        // Returns one past the last equal entry, which is also the count of entries not greater
        // than value.
        while (index < length && array[index] == valueAtPossibleIndex) {
            index++;
        }
        return index;
    }

    /**
     * Binary search over the range [start, end) of the array.
     * @return a positive array index if the value is found. If not found, the bitwise complement
     *         of the insertion point will be returned.
     */
    private static int binarySearch(int[] array, int start, int end, final int value) {
        // end becomes inclusive; >>> keeps the midpoint right even if start + end overflows int.
        --end;
        while (start <= end) {
            int mid = (start + end) >>> 1;
            int midval = array[mid];
            if (midval < value) {
                start = mid + 1;
            } else if (midval > value) {
                end = mid - 1;
            } else {
                return mid;
            }
        }
        // ~start is negative for any start >= 0, so callers detect a miss by sign and recover the
        // insertion point with ~.
        return ~start;
    }

}
