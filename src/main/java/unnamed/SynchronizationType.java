/*
 * Sent as the syncType extra by SynchronizationLauncher; one kind per beacon array of
 * ImpressionTrackingBean.
 */
package unnamed;

/**
 * Types of synchronization tasks.
 */
public enum SynchronizationType {
	IMPRESSION_BEACONS_SYNCHRONIZATION,  NO_IMPRESSION_BEACONS_SYNCHRONIZATION, CLICK_BEACONS_SYNCHRONIZATION, AD_OPPORTUNITY_BEACONS_SYNCHRONIZATION
}
