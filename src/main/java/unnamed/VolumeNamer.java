/*
 * Maps a volume number to its name.
 */
package unnamed;

public abstract class VolumeNamer {
	public abstract String getVolumeName(long volumeNumber);
}
