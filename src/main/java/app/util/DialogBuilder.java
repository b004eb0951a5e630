/*
 * Builds CustomDialog instances from layouts looked up by resource name at run time, and wires
 * their OK and cancel text views to stored DialogInterface listeners. Callers set the listeners
 * through setButtons or setListeners before calling createDialog or createWarnDialog, because the
 * listeners are read only while a dialog is built. Each create call replaces the builder's dialog,
 * contentView and button fields, which the static getters expose, and each click listener is
 * handed this builder. Both create paths hide the navigation bar and watch for system UI
 * visibility changes.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnomex.utils.ResourceHelper;

/**
 * Simple dialog builder.
 */
public class DialogBuilder {
	public Context context;
	public String layoutName;
	/**
	 * Defaults to empty, so a builder made with the one-argument constructor leaves the layout's
	 * own message text alone.
	 */
	public String message = "";
	public CustomDialog dialog;
	public View contentView;
	public TextView messageView;
	public TextView btnOk;
	public TextView btnCancel;
	public DialogInterface.OnClickListener positiveListener;
	public DialogInterface.OnClickListener negativeListener;
	
	/**
	 * Create dialog builder.
	 * @param context Context used to inflate the dialog.
	 * @param layoutName Layout resource name.
	 * @param message Message tips.
	 */
	public DialogBuilder(Context context, String layoutName, String message) {
		this.context = context;
		this.layoutName = layoutName;
		this.message = message;
	}
	
	
	/**
	 * Leaves layoutName null and message empty; createWarnDialog reads neither field.
	 */
	public DialogBuilder(Context context) {
		this.context = context;
	}
	
	public static TextView getOkButton(DialogBuilder builder) {
		return builder.btnOk;
	}
	
	public static DialogInterface.OnClickListener getPositiveListener(DialogBuilder builder) {
		return builder.positiveListener;
	}
	
	public static CustomDialog getDialog(DialogBuilder builder) {
		return builder.dialog;
	}
	
	public static TextView getCancelButton(DialogBuilder builder) {
		return builder.btnCancel;
	}
	
	public static DialogInterface.OnClickListener getNegativeListener(DialogBuilder builder) {
		return builder.negativeListener;
	}
	
	/**
	 * Follows the same steps as createDialog, but uses the fixed warn layout, has no message view
	 * and never calls setCancelable(false), so the back key can still close it while outside
	 * touches cannot.
	 */
	public CustomDialog createWarnDialog() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			dialog = new CustomDialog(context, ResourceHelper.getIdentifier(context,
					"R.style.Dialog_tt"));

			contentView = inflater.inflate(ResourceHelper.getIdentifier(context,
					"R.layout.ml_tt_warn"), null);
			
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			btnOk = (TextView) contentView.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_ok"));
			
			btnCancel = (TextView) contentView.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_cancel"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A listener is attached only if it was set before this call; setting one later does not
		// reach an already built dialog.
		if (positiveListener != null) {
			btnOk.setOnClickListener(new WarnOkClickListener(this));
		}
		
		if (negativeListener != null) {
			btnCancel.setOnClickListener(new WarnCancelClickListener(this));
		}
		
		dialog.setCanceledOnTouchOutside(false);
		
		hideSystemUi(dialog);
		
		dialog.setContentView(contentView);
		
		return dialog;
	}

	/**
	 * Create and returns the created dialog.
	 */
	public CustomDialog createDialog() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			dialog = new CustomDialog(context, ResourceHelper.getIdentifier(context,
					"R.style.Dialog_tt"));

			contentView = inflater.inflate(ResourceHelper.getIdentifier(context,
					this.layoutName), null);
			
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			btnOk = (TextView) contentView.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_ok"));
			
			btnCancel = (TextView) contentView.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_cancel"));
			
			messageView = (TextView) contentView.findViewById(ResourceHelper.getIdentifier(context, "R.id.message"));
			
			// Because != compares references, the length test is what rejects an empty message. A
			// null message makes length() throw inside the try block, where the exception is
			// printed after the buttons are already found.
			if (this.message != "" && this.message.length() > 0) {
				messageView.setText(this.message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (positiveListener != null) {
			btnOk.setOnClickListener(new OkClickListener(this));
		}
		
		if (negativeListener != null) {
			btnCancel.setOnClickListener(new CancelClickListener(this));
		}
		
		// Unlike the warn dialog, neither the back key nor an outside touch can dismiss this one;
		// only the buttons' listeners can.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		hideSystemUi(dialog);
		
		dialog.setContentView(contentView);
		
		return dialog;
	}
	

	/**
	 * A null dialog returns before getWindow is called. The hide-navigation flag lasts only until
	 * the user touches the screen, so a SystemUiListener holding this builder and the dialog is
	 * registered to react when visibility changes.
	 */
	public void hideSystemUi(Dialog dialog){
		if(dialog == null){
			return;
		}
		dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiListener(this, dialog));
	}
	
	/**
	 * Set dialog buttons.
	 * @param layNegBtn Not used.
	 * @param positiveListener Listener for the OK button.
	 * @param negativeListener Listener for the cancel button.
	 * @return This builder.
	 */
	public DialogBuilder setButtons(
			int layNegBtn,
			DialogInterface.OnClickListener positiveListener, 
			DialogInterface.OnClickListener negativeListener) {
		// Both listeners are overwritten, so passing null clears one, and the matching button then
		// gets no click listener.
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		
		
		
		
		return this;
	}
	
	/**
	 * Set dialog buttons.
	 * @param positiveListener Listener for the OK button.
	 * @param negativeListener Listener for the cancel button.
	 * @return This builder.
	 */
	public DialogBuilder setListeners(
			DialogInterface.OnClickListener positiveListener, 
			DialogInterface.OnClickListener negativeListener) {
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		return this;
	}
}
