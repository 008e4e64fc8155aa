/*
 * Numeric archive status codes as enum constants. fromCode looks a number up linearly and returns
 * UNKNOWN when none matches, so 12 gives BAD_DATA and 5 gives UNKNOWN.
 */
package unnamed;

public enum ZipErrorCode {

	SUCCESS(0),
	END_ARCHIVE(10),
	NO_MEMORY(11),
	BAD_DATA(12),
	BAD_ARCHIVE(13),
	UNKNOWN_FORMAT(14),
	EOPEN(15),
	ECREATE(16),
	ECLOSE(17),
	EREAD(18),
	EWRITE(19),
	SMALL_BUF(20),
	UNKNOWN(21),
	MISSING_PASSWORD(22),
	EREFERENCE(23),
	BAD_PASSWORD(24);

	private final int code;

	private ZipErrorCode(int code) {
		this.code = code;
	}

	public static ZipErrorCode fromCode(int code) {
		for (ZipErrorCode state : values()) {
			if (state.code == code) return state;
		}
		return UNKNOWN;
	}
}
