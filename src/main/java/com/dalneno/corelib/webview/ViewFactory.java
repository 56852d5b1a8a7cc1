/*
 * Builds Android confirm/cancel dialogs and inflated status views. The dialog overloads form a
 * chain: each fills in one more default and forwards to createDialogWithView, which alone drives
 * CustomDialog.Builder. The defaults are no icon, confirm/cancel texts from string resources, and
 * no custom view. createErrorView inflates one layout and picks its image and message from an int
 * type. Types 3 and 4 also reveal a button. The view is then attached to a RelativeLayout or
 * LinearLayout parent when one is given, and is returned either way.
 */
package com.dalneno.corelib.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalneno.corelib.util.ScreenUtil;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.corelib.widget.CustomDialog;
import com.dalneno.videopaper.sdk.R;

public class ViewFactory {
	/**
	 * 创建一个自定义样式的dialog，有title, message内容，dialog有两个按钮（确定、取消）
	 * 
	 * @param title
	 *            dialog的标题
	 * @param message
	 *            dialog的文本内容
	 * @param positiveListener
	 *            点击确定按钮的监听器
	 * @param negativeListener
	 *            点击取消按钮的监听器
	 */
	public static CustomDialog createDialog(Context context, CharSequence title, CharSequence message,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		// Passes -1 as the icon id; createDialogWithView treats -1 as "no icon" and skips setIcon.
		return createDialogWithIcon(context, -1, title, message, positiveListener, negativeListener);
	}

	/**
	 * 创建一个自定义样式的dialog，有title, message内容，dialog有两个按钮（确定、取消）
	 * 
	 * @param title
	 *            dialog的标题
	 * @param message
	 *            dialog的文本内容
	 * @param positiveListener
	 *            点击确定按钮的监听器
	 * @param negativeListener
	 *            点击取消按钮的监听器
	 */
	public static CustomDialog createDialogWithIcon(Context context, int iconResId, CharSequence title,
			CharSequence message, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		// Button labels come from the common confirm/cancel string resources, resolved through the
		// given context.
		return createDialogWithButtons(context, iconResId, title, message,
				context.getText(R.string.common_button_confirm), context.getText(R.string.common_button_cancel),
				positiveListener, negativeListener);
	}

	/**
	 * 创建一个自定义样式的dialog，有title, message内容，dialog有两个按钮（确定、取消）
	 *
	 * @param title
	 *            dialog的标题
	 * @param message
	 *            dialog的文本内容
	 * @param positiveListener
	 *            点击确定按钮的监听器
	 * @param negativeListener
	 *            点击取消按钮的监听器
	 */
	public static CustomDialog createDialogWithButtons(Context context, int iconResId, CharSequence title,
			CharSequence message, CharSequence positiveButtonText, CharSequence negativeButtonText,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		// A null custom view is passed, so the dialog shows only title, message and buttons.
		return createDialogWithView(context, iconResId, title, message, null, positiveButtonText, negativeButtonText,
				positiveListener, negativeListener);
	}

	/**
	 * 创建一个自定义带有一个view和两个按钮的dialog
	 *
	 * @param customView
	 *            自定义view，可以为空
	 */
	public static CustomDialog createDialogWithView(Context context, int iconResId, CharSequence title,
			CharSequence message, View customView, CharSequence positiveButtonText, CharSequence negativeButtonText,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		// Only -1 means no icon; any other value, including 0, is handed to setIcon.
		if (iconResId != -1) {
			builder.setIcon(iconResId);//图标
		}
		builder.setTitle(title)//标题
				.setMessage(message)//内容
				.setContentView(customView)//自定义view
				.setPositiveButton(positiveButtonText, positiveListener);//确定按钮
		// The negative button is always set, with the given text, whether or not a listener was
		// supplied.
		if (negativeListener != null) {
			builder.setNegativeButton(negativeButtonText, negativeListener);//取消按钮,如果不需要有取消按钮，用战位置
		} else {
			// With no caller listener, a do-nothing listener is passed instead of null, so a click
			// on the negative button runs no caller code here.
			builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		}
		return builder.create();
	}

