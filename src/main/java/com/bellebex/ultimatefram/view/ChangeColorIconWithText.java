/*
 * A bare View subclass whose only constructor passes the context with null attributes.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.view.View;

@SuppressWarnings("unused")
public class ChangeColorIconWithText extends View {

	public ChangeColorIconWithText(Context context) {
		super(context, null);
	}
}
