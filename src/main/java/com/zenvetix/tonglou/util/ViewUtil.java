/*
 * Static helpers shared by screens for unit conversion, avatar and badge setup, toasts, dialogs,
 * pickers, action bar items and small animations. Most dialog and toast helpers accept calls from
 * any thread: they hand the UI work to the activity's UI thread or to the application handler, and
 * they skip silently when the activity is null or finishing. Avatar loading goes through
 * prepareUserIcon and then prepareLazyLoadingImageView, which uses a view tag to avoid reloading
 * the same photo. Badge helpers read counts from BadgeMananger and show or hide indicators inside
 * the home layout found under the content root.
 */
package com.zenvetix.tonglou.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.bean.ScoreRecordBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.ValueBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.BadgeMananger;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.module.carpool.CarpoolEntryFragment;
import com.zenvetix.tonglou.module.chat.list.ChatListFragment;
import com.zenvetix.tonglou.module.setting.SettingMainFragment;
import com.zenvetix.tonglou.module.user.list.UserListFragment;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.ui.SingleChoicePopupMenu;

import java.util.List;
import java.util.TimerTask;

public final class ViewUtil {
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private ViewUtil() {
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before the int cast. For example, 10.3dp at
	 * density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21. Because the cast truncates toward
	 * zero, negative input rounds differently: -5dp at density 3.0 gives -15 + 0.5 = -14.5, which
	 * becomes -14.
	 */
	public static int dipToPx(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Inverse of dipToPx with the same add-half rounding. For example, 45px at density 3.0 gives
	 * 15.5, which becomes 15.
	 */
	public static int pxToDip(Context context, float pxValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (pxValue / scale + 0.5);
	}
	
	/**
	 * Uses scaledDensity instead of density, so the result also follows the user's font size
	 * setting. For example, 14sp at a scaledDensity of 2.5 gives 35.5, which becomes 35.
	 */
	public static int spToPx(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
	    return (int) (spValue * fontScale + 0.5f);
	}
	
	/**
	 * Inverse of spToPx, using the same scaledDensity and the same rounding.
	 */
	public static int pxToSp(Context context, float pxValue) {
	    final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
	    return (int) (pxValue / fontScale + 0.5f);
	}
	
	/**
	 * 准备用户头像图片
	 * imageView : 要显示的ImageView
	 * user : 要显示头像的用户，如果为空则使用默认头像
	 */
	public static void prepareUserIcon(LazyLoadingImageView imageView, UserInfoBean user) {
		prepareUserIcon(imageView, user, true);
	}
	
	/**
	 * 准备用户头像图片
	 * imageView : 要显示的ImageView
	 * user : 要显示头像的用户，如果为空则使用默认头像
	 * isRound : 是否显示为圆形头像
	 */
	public static void prepareUserIcon(LazyLoadingImageView imageView, UserInfoBean user, boolean isRound) {
		// The signed-in user is recognised by comparing user ids. That user's avatar comes from
		// LoginManager, so it can differ from the photo field on the passed bean.
		if (user != null && user.getUserId() == ContextManager.getInstance().getCurrentUserId()) {
			// 当前用户的头像由LoginManager处理
			LoginManager.getInstance().preparePhotoImageView(imageView, isRound);
			
		} else {
			// 其他用户先显示按性别区分的默认头像，再加载其照片
			imageView.setIsRoundImageView(isRound);
			// Sex 1 selects the male placeholder. Any other value, and a null user, selects the
			// female one.
			int placeHolderRes = (user != null && user.getSex() == 1) ? R.drawable.default_avatar_male : R.drawable.default_avatar_female;
			// With a null user the photo id is null, so only the placeholder is shown and nothing
			// is loaded.
			ViewUtil.prepareLazyLoadingImageView(imageView, user == null ? null : user.getPhoto(), placeHolderRes);
		}
	}
	
	/**
	 * Overload that passes autoClip as false.
	 */
	public static void prepareLazyLoadingImageView(LazyLoadingImageView imageView, String photoId, int placeHolderRes) {
		prepareLazyLoadingImageView(imageView, photoId, placeHolderRes, false);
	}
	
	public static void prepareLazyLoadingImageView(LazyLoadingImageView imageView, String photoId, int placeHolderRes, boolean autoClip) {
		// 检测此ImageView是否已经加载好相同图片，避免重复加载过程中的闪动
		Object data = imageView.getTag(R.id.tag_id_image_view_optimize);
		// Loading is skipped only when the tag already holds the same photo id and the previous
		// load succeeded. This keeps repeated calls, for example on list rebinds, from flashing
		// the placeholder. A failed load is retried on the next call.
		if (data == null || !data.equals(photoId) || !imageView.isImageGotSuccess()) {
			// 显示装载时的占位图
			if (placeHolderRes != 0) {
				imageView.setImageResource(placeHolderRes);
			} else {
				// A placeholder of 0 clears the image instead of leaving the previous user's
				// picture visible.
				imageView.setImageBitmap(null);
			}
			// 保存图片ID标识
			imageView.setTag(R.id.tag_id_image_view_optimize, photoId);
			// 开始加载对应图片
			if (photoId != null) {
				// A copy stored on the device is used first. autoClip only affects the remote
				// load.
				if (LocalMediaFileUtil.isMediaFileExists(imageView.getContext(), photoId)) {
					imageView.setImageLocal(photoId);
				} else {
					imageView.setImageRemote(photoId, autoClip);
				}
			}
		}
	}
	
	public static Bitmap getBitmapFromView(View v) {
	    Bitmap returnedBitmap = null;
	    
	    try {
		    // Measuring with UNSPECIFIED in both directions lets the view take its natural size,
		    // so a view that was never attached to a window can still be drawn.
		    v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		    v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	
		    int w = v.getMeasuredWidth();
		    int h = v.getMeasuredHeight();
	
		    // Creating the bitmap throws when the measured width or height is 0. The catch then
		    // leaves the result null, so callers must handle a null return.
		    Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		    Canvas c = new Canvas(bmp);
	
		    v.draw(c);
		    returnedBitmap = bmp;
	    } catch (Throwable e) {
	    	e.printStackTrace();
	    }
	    return returnedBitmap;
	}
	
	public static void showSoftKeyboard(final Activity activity, final View view) {
		// Focus is requested at once, and the keyboard request runs on TimerUtil's schedule 300 ms
		// later.
		view.requestFocus();
		TimerUtil.schedule(new TimerTask() {
			public void run() {
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
				imm.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);
	        }
	    }, 300);
	}
	
	public static void hideSoftKeyboard(final Activity activity) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the content root, so the keyboard is hidden whichever view
		// inside the activity holds focus.
		imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0); 
	}
	
	public static int getNetworkErrorMessageResId(Context context) {
		// Chooses between two messages: one for when a network is reported available and the
		// request still failed, and one for when no network is available.
		return HandsetUtil.isNetworkAvailable(context) ? R.string.network_error : R.string.network_unavailable;
	}
	
	public static void showNetworkErrorMessage(final Activity activity) {
		if (activity != null) {
			showToastMessage(activity, getNetworkErrorMessageResId(activity));
		}
	}
	
	/**
	 * A non-null response is wrapped in SimpleResponse. If the server supplied an error message,
	 * that text is shown; otherwise the generic network message is shown.
	 */
	public static void showNetworkErrorMessage(final Activity activity,
			HttpResponse response) {		
		if (activity != null) {
			if (response == null) {
				showNetworkErrorMessage(activity);
			} else {
				SimpleResponse simpleResponse = new SimpleResponse(response);
				if (simpleResponse.getResponseBean() != null && simpleResponse.getResponseBean().getErrorMessage() != null) {
					ViewUtil.showToastMessage(activity, simpleResponse.getResponseBean().getErrorMessage());
				} else {
					ViewUtil.showNetworkErrorMessage(activity);
				}
			}
		}
	}
	
	/**
	 * 显示权限错误对话框
	 */
	public static void showPermissionErrorDialog(final Context context, final int errorCode, final String errorMessage, final DialogInterface.OnClickListener clickListener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The title depends only on whether errorCode equals 3. Any other code gets the
			// informational title.
			builder.setTitle(errorCode == 3 ? R.string.permission_warning : R.string.permission_info);
			// A null or empty message falls back to a fixed unknown-permission text.
			if (errorMessage != null && errorMessage.length() > 0) {
				builder.setMessage(errorMessage);
			} else {
				builder.setMessage(R.string.permission_error_unknown);
			}
			builder.setPositiveButton(R.string.i_know, clickListener);
			// The dialog is not cancelable in any way, so it closes only through the button, and
			// clickListener is where the caller reacts.
			builder.setCancelable(false);
			builder.create();
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	public static void showNetworkErrorDialog(final Activity activity, final DialogInterface.OnClickListener retryButtonClickListener, final DialogInterface.OnClickListener cancelButtonClickListener) {
		// Only the retry and cancel listeners react to the user, because back and outside touches
		// are both disabled.
		if (activity != null && !activity.isFinishing()) {
			try {
			    activity.runOnUiThread(new Runnable() {
			        public void run() {
					    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(R.string.network_unable_to_connect);
						builder.setMessage(R.string.network_please_check_and_retry);
						builder.setNegativeButton(R.string.cancel, cancelButtonClickListener);
						builder.setPositiveButton(R.string.network_error_alert_retry_button, retryButtonClickListener);
						builder.setCancelable(false);
						builder.create();
						AlertDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.show();
			        }
			    });
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Shows a prompt offering to open the system location settings screen.
	 */
	public static void showLocationDisabled(final Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			try {
			    activity.runOnUiThread(new Runnable() {
			        public void run() {
					    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(R.string.prompt);
						builder.setMessage(R.string.gps_open_service);
						builder.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The settings screen is started from the activity, and the dialog
								// is dismissed immediately without waiting for a result.
								Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								activity.startActivity(intent);
								dialog.dismiss();
							}
						});
						builder.setCancelable(false);
						builder.create();
						AlertDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.show();
			        }
			    });
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Picks one of four reactions. A null response gives a toast. A server error message gives a
	 * toast with that text. Any status other than STATUS_UNKNOWN_ERROR gives the generic toast.
	 * Only STATUS_UNKNOWN_ERROR without a server message opens the retry dialog. For example, a
	 * 500 response carrying an error message shows that message and no dialog.
	 */
	public static void showNetworkError(final Activity activity, HttpResponse response, final DialogInterface.OnClickListener retryButtonClickListener, final DialogInterface.OnClickListener cancelButtonClickListener) {
		if (activity != null && !activity.isFinishing()) {
			if (response == null) {
				showNetworkErrorMessage(activity);
			} else {						
				SimpleResponse simpleResponse = new SimpleResponse(response);
				
				if (simpleResponse.getResponseBean() != null && simpleResponse.getResponseBean().getErrorMessage() != null) {
					ViewUtil.showToastMessage(activity, simpleResponse.getResponseBean().getErrorMessage());
				} else if (response.getStatus() != HttpResponse.STATUS_UNKNOWN_ERROR) {
					ViewUtil.showNetworkErrorMessage(activity);
				} else {
					ViewUtil.showNetworkErrorDialog(activity, retryButtonClickListener, cancelButtonClickListener);
				}
			}
		}
	}
	
	/**
	 * The toast is built inside runOnUiThread, so it may be called from background threads.
	 */
	public static void showToastMessage(final Activity activity, final int resId) {
		if (activity != null && !activity.isFinishing()) {
		    activity.runOnUiThread(new Runnable() {
		        public void run() {
					// The toast starts with no text. The custom common_toast_layout is then added
					// to the toast's own LinearLayout, laid out horizontally.
					Toast toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT);
					LinearLayout layout = (LinearLayout)toast.getView();
					layout.setOrientation(LinearLayout.HORIZONTAL);
					View view = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.common_toast_layout, null);
					TextView textView = (TextView)view.findViewById(R.id.text_tip);
					textView.setText(resId);
					layout.addView(view);
					toast.show();
		        }
		    });
		}
	}
	
	/**
	 * Same construction as the resource-id variant, with literal text.
	 */
	public static void showToastMessage(final Activity activity, final String text) {
		if (activity != null && !activity.isFinishing()) {
		    activity.runOnUiThread(new Runnable() {
		        public void run() {
					Toast toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT);
					LinearLayout layout = (LinearLayout)toast.getView();
					layout.setOrientation(LinearLayout.HORIZONTAL);
					View view = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.common_toast_layout, null);
					TextView textView = (TextView)view.findViewById(R.id.text_tip);
					textView.setText(text);
					layout.addView(view);
					toast.show();
		        }
		    });
		}
	}
	
	/**
	 * Variant that also sets the image_face icon in the custom layout.
	 */
	public static void showToastMessage(final Activity activity, final int resId, final int imgId) {
		if (activity != null && !activity.isFinishing()) {
		    activity.runOnUiThread(new Runnable() {
		        public void run() {
					Toast toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT);
					LinearLayout layout = (LinearLayout)toast.getView();
					layout.setOrientation(LinearLayout.HORIZONTAL);
					View view = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.common_toast_layout, null);
					((ImageView)view.findViewById(R.id.image_face)).setImageResource(imgId);
					((TextView)view.findViewById(R.id.text_tip)).setText(resId);
					layout.addView(view);
					toast.show();
		        }
		    });
		}
	}
	
	/**
	 * Only the first score record in the response is shown. A null or empty list shows nothing.
	 */
	public static void showToastScore(final Activity activity, ResponseBean response) {
		if (activity != null && response != null && !activity.isFinishing()) {
			List<ScoreRecordBean> scores = response.getScores();
			if (scores == null || scores.size() == 0) {
				return;
			}
			final ScoreRecordBean scoreRecord = scores.get(0);
		    activity.runOnUiThread(new Runnable() {
		        public void run() {
					// This toast gets a fully custom view, centered, with long duration, unlike
					// the showToastMessage variants.
					Toast toast = new Toast(activity);
					LinearLayout lay_content = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.score_toast_layout, null);
					TextView text_title = (TextView)lay_content.findViewById(R.id.title);
					text_title.setText(scoreRecord.getRuleName());
					TextView text_desc = (TextView)lay_content.findViewById(R.id.desc);
					text_desc.setText("积分＋" + scoreRecord.getCoin());
					toast.setView(lay_content);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.show();
		        }
		    });
		}
	}
	
	/**
	 * Unlike the other helpers there is no null or finishing check here, so the activity must be
	 * non-null.
	 */
	public static void showSingleChoicePopupMenu(final Activity activity, final String popupTitle, final List<String> items, final String confirmButtonText, final String cancelButtonText, final int selectIndex, final DialogInterface.OnClickListener onConfirmClickedListener) {
	    activity.runOnUiThread(new Runnable() {
	        public void run() {
	            new SingleChoicePopupMenu(activity, popupTitle, items, confirmButtonText, cancelButtonText, selectIndex, onConfirmClickedListener).show();
	        }
	    });
	}
	
	/**
	 * Posts through the application's handler instead of an activity, so any Context works. Any
	 * null title, content or button text simply leaves that part out of the dialog.
	 */
	public static void showAlert(final Context context,
			final String title,
			final String content,
			final String confirmButtonText,
			final String cancelButtonText,
			final DialogInterface.OnClickListener onConfirmClickListener,
			final DialogInterface.OnClickListener onCancelClickListener, 
			final DialogInterface.OnDismissListener onDismissListener, 
			final boolean cancelOnTouchOutSide, 
			final boolean cancelable) {
		if (context != null) {
		    MainApplication.getInstance().getHandler().post(new Runnable() {
		        public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					
					if (title != null) {
			    		builder.setTitle(title);
					}
					
					if (content != null) {
			    		builder.setMessage(content);
					}
					
					if (confirmButtonText != null) {
			    		builder.setPositiveButton(confirmButtonText, onConfirmClickListener);
					}
					
					if (cancelButtonText != null) {
			    		builder.setNegativeButton(cancelButtonText, onCancelClickListener);
					}
					
					AlertDialog dialog = builder.create();
					dialog.setOnDismissListener(onDismissListener);
					dialog.setCanceledOnTouchOutside(cancelOnTouchOutSide);
					dialog.setCancelable(cancelable);
					dialog.show();
		        }
		    });
		}
	}
	
	/**
	 * Overload that passes cancelable as true.
	 */
	public static void showAlert(Context activity,
			String title,
			String content,
			String confirmButtonText,
			String cancelButtonText,
			DialogInterface.OnClickListener onConfirmClickListener,
			DialogInterface.OnClickListener onCancelClickListener, 
			DialogInterface.OnDismissListener onDismissListener, 
			boolean cancelOnTouchOutSide) {
		showAlert(activity, title, content, confirmButtonText, cancelButtonText, onConfirmClickListener, onCancelClickListener, onDismissListener, cancelOnTouchOutSide, true);
	}
	
	/**
	 * Overload with no dismiss listener.
	 */
	public static void showAlert(Context activity,
			String title,
			String content,
			String confirmButtonText,
			String cancelButtonText,
			DialogInterface.OnClickListener onConfirmClickListener,
			DialogInterface.OnClickListener onCancelClickListener, 
			boolean cancelOnTouchOutSide) {
		showAlert(activity, title, content, confirmButtonText, cancelButtonText, onConfirmClickListener, onCancelClickListener, null, cancelOnTouchOutSide);
	}
	
	/**
	 * Untitled two-button alert that a touch outside cannot cancel. The cancel button has no
	 * listener, so it only closes the dialog.
	 */
	public static void showAlert(Context activity, String content, String confirmText, String cancelText, DialogInterface.OnClickListener onConfirmClickedListener) {
		showAlert(activity, null, content, confirmText, cancelText, onConfirmClickedListener, null, false);
	}

	/**
	 * Untitled single-button alert that a touch outside cannot cancel.
	 */
	public static void showAlert(Context activity, String content, String confirmText, DialogInterface.OnClickListener onConfirmClickedListener) {
		showAlert(activity, null, content, confirmText, null, onConfirmClickedListener, null, false);
	}
	
	/**
	 * Runs directly on the calling thread and returns the menu so the caller can dismiss it or
	 * change it later.
	 */
	public static PopupMenu showPopupMenu(Activity activity, 
			View anchorView,
			int resId,
			PopupMenu.OnMenuItemClickListener menuClickListener, 
			PopupMenu.OnDismissListener onDismissListener) {
		PopupMenu popupMenu = new PopupMenu(activity, anchorView);
		popupMenu.inflate(resId);
		popupMenu.setOnMenuItemClickListener(menuClickListener);
		popupMenu.setOnDismissListener(onDismissListener);
		
		popupMenu.show();
		return popupMenu;
	}
	
	/**
	 * Overload without the warning title color.
	 */
	public static void showPopupMenu(final Activity activity, final String title, final List<String> itemTitles, final DialogInterface.OnClickListener onItemClickListener) {
		showPopupMenu(activity, false, title, itemTitles, onItemClickListener);
	}
	
	public static void showPopupMenu(final Activity activity, final boolean warning, final String title, final List<String> itemTitles, final DialogInterface.OnClickListener onItemClickListener) {
		// Returns before any check of the activity when there are no items, so an empty list never
		// opens an empty dialog.
		if (itemTitles == null || itemTitles.size() == 0) {
			return;
		}
		
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
		        public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					// The listener receives the tapped item's index as `which`, in the same order
					// as itemTitles.
					builder.setItems(itemTitles.toArray(new String[0]), onItemClickListener);
					// A custom title view is used only for a non-empty title. A warning call
					// colours it with warning_red.
					if (title != null && title.length() > 0) {
						View titleView = LayoutInflater.from(activity).inflate(R.layout.common_custom_alert_dialog_title, null);
						TextView titleTextView = (TextView)titleView.findViewById(R.id.alertTitle);
						titleTextView.setText(title);
						if (warning) {
							titleTextView.setTextColor(activity.getResources().getColor(R.color.warning_red));
						}
			    		builder.setCustomTitle(titleView);
					}
					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
		        }
		    });
		}
	}
	
	/**
	 * Overload without a title.
	 */
	public static void showPopupMenu(final Activity acticity, final List<String> itemTitles, final DialogInterface.OnClickListener onItemClickListener) {
		showPopupMenu(acticity, null, itemTitles, onItemClickListener);
	}
	
	public static void prepareBadge(View badgeContainerView, int badge) {
		// Counts of 0 or less hide the whole container. Counts from 1 to 9 show the digit. Counts
		// of 10 or more show only the badge_number_more view. For example, 12 shows the "more"
		// view and no number.
		if (badge <= 0) {
			badgeContainerView.setVisibility(View.GONE);
		} else {
			badgeContainerView.setVisibility(View.VISIBLE);
			TextView badgeNumber = (TextView)badgeContainerView.findViewById(R.id.badge_number);
			View badgeMore = badgeContainerView.findViewById(R.id.badge_number_more);
			
			if (badge >= 10) {
				badgeNumber.setVisibility(View.GONE);
				badgeMore.setVisibility(View.VISIBLE);
			} else {
				badgeNumber.setVisibility(View.VISIBLE);
				badgeNumber.setText(String.valueOf(badge));
				badgeMore.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Refreshes the slide pane and the left action bar badge together from the current
	 * BadgeMananger counts. fragmentClass decides which count the action bar badge leaves out.
	 */
	public static void updateHomeBadge(final Activity activity, final Class<?> fragmentClass) {
		if (activity != null && fragmentClass != null && !activity.isFinishing()) {
			View view = activity.findViewById(android.R.id.content);
			updateHomeSlidePaneItemBadge(view);
			updateHomeNavbarLeftBadge(view, fragmentClass);
		}
	}
	
	private static void updateHomeSlidePaneItemBadge(View view) {
		try {
			// Nothing happens when the layout has no slide_menus view, for example on screens
			// without the side pane.
			View slideMenus = view.findViewById(R.id.slide_menus);
			if (slideMenus != null) {
				// Each lookup goes through the menu item to its inner badge. If a menu item is
				// missing, an exception is thrown and caught, so the remaining items are not
				// updated.
				View carpoolBadge = slideMenus.findViewById(R.id.carpool).findViewById(R.id.badge);
				if (carpoolBadge != null) {
					carpoolBadge.setVisibility(BadgeMananger.getInstance().getCarpoolBadgeCount() > 0 ? View.VISIBLE : View.GONE);
				}
				
				View usersBadge = slideMenus.findViewById(R.id.users).findViewById(R.id.badge);
				if (usersBadge != null) {
					usersBadge.setVisibility(BadgeMananger.getInstance().getZoneUserBadgeCount() > 0 ? View.VISIBLE : View.GONE);
				}
				
				View chatListBadge = slideMenus.findViewById(R.id.chat).findViewById(R.id.badge);
				if (chatListBadge != null) {
					chatListBadge.setVisibility(BadgeMananger.getInstance().getChatBadgeCount() > 0 ? View.VISIBLE : View.GONE);
				}
				
				View myProfileBadge = slideMenus.findViewById(R.id.profile).findViewById(R.id.badge);
				if (myProfileBadge != null) {
					// The profile item shows one dot for the combined total of the "my" count and
					// the comment count.
					myProfileBadge.setVisibility(BadgeMananger.getInstance().getMyBadgeCount() + BadgeMananger.getInstance().getCommentBadgeCount() > 0 ? View.VISIBLE : View.GONE);
				}
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * The left badge stays visible only while the sidebar total still has counts beyond the
	 * section on screen. For example, a sidebar count of 5 on the chat list with a chat count of 5
	 * gives 0 and hides the badge, while a chat count of 3 gives 2 and shows it.
	 */
	private static void updateHomeNavbarLeftBadge(View view, Class<?> fragment) {
		int mainCount = BadgeMananger.getInstance().getSidebarBadgeCount();
		// A branch matches when the given class is the named fragment class or one of its
		// supertypes.
		if (fragment.isAssignableFrom(CarpoolEntryFragment.class)) {
			setCustomActionBarBadgeVisible(view, mainCount - BadgeMananger.getInstance().getCarpoolBadgeCount() > 0 ? true : false);
		} else if (fragment.isAssignableFrom(UserListFragment.class)) {
			setCustomActionBarBadgeVisible(view, mainCount - BadgeMananger.getInstance().getZoneUserBadgeCount() > 0 ? true : false);
		} else if (fragment.isAssignableFrom(ChatListFragment.class)) {
			setCustomActionBarBadgeVisible(view, mainCount - BadgeMananger.getInstance().getChatBadgeCount() > 0 ? true : false);
		} else if (fragment.isAssignableFrom(SettingMainFragment.class)) {
			setCustomActionBarBadgeVisible(view, mainCount - BadgeMananger.getInstance().getMyBadgeCount() - BadgeMananger.getInstance().getCommentBadgeCount() > 0 ? true : false);
		} else {
			// For any other fragment the badge shows whenever the sidebar total is positive. Here
			// the lookup starts from the home-as-up view instead of the content root.
			setCustomActionBarBadgeVisible(view.findViewById(R.id.common_custom_action_bar_home_as_up), mainCount > 0 ? true : false);
		}
	}
	
	public static void setCustomActionBarHomeAsUpIndicatorOffset(View customActionbarHomeMenu, float percent) {
		View view = customActionbarHomeMenu == null ? null : customActionbarHomeMenu.findViewById(R.id.common_custom_action_bar_home_as_up);
		if (view != null) {
			// Shifts the indicator left in proportion to percent. For example, at density 3.0,
			// dipToPx returns -14, so a percent of 0.5 moves it by -7px.
			view.setTranslationX(ViewUtil.dipToPx(customActionbarHomeMenu.getContext(), -5.0f) * percent);
		} 
	}
	
	public static void setCustomActionBarHomeAsUpIndicatorResource(View customActionbarHomeMenu, int resId) {
		ImageView view = customActionbarHomeMenu == null ? null : (ImageView)customActionbarHomeMenu.findViewById(R.id.actionbar_icon_home_as_up_indicator);
		if (view != null) {
			view.setImageResource(resId);
		} 
	}
	
	public static void setCustomActionBarBadgeVisible(View customActionbarHomeMenu, boolean visible) {
		View badge = customActionbarHomeMenu == null ? null : customActionbarHomeMenu.findViewById(R.id.actionbar_left_badge);
		if (badge != null) {
			// Hidden badges use INVISIBLE rather than GONE, so the action bar layout keeps its
			// space.
			badge.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public static void showPickDateDialog(Context context, 
			OnDateSetListener callBack, 
			int year, 
			int monthOfYear, 
			int dayOfMonth) {
		// DatePickerDialog takes a zero-based month, so January is 0.
		DatePickerDialog dialog = new DatePickerDialog(context, callBack, year, monthOfYear, dayOfMonth);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * A touch outside cannot dismiss the dialog, and the callback receives the chosen time.
	 */
	public static void showPickTimeDialog(Context context, 
			OnTimeSetListener callBack, 
			int hourOfDay, 
			int minute, 
			boolean is24HourView) {
		TimePickerDialog dialog = new TimePickerDialog(context, callBack, hourOfDay, minute, is24HourView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public static void showPickTimeDialog(Context context, 
			final OnTimeSetListener callBack, 
			final OnClickListener cancelListener, 
			int hourOfDay, 
			int minute, 
			boolean is24HourView) {
		// Holds the cleared flag, which the anonymous listeners share. A null value means the
		// clear button has not been pressed.
		final ValueBean<Boolean> isCanceled = new ValueBean<Boolean>();
		final TimePickerDialog dialog = new TimePickerDialog(context, 
				new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Once the clear button has been pressed, any later onTimeSet is dropped,
						// so the caller's callBack never reports a time after a clear.
						if (isCanceled.getValue() == null || !isCanceled.getValue()) {
							if (callBack != null) {
								callBack.onTimeSet(view, hourOfDay, minute);
							}
						}
					}
				},
				hourOfDay, 
				minute, 
				is24HourView);
		dialog.setCanceledOnTouchOutside(false);
		// The negative button is replaced with a "clear" action instead of the default cancel.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "清除", new OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// The flag is set before the time is reset and before cancelListener runs. Any
				// time-set delivered afterwards is then already blocked.
				isCanceled.setValue(true);
				dialog.updateTime(0, 0);
				
				if (cancelListener != null) {
					cancelListener.onClick(d, which);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * The menu_text layout must have a TextView as its root, because the action view is cast to
	 * TextView. Clicks are handled on that view, not through the menu's item-selected callback.
	 */
	public static TextView addActionbarTextMenu(Menu menu, String text, View.OnClickListener onClickListener) {
		MenuItem item = menu.add(text).setActionView(R.layout.menu_text);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		TextView textView = (TextView)item.getActionView();
    	textView.setText(text);
    	textView.setOnClickListener(onClickListener);
    	return textView;
	}

	/**
	 * Same pattern as addActionbarTextMenu. The item has an empty title, and the menu_image
	 * layout's root must be an ImageView.
	 */
	public static ImageView addActionbarImageMenu(Menu menu, int imageRes, View.OnClickListener onClickListener) {
		MenuItem item = menu.add("").setActionView(R.layout.menu_image);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		ImageView imageView = (ImageView)item.getActionView();
		imageView.setImageResource(imageRes);
		imageView.setOnClickListener(onClickListener);
    	return imageView;
	}
	
	public static void showListViewItemDeleteAnimation(final View item, final Runnable finishCallback) {
		// The work is posted to the view so that getHeight returns the laid-out height rather than
		// 0 before layout.
		item.post(new Runnable() {
			@Override
			public void run() {
				final int srcHeight = item.getHeight();
				Animation scaleAnimation = new Animation() {
					// 自定义动画，逐渐减小View的实际高度
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						// The layout height shrinks linearly with the interpolated time. For
						// example, with srcHeight 120 and interpolatedTime 0.25 it becomes 90, and
						// at 1.0 it reaches 0. The height is not restored afterwards.
						item.getLayoutParams().height = (int)(srcHeight * (1.0f - interpolatedTime));
						item.requestLayout();
					}
					// Returning true tells the animation framework that the view's bounds change
					// during the animation.
					public boolean willChangeBounds() {
						return true;
					}
				};

				scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// finishCallback runs only after the animation ends.
						if (finishCallback != null) {
							finishCallback.run();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
				});
				scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				scaleAnimation.setDuration(300);
				item.startAnimation(scaleAnimation);
			}
		});
	}
	
	/**
	 * With showDriverStatus the icon follows the driver status; otherwise the zone status decides.
	 * In both modes the ban status is checked first, so a ban value of "1" or "2" shows the frozen
	 * icon whatever the verification status.
	 */
	public static void prepareUserVerifiedImageView(ImageView verifiedImageView, UserInfoBean userInfoBean, boolean showDriverStatus) {
		if (showDriverStatus) {
		    // 显示驾驶员状态标识
			if (userInfoBean != null) {
				verifiedImageView.setVisibility(View.VISIBLE);
				if ("1".equals(userInfoBean.getBanStatus())) {
					verifiedImageView.setImageResource(R.drawable.carpool_user_freezen);
				} else if ("2".equals(userInfoBean.getBanStatus())) {
					verifiedImageView.setImageResource(R.drawable.carpool_user_freezen);
				} else if ("VERIFIED".equals(userInfoBean.getDriverStatus())) {
					verifiedImageView.setImageResource(R.drawable.carpool_user_verified);
				} else if ("WAIT_VERIFY".equals(userInfoBean.getDriverStatus())) {
					verifiedImageView.setImageResource(R.drawable.carpool_user_in_verify);
				} else if ("IN_VERIFY".equals(userInfoBean.getDriverStatus())) {
					verifiedImageView.setImageResource(R.drawable.carpool_user_in_verify);
				} else {
					verifiedImageView.setImageResource(R.drawable.carpool_user_unverified);
				}
			} else {
				// A null user hides the icon with INVISIBLE, so neighbouring views do not move.
				verifiedImageView.setVisibility(View.INVISIBLE);
			}
			
		} else {
			// 显示普通用户状态标识
			ViewUtil.prepareUserVerifiedImageView(verifiedImageView, userInfoBean);
		}
	}
	
	public static void prepareUserVerifiedImageView(ImageView verifiedImageView, UserInfoBean userInfoBean) {
		if (userInfoBean != null) {
			verifiedImageView.setVisibility(View.VISIBLE);
			if ("1".equals(userInfoBean.getBanStatus())) {
				verifiedImageView.setImageResource(R.drawable.carpool_user_freezen);
			} else if ("2".equals(userInfoBean.getBanStatus())) {
				verifiedImageView.setImageResource(R.drawable.carpool_user_freezen);
			} else if ("VERIFIED".equals(userInfoBean.getZoneStatus())) {
				verifiedImageView.setImageResource(R.drawable.carpool_user_verified);
			} else if ("WAIT_VERIFY".equals(userInfoBean.getZoneStatus())) {
				verifiedImageView.setImageResource(R.drawable.carpool_user_wait_verify);
			} else if ("IN_VERIFY".equals(userInfoBean.getZoneStatus())) {
				verifiedImageView.setImageResource(R.drawable.carpool_user_in_verify);
			} else {
				verifiedImageView.setImageResource(R.drawable.carpool_user_unverified);
			}
		} else {
			verifiedImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	public static void showRatePopup(Context context, final AbstractManager.ICommonCallback2<Dialog, String> callback) {
		final Dialog rateDialog = new Dialog(context, R.style.LoadingDialog);
		rateDialog.setContentView(R.layout.rate_popup);
		// Back can cancel the dialog but a touch outside cannot.
		rateDialog.setCancelable(true);
		rateDialog.setCanceledOnTouchOutside(false);
		
		// The close button dismisses without calling the callback.
		rateDialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rateDialog.dismiss();
			}
		});
		
		((RadioGroup)rateDialog.findViewById(R.id.rateRadioGroup)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Each rating disables close, fades in rateSuccess over 350 ms and calls the
				// callback 700 ms later with the dialog and a rating code. The dialog is not
				// dismissed here; the callback receives it so it can close it.
				if (checkedId == R.id.rate_good) {
					rateDialog.findViewById(R.id.closeButton).setEnabled(false);
					View rateSuccessView = rateDialog.findViewById(R.id.rateSuccess);
					rateSuccessView.setVisibility(View.VISIBLE);
					ObjectAnimator.ofFloat(rateSuccessView, "alpha", 0.0f, 1.0f).setDuration(350).start();
					rateSuccessView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.callback(rateDialog, "VERY_GOOD");
							}
						}
					}, 700);
					
				} else if (checkedId == R.id.rate_not_bad) {
					rateDialog.findViewById(R.id.closeButton).setEnabled(false);
					View rateSuccessView = rateDialog.findViewById(R.id.rateSuccess);
					rateSuccessView.setVisibility(View.VISIBLE);
					ObjectAnimator.ofFloat(rateSuccessView, "alpha", 0.0f, 1.0f).setDuration(350).start();
					rateSuccessView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.callback(rateDialog, "NOT_BAD");
							}
						}
					}, 700);
					
				} else if (checkedId == R.id.rate_bad) {
					rateDialog.findViewById(R.id.closeButton).setEnabled(false);
					View rateSuccessView = rateDialog.findViewById(R.id.rateSuccess);
					rateSuccessView.setVisibility(View.VISIBLE);
					ObjectAnimator.ofFloat(rateSuccessView, "alpha", 0.0f, 1.0f).setDuration(350).start();
					rateSuccessView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.callback(rateDialog, "UNSATISFY");
							}
						}
					}, 700);
				}
			}
		});
		
		// The dialog is shown right away, and the callback fires only once a rating is checked.
		rateDialog.show();
	}
}