	/**
	 * 创建显示网络错误信息的view
	 *
	 * @param parentView
	 *            需要添加的View，可以为空
	 * @param type
	 *            具体错误页面类型
	 */
	public static View createErrorView(final Context context, View parentView, int type) {
		// Inflated with a null root, so the view is not attached yet and carries no layout params
		// until a parent adds it.
		View result = LayoutInflater.from(context).inflate(R.layout.framework_viewfactory_err_info_view, null);
		ImageView imageView = (ImageView) result.findViewById(R.id.framework_viewfactory_err_img);
		WarningInfoTextView warningInfoTextView = (WarningInfoTextView) result
				.findViewById(R.id.framework_viewfactory_err_textview);
		// Types 0 to 5 each set an image and message; any other value hits default and leaves the
		// layout's own image and text.
		switch (type) {
		case 0:
            imageView.setBackgroundResource(R.drawable.frame_viewfacotry_net_break_img);
            warningInfoTextView.setText(R.string.frame_viewfacotry_err_info_text);
            break;
        case 1:
            imageView.setBackgroundResource(R.drawable.framwork_viewfactory_load_data_img);
            // The loading case hands the text to startProcess instead of setText.
            warningInfoTextView.startProcess(context.getResources().getText(R.string.frame_viewfacotry_data_load_text).toString());
            break;
        case 2:
            imageView.setBackgroundResource(R.drawable.frame_viewfacotry_search_null_img);
            warningInfoTextView.setText(R.string.frame_viewfacotry_search_null);
            break;
        case 3:
			imageView.setBackgroundResource(R.drawable.frame_viewfacotry_net_break_img);
			warningInfoTextView.setText(R.string.frame_viewfacotry_net_slowly_text);
			// Type 3 shows the button with a refresh label but sets no click listener; the button
			// is stored as the returned view's tag.
			Button reFresh = (Button) result.findViewById(R.id.framework_viewfactory_err_btn);
			reFresh.setVisibility(View.VISIBLE);
			reFresh.setText(R.string.frame_viewfacotry_net_slowly_reflesh_btn);
			result.setTag(reFresh);
			break;
		case 4:
			//按钮可点击，打开网络设置页面
			imageView.setBackgroundResource(R.drawable.frame_viewfacotry_net_break_img);
			warningInfoTextView.setText(R.string.frame_viewfacotry_net_break_text);
            Button btn = (Button) result.findViewById(R.id.framework_viewfactory_err_btn);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system wireless settings; any exception thrown while starting it
                    // is shown as a short toast instead of propagating.
                    try {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity,
                        // such as an application context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SystemUtil.startActivityOrToast(context, intent);
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.frame_viewfacotry_show_netsetting_err, Toast.LENGTH_SHORT).show();
                    }
                }
            });
			break;
		case 5:
			imageView.setBackgroundResource(R.drawable.frame_viewfacotry_search_null_img);
			warningInfoTextView.setText(R.string.frame_viewfacotry_download_null);
			break;
		default:
			break;
		}
		// A parent that is neither a RelativeLayout nor a LinearLayout is ignored, and the view is
		// returned unattached.
		if (parentView != null) {
			if (parentView instanceof RelativeLayout) {
				RelativeLayout rl = (RelativeLayout) parentView;
				rl.addView(result);
				// addView runs first because it gives the child default layout params; those are
				// then copied, since after inflating with a null root getLayoutParams would be
				// null.
				RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(result.getLayoutParams());
				newParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				result.setLayoutParams(newParams);
			} else if (parentView instanceof LinearLayout) {
				LinearLayout ll = (LinearLayout) parentView;
				ll.addView(result);
				LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(result.getLayoutParams());
				// In a LinearLayout the view gets a 50dp top margin, converted to pixels for the
				// current screen density.
				newParams.topMargin = ScreenUtil.dpToPx(context, 50f);
				result.setLayoutParams(newParams);
			}
		}
		return result;
	}

}
