/*
 * A Robolectric shadow for Toast.makeText that gives each text toast the platform's notification
 * view. It also lets a null text through without failing.
 */
package com.zenvetix.tonglou;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/** Host side: like Android for apps targeting below 30, a text toast has the platform's view and takes null text. */
@Implements(Toast.class)
public class AndroidToastShadow extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		// The base shadow gets an empty string in place of null, while the view's TextView still
		// gets the original text.
		Toast toast = ShadowToast.makeText(context, text == null ? "" : text, duration);
		Resources system = Resources.getSystem();
		// The layout and the message id are looked up by name in the system resources.
		View view = LayoutInflater.from(context).inflate(system.getIdentifier("transient_notification", "layout", "android"), null);
		((TextView) view.findViewById(system.getIdentifier("message", "id", "android"))).setText(text);
		// With the view set, getView() on the toast returns the inflated view rather than null.
		toast.setView(view);
		return toast;
	}
}
