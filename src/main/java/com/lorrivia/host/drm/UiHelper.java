/*
 * Builds the notices the host app shows when it has to stop or redirect the user: blocking alert
 * dialogs that finish the calling activity, store dialogs that start an install or open intent,
 * and a plain view for an input method, which has no activity to host a dialog. Every dialog goes
 * through showDialog, which records the activity in a shared static map. A second dialog for the
 * same activity is refused until the first one's dismiss listener removes that entry. Button
 * actions are handed to IntentHelper, and the input method view's labels come from AssetsHelper
 * keys. ControlsView supplies that view's row of buttons.
 */
package com.lorrivia.host.drm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrivia.host.drm.ActionDialog.ActionButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class UiHelper {
	public static final String TAG = UiHelper.class.getSimpleName();

	/**
	 * Shared by all callers, this maps each activity to the dialog currently shown for it. An
	 * entry stays until that dialog's dismiss listener removes it.
	 */
	private static Map<Activity, Dialog> dialogMap = new HashMap<Activity, Dialog>();

	/**
	 * All map access goes through this reference. The static dialogMap field keeps the map
	 * strongly reachable, so get() keeps returning it for as long as the class is loaded.
	 */
	private static WeakReference<Map<Activity, Dialog>> reference = new WeakReference<Map<Activity, Dialog>>(dialogMap);

	/**
	 * An input method service hides its own window directly. Any other context goes through
	 * InputMethodManager's toggle call instead.
	 */
	private static void closeIMM(Context context) {
		if (context instanceof InputMethodService) {
			((InputMethodService) context).requestHideSelf(0);
		} else {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/**
	 * Scales density-independent units by the display density and rounds. For example, 10 at
	 * density 2.0 gives 20 px, and 10 at density 1.5 gives 15 px.
	 */
	protected static int dpToPx(Context context, int pixPerInch) {
		float scale = context.getResources().getDisplayMetrics().density;

		return Math.round((float) pixPerInch * scale);
	}

	/**
	 * The null and isFinishing checks mean a second button tap, or a tap after the activity is
	 * already closing, does not call finish again.
	 */
	private static void finishTheActivity(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			Logger.debug(TAG + ": finishTheActivity: activity: " + activity.getClass().getName());
			activity.finish();
		}
	}

	/**
	 * Stacks a title, a message and a settings button in a centred vertical column. The text is
	 * set to black because the caller paints a mostly white background behind it.
	 */
	private static View getCustomKeyboardMessageView(final Context context, String title, String message) {
		LinearLayout root = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		root.setLayoutParams(params);
		root.setGravity(Gravity.CENTER);
		root.setOrientation(LinearLayout.VERTICAL);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextAppearance(context, android.R.style.TextAppearance_Large);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.BLACK);

		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextColor(Color.BLACK);

		final String label = AssetsHelper.get(context, "LORRIVIA_INPUT_METHOD_SETTINGS_BTTN_LABEL");
		Button button = new Button(context);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
		buttonParams.bottomMargin = dpToPx(context, 10);
		buttonParams.topMargin = dpToPx(context, 10);
		button.setLayoutParams(buttonParams);
		button.setTextColor(0xff0099cc);
		button.setBackgroundResource(android.R.drawable.list_selector_background);

		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap first tries the system input method picker. Input method settings are
				// opened only when showInputMethodPicker returns false.
				if (!TaskManagerHelper.showInputMethodPicker(context)) {
					TaskManagerHelper.startActivityForInputMethodSettings(context);
				}
			}
		});

		root.addView(titleView);
		root.addView(messageView);
		root.addView(button);

		return root;
	}

	/**
	 * Returns a scrollable view to embed in place of a dialog. The positive button is taken from
	 * the dialog's ActionButton and is added only when it has a non-blank label and an action. The
	 * negative button always uses the hide label from assets and only hides the keyboard. A null
	 * dialog gives no title and no positive button.
	 */
	@SuppressLint("NewApi")
	protected static View getDRMViewForInputMethod(final Context context, String message, final ActionDialog dialog) {
		Logger.debug(TAG + ": getDRMViewForInputMethod: message: " + message);

		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		final ActionButton posActionButton;

		if (dialog != null) {
			posActionButton = dialog.getPosActionButton();
		} else {
			posActionButton = null;
		}

		String label = AssetsHelper.get(context, "LORRIVIA_INPUT_METHOD_HIDE_BTTN_LABEL");
		// With a null action, this button's only effect is the keyboard hiding wired below. If the
		// asset label is blank, the check below leaves the button hidden.
		final ActionButton negActionButton = new ActionButton(label, null);

		ControlsView controlsView = new ControlsView(context);
		if (posActionButton != null && posActionButton.getLabel() != null
				&& posActionButton.getLabel().trim().length() > 0 && posActionButton.getAction() != null) {
			controlsView.setPositiveButton(posActionButton.getLabel(), new OnControlsViewClickListener() {

				@Override
				public void onClick(View v) {
					// The action is checked again when the tap happens, and only logged if it has
					// become null.
					if (posActionButton.getAction() != null) {
						Logger.error(TAG + ": showDialogAndExit:posActionButton.getAction(): "
								+ posActionButton.getAction().toString());

						IntentHelper.startActionViewIntent(context, posActionButton.getAction());
					} else {
						Logger.error(TAG + ": showDialogAndExit:posActionButton.getAction() is NULL");
					}
				}
			});
		}

		if (negActionButton != null && negActionButton.getLabel() != null
				&& negActionButton.getLabel().trim().length() > 0) {
			controlsView.setNegativeButton(negActionButton.getLabel(), new OnControlsViewClickListener() {

				@Override
				public void onClick(View v) {
					closeIMM(context);
				}
			});
		}

		// The minimum height is a quarter of the screen height; for example, a 1920 px tall
		// display gives 480 px.
		int minHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.25);

		View view = getCustomKeyboardMessageView(context, dialog != null ? dialog.getTitle() : null, message);
		view.setMinimumHeight(minHeight);

		// Alpha 0xcc makes this white background about 80% opaque.
		rootLayout.setBackgroundColor(0xccffffff);

		rootLayout.addView(view);
		rootLayout.addView(controlsView.getRootView());

		scrollView.addView(rootLayout);

		return scrollView;
	}

	/**
	 * Shows at most one dialog per activity; a call for an activity already in the map is ignored.
	 * The entry is stored before the show is posted to the UI thread, so a second call that
	 * arrives before the runnable runs is also rejected. Callers must attach a dismiss listener
	 * that removes the entry, or that activity can never show another dialog. The runnable checks
	 * isFinishing again because it may run later.
	 */
	private static void showDialog(final Activity activity, final Dialog dialog) {
		if (activity != null && !activity.isFinishing() && !reference.get().containsKey(activity)) {
			reference.get().put(activity, dialog);

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!activity.isFinishing()) {
						dialog.show();
					}
				}
			});
		}
	}

	/**
	 * Shows a non-cancelable alert. For the title and message, the ActionDialog's values win when
	 * non-null, and a null dialog falls back to every default. The positive and negative buttons
	 * start their action intent if one is set and then finish the activity. The neutral button
	 * only starts its intent and leaves the activity running.
	 */
	protected static void showDialogAndExit(final Activity activity, String defaultTitle, String defaultMessage,
			String defaultPositiveButtonLabel, ActionDialog dialog) {
		Logger.debug(TAG + ": showDialogAndExit");
		if (dialog == null)
			dialog = new ActionDialog(null, null);

		String title = dialog.getTitle() == null ? defaultTitle : dialog.getTitle();
		String message = dialog.getMessage() == null ? defaultMessage : dialog.getMessage();
		final ActionButton posActionButton = dialog.getPosActionButton();
		final ActionButton negActionButton = dialog.getNegActionButton();
		final ActionButton neuActionButton = dialog.getNeuActionButton();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		{
			builder.setTitle(title);
			builder.setMessage(message);

			// Not allowing user to cancel the dialog
			builder.setCancelable(false);

			// If no actionButton defined, using default positive button label
			if (posActionButton == null && negActionButton == null && neuActionButton == null) {
				builder.setPositiveButton(defaultPositiveButtonLabel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishTheActivity(activity);
					}
				});
			}
			else {
				if (posActionButton != null) {
					builder.setPositiveButton(posActionButton.getLabel(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (posActionButton.getAction() != null) {
								Logger.error(TAG + ": showDialogAndExit:posActionButton.getAction(): "
										+ posActionButton.getAction().toString());

								IntentHelper.startActionViewIntent(activity.getApplicationContext(),
									posActionButton.getAction());
							} else {
								Logger.error(TAG + ": showDialogAndExit:posActionButton.getAction() is NULL");
							}
							finishTheActivity(activity);
						}
					});
				}

				if (negActionButton != null) {
					builder.setNegativeButton(negActionButton.getLabel(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (negActionButton.getAction() != null) {
								IntentHelper.startActionViewIntent(activity.getApplicationContext(),
									negActionButton.getAction());
							}
							finishTheActivity(activity);
						}
					});
				}

				if (neuActionButton != null) {
					builder.setNeutralButton(neuActionButton.getLabel(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (neuActionButton.getAction() != null) {
								IntentHelper.startActionViewIntent(activity.getApplicationContext(),
									neuActionButton.getAction());
							}
						}
					});
				}
			}
		}

		// Showing the dialog
		final Dialog drmDialog = builder.create();
		// Removing the map entry on dismiss lets showDialog accept a later dialog for this
		// activity.
		drmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				reference.get().remove(activity);
			}
		});

		showDialog(activity, drmDialog);
	}

	protected static void showInstallStoreDialogAndExit(final Activity activity, String url, String title,
			String message, String positiveLabel, String negativeLabel) {
		// Turns the URL into a view intent for the shared store dialog.
		Intent intent = IntentHelper.getActionViewIntent(activity, url);

		showStoreDialogAndExit(activity, intent, title, message, positiveLabel, negativeLabel);
	}

	protected static void showOpenStoreDialogAndExit(final Activity activity, String packageName, String title,
			String message, String positiveLabel, String negativeLabel) {
		// Uses the launch intent for packageName, so the dialog opens that installed app.
		Intent intent = IntentHelper.getLaunchIntentForPackage(activity, packageName);

		showStoreDialogAndExit(activity, intent, title, message, positiveLabel, negativeLabel);
	}

	/**
	 * Both buttons clear the notification and finish the activity, and only the positive button
	 * starts the intent. If startActivity throws, for example when nothing can handle the intent,
	 * the exception is logged and the activity is still finished.
	 */
	protected static void showStoreDialogAndExit(final Activity activity, final Intent intent, String title,
			String message, String positiveLabel, String negativeLabel) {
		Logger.debug(TAG + ": showStoreDialogAndExit");

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		{
			builder.setTitle(title);
			builder.setMessage(message);

			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setCancelable(false);

			builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					NotificationHelper.clearNotification(activity);
					finishTheActivity(activity);
				}
			});

			builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					NotificationHelper.clearNotification(activity);
					try {
						activity.startActivity(intent);
					} catch (Exception ex) {
						Logger.printStackTrace(ex);
					}

					finishTheActivity(activity);
				}
			});
		}

		// Showing the dialog
		Dialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				reference.get().remove(activity);
			}
		});

		showDialog(activity, dialog);
	}

	private static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Callback for ControlsView buttons; it receives the button that was pressed.
	 */
	interface OnControlsViewClickListener {
		public void onClick(View view);
	}

	/**
	 * A horizontal row of negative, neutral and positive buttons, in that order. All three start
	 * as GONE, and only those configured through a setter become visible.
	 */
	static class ControlsView {

		private LinearLayout rootView;

		Button negButton;

		Button neuButton;

		Button postButton;

		public ControlsView(Context context) {
			initRootView(context);
		}

		private Button createButton(Context context) {
			// Starts with an empty label; the setters fill in the real text.
			return createButton(context, new String());
		}

		private Button createButton(Context context, String label) {
			Button button = new Button(context);
			button.setText(label);

			// A width of zero with weight 1 makes the visible buttons split the row's width
			// evenly; for example, two visible buttons each take half.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);

			params.weight = 1;
			button.setLayoutParams(params);

			return button;
		}

		private void initRootView(Context context) {

			rootView = new LinearLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
			params.bottomMargin = dpToPx(context, 10);
			params.topMargin = dpToPx(context, 10);
			rootView.setLayoutParams(params);
			rootView.setOrientation(LinearLayout.HORIZONTAL);

			postButton = createButton(context);
			negButton = createButton(context);
			neuButton = createButton(context);

			postButton.setVisibility(View.GONE);
			negButton.setVisibility(View.GONE);
			neuButton.setVisibility(View.GONE);

			rootView.addView(negButton);
			rootView.addView(neuButton);
			rootView.addView(postButton);
		}

		public View getRootView() {
			return rootView;
		}

		/**
		 * Sets the label, wires the listener and makes the button visible. A null listener turns
		 * the click into a no-op. Calling this again replaces both the label and the listener.
		 */
		public void setNegativeButton(String label, final OnControlsViewClickListener listener) {
			negButton.setText(label);
			negButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(negButton);
					}
				}
			});

			negButton.setVisibility(View.VISIBLE);
		}

		public void setNeutralButton(String label, final OnControlsViewClickListener listener) {
			neuButton.setText(label);
			neuButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(neuButton);
					}
				}
			});

			neuButton.setVisibility(View.VISIBLE);
		}

		public void setPositiveButton(String label, final OnControlsViewClickListener listener) {
			postButton.setText(label);
			postButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(postButton);
					}
				}
			});

			postButton.setVisibility(View.VISIBLE);
		}
	}
}
