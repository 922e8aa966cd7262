/*
 * Builds the fixed dialogs for failed store validation, reading each title, message and button
 * label by key through AssetsHelper.get. Each creator makes a new dialog from the given context
 * and keeps no state, so they can be called in any order.
 */
package com.lorrivia.host.drm;

import android.content.Context;

import com.lorrivia.host.drm.ActionDialog.ActionButton;

class ActionDialogFactory
{
	public static ActionDialog createRegistrationErrorActionDialog(Context c)
	{
		String title = AssetsHelper.get(c, "LORRIVIA_TITLE");
		String message = AssetsHelper.get(c, "LORRIVIA_REGISTRATION_ERROR");
		ActionButton posActionButton = new ActionButton(
				AssetsHelper.get(c, "LORRIVIA_LABEL_HELP"), 
				"mma://contact");
		ActionButton negActionButton = new ActionButton(
				AssetsHelper.get(c, "LORRIVIA_LABEL_EXIT"), null);
		
		ActionDialog dialog = new ActionDialog(title, message, posActionButton, negActionButton);
		return dialog;
	}
	
	public static ActionDialog createStorefrontNotFoundActionDialog(Context c)
	{
		String title = AssetsHelper.get(c, "LORRIVIA_TITLE");
		String message = AssetsHelper.get(c, "LORRIVIA_INSTALL_APP_STORE_MESSAGE");
		// AutoLorriviaDrm reads this action back as the link for its web view notification.
		String posAction = AssetsHelper.get(c, "LORRIVIA_STORE_URL");
		ActionButton posActionButton = new ActionButton(
				AssetsHelper.get(c, "LORRIVIA_INSTALL_APP_STORE_MESSAGE_POS_BTN_TEXT"), 
				posAction);
		ActionButton negActionButton = new ActionButton(
				AssetsHelper.get(c, "LORRIVIA_INSTALL_APP_STORE_MESSAGE_NEG_BTN_TEXT"), 
				null);
		
		ActionDialog dialog = new ActionDialog(title, message, posActionButton, negActionButton);
		return dialog;
	}
	
	public static ActionDialog createStorefrontNotSecureActionDialog(Context c)
	{
		String title = AssetsHelper.get(c, "LORRIVIA_TITLE");
		// Reuses the registration-error message. Its only button is an exit label with a null
		// action, placed in the positive slot.
		String message = AssetsHelper.get(c, "LORRIVIA_REGISTRATION_ERROR");
		ActionButton posActionButton = new ActionButton(
				AssetsHelper.get(c, "LORRIVIA_LABEL_EXIT"), null);
		
		ActionDialog dialog = new ActionDialog(title, message, posActionButton);
		return dialog;
	}
}
