/*
 * Forwards every TextWatcher and TransformationMethod call to its own
 * PasswordTransformationMethod. Text is masked as the platform does it, but through a separate
 * instance rather than the shared one from getInstance. KeyboardPasswordConfig hands one out for
 * each non-ascii request when isHtcIme is set.
 */
package unnamed;

import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;

/** Delegates to a {@link PasswordTransformationMethod} instance. */
public class PasswordTransformer implements TextWatcher, TransformationMethod {

	/**
	 * Created per transformer, so any state the delegate keeps is not shared between inputs.
	 */
	private final PasswordTransformationMethod delegate = new PasswordTransformationMethod();

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return delegate.getTransformation(source, view);
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		delegate.beforeTextChanged(charSequence, start, count, after);
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		delegate.onTextChanged(charSequence, start, before, count);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		delegate.afterTextChanged(editable);
	}

	@Override
	public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
		delegate.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
	}
}
