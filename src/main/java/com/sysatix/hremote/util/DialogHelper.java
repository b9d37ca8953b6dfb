/*
 * Static helpers for the remote's dialogs: a loading spinner, a pairing prompt that asks whether a
 * button worked, and loading of a brand's IR codes. Codes come from the local cache when possible;
 * otherwise a loading dialog is shown while a background thread fetches them, and the dialog is
 * dismissed when the shared handler gets a message. The pairing prompt stores its context in a
 * static field, which the feedback dialog later uses, so the prompt must come before feedback. The
 * "No" answer shows feedback only when setFeedbackPending(true) was called first.
 */
package com.sysatix.hremote.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.LogUtil;
import com.sysatix.R;
import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogHelper {

	/**
	 * Set only by showPairingPrompt and read by showFeedbackDialog; it holds the last context
	 * passed in.
	 */
	private static Context context;

	private static Boolean feedbackPending	= false;
	private static Boolean feedbackShown	= false;

	public static Handler handler;

	private static DialogInterface.OnClickListener emptyListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	private static DialogInterface.OnClickListener feedbackListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The flag is cleared before the dialog is shown, so each setFeedbackPending(true)
			// yields at most one feedback dialog.
			if(feedbackPending) {
				feedbackPending = false;

				showFeedbackDialog();
			}
		}
	};

	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.dialog_loading);
		// The dialog cannot be cancelled by the user, so code must dismiss it; loadCodesWithDialog
		// does this from its handler.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}

	public static void showPairingPrompt(Context context) {
		DialogHelper.context = context;

		String activityName = getActivityName(context);

		// The comparison uses the simple class name taken from the context's toString; only the
		// pair activity gets the prompt, and the main activity gets nothing.
		if( activityName.equals("RemotePannelPairActivity") ){
			new AlertDialog.Builder(context)
					.setMessage("按钮正确响应了吗？")
					.setPositiveButton("是", emptyListener)
					.setNegativeButton("否", feedbackListener)
					.setCancelable(false)
					.show();
		} else if (activityName.equals("RemotePannelMainActivity")) {
		}
	}
	
	public static void runAction(Context context, DialogAction action) {
		action.perform();
	}
	
	/**
	 * On a cache hit the callback runs at once on the caller's thread and no dialog appears. On a
	 * miss the dialog stays until fetchRemoteCodes sends message 0 to the handler, which it does
	 * on both success and failure.
	 */
	public static void loadCodesWithDialog(final Context context, final String brand, final int id, final Handler.Callback callback) {
		if (loadCachedCodes(brand, id, callback) ) return;

		final Dialog dialog = createLoadingDialog( context, "正在检查码库.." );
		dialog.show();
		// Each call replaces the static handler, and the worker thread reads the static field when
		// it runs.
		handler = new Handler(context.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				RemoteController.fetchRemoteCodes(context, brand, "7", String.valueOf(id), handler, callback);
			}
		}).start();


	}

	public static void setFeedbackPending(Boolean pending) {
		feedbackPending	= pending;
	}

	/**
	 * An id of -1 asks for the brand's code count, matching the "-1" number that fetchRemoteCodes
	 * treats as a count request. Any other id asks for one code set. Returns true only when the
	 * cache answered and the callback was notified.
	 */
	private static boolean loadCachedCodes(String brand, int id, Handler.Callback callback) {
		if ( id == -1 ) {
			BrandCodesCount bcc = BrandCodesCount.getBrandCodesCount(brand);

			if (bcc != null) {
				// A count hit clears lastResult and sends a message whose obj is null.
				RemoteController.setLastResult(null, bcc.count );

				if (callback != null) {
					Message message = new Message();
					message.obj = null;

					callback.handleMessage( message );
				}

				return true;
			}

			LogUtil.verbose("kongtiao", "brand codes count is null!!!");
		} else {
			AirCodes ac = AirCodes.getAirCodes(brand, id);

			if (ac != null) {
				try {
					JSONObject code = new JSONObject( ac.jsonCode);

					// On a code-set hit, lastCount is set to the cached nextId rather than a
					// count.
					RemoteController.setLastResult( code, ac.nextId );

					Message message = new Message();
					message.obj = code;

					if (callback != null) {
						callback.handleMessage( message );
					}
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.debug("kongtiao", Log.getStackTraceString(e));
					// A cached entry that fails to parse is not handled, so the code set is
					// fetched again and replaces it.
					return false;
				}
			}

			LogUtil.verbose("kongtiao", "air code is null!!!");
		}

		return false;
	}

	/**
	 * Depends on the default Object.toString form "package.Class@hash", so
	 * "com.x.FooActivity@1a2b" gives "FooActivity". Without an '@', indexOf returns -1 and
	 * substring throws.
	 */
	public static String getActivityName(Context context){
		String clsName = context.toString();
		int firstIndex = clsName.lastIndexOf(".") + 1;
		int lastIndex = clsName.indexOf("@");

		return clsName.substring(firstIndex, lastIndex);
	}

	private static void showFeedbackDialog() {
		new AlertDialog.Builder(context)
			.setMessage("感谢您的反馈，我们将尽快收集该机型，争取在下个版本支持您的设备")
			.setPositiveButton("确定", null)
			.show();

		feedbackShown = false;
	}
}
