/*
 * Shows short toasts through one shared Toast, so each call replaces the text of that same toast
 * and shows it again.
 */
package app.prefs;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * Built with the first caller's context and reused for every later call, from either overload.
	 */
	static Toast toast;
	public static void showToast(Context context, String text){
		if(toast == null)
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		else{
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	public static void show(Context context, String text){
		showToast(context, text);
	}
	public static void showToast(Context context, int stringResId){
		if(toast == null)
			toast = Toast.makeText(context, stringResId, Toast.LENGTH_SHORT);
		else{
			toast.setText(stringResId);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
}
