/*
 * Reads the system's default input method once at construction and picks password input types and
 * transformations by whether it matches one of two specific input method components. equals and
 * hashCode depend only on those two flags.
 */
package unnamed;

import com.google.common.base.Objects;
import android.content.Context;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;

/** Used for adjusting the password input */
public final class KeyboardPasswordConfig {

	private final boolean isHtcIme;
	private final boolean isSamsungIme;

	public KeyboardPasswordConfig(Context context) {
		// Null when the setting is absent; equals on the constants then leaves both flags false.
		String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(), "default_input_method");
		isHtcIme = "com.htc.android.htcime/.HTCIMEService".equals(defaultInputMethod);
		isSamsungIme = "com.samsung.sec.android.inputmethod.axt9/.AxT9IME".equals(defaultInputMethod);
	}

	/** Get an appropriate input type for a password input */
	public int getInputType(boolean asciiMode) {
		// Both flagged keyboards get TYPE_TEXT_VARIATION_FILTER in ascii mode, but only isHtcIme
		// changes the non-ascii result.
		if (asciiMode) {
			return (isHtcIme || isSamsungIme) ?
					InputType.TYPE_TEXT_VARIATION_FILTER :
					InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		} else {
			return isHtcIme ?
					InputType.TYPE_TEXT_VARIATION_FILTER :
					InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
	}

	/** Get an appropriate transformation method for a password input */
	public TransformationMethod createTransformation(boolean asciiMode) {
		// Ascii mode returns null so no transformation is set; otherwise isHtcIme gets a fresh
		// PasswordTransformer instead of the shared PasswordTransformationMethod.
		return asciiMode ? null :
				isHtcIme ? new PasswordTransformer() :
				PasswordTransformationMethod.getInstance();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof KeyboardPasswordConfig) {
			KeyboardPasswordConfig other = (KeyboardPasswordConfig)o;
			return (other.isHtcIme == isHtcIme) && (other.isSamsungIme == isSamsungIme);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(new Object[]{isHtcIme, isSamsungIme});
	}
}
