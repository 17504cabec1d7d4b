/*
 * Builds an input bar that switches among three modes: typed text with the system soft keyboard, a
 * face picker panel (KeyboardFaceView), and a hold-to-record voice button. Button clicks call one
 * of the updateInputBoxUiWhen… methods to set which controls are visible, then a show or hide
 * method to switch the keyboard. Text changes swap the more button for the send button. A
 * VoiceRecorder exists only while the view is attached to a window and drives the record button's
 * touch handling. Sending reads the trimmed text and face data, clears the box, then notifies the
 * send listener; every outward event goes through an optional listener that may be null.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.VoiceRecorder;
import com.zenvetix.tonglou.business.FaceManager;
import com.zenvetix.tonglou.data.Face;
import com.zenvetix.tonglou.data.FaceHtmlInfo;

/**
 * 键盘输入框（文字、表情、语音录制）
 */
public class KeyboardInputBoxView extends LinearLayout implements KeyboardFaceView.IKeyboardFaceEventListener,
		VoiceRecorder.IRecorderMaxAmplitudeListener {

	// 是否点击表情按钮显示表情键盘
	private boolean isFaceKeyboardShowing;
	// 是否正在延时结束上一次录制，为true时忽略录制按钮的触摸事件
	private boolean isFinishRecording;

	/**
	 * Child views are looked up once in initUI from the inflated layout and stay null when the
	 * view runs in the layout editor, because initUI returns early there.
	 */
	private EditText editText;
	private View editTextContainer;
	private View keyboardButtonFront;
	private View keyboardButtonBehind;
	private TextView recordButton;
	private View face_button;
	private View voice_button;
	private View sendButton;
	private View moreButton;
	private KeyboardFaceView keyboardFaceView;

	/**
	 * Created in onAttachedToWindow and released and set to null in onDetachedFromWindow, so it is
	 * null before attach and after detach.
	 */
	private VoiceRecorder voiceRecorder;
	/**
	 * Each listener is optional and null-checked before every call; setting a new one replaces the
	 * previous one.
	 */
	private IKeyboardViewOnSendButtonClickedListener onSendButtonClickedListener;
	private IKeyboardViewOnMoreButtonClickedListener onMoreButtonClickedListener;
	private IKeyboardViewOnRecordVoiceListener onRecordVoiceListener;
	private IKeyboardViewOnEditTextTouchListener onEditTextTouchListener;
	private IKeyboardViewOnFaceButtonClickedListener onFaceButtonClickedListener;

	/**
	 * 发送消息点击事件监听
	 */
	public interface IKeyboardViewOnSendButtonClickedListener {
		/**
		 * 
		 * @param view
		 *            视图
		 * @param text
		 *            内容
		 * @param faceInfo
		 *            表情数据
		 */
		void onKeyboardInputBoxViewSendButtonClicked(KeyboardInputBoxView view, String text, FaceHtmlInfo faceInfo);
	}

	/**
	 * 更多点击事件
	 */
	public interface IKeyboardViewOnMoreButtonClickedListener {
		void onKeyboardInputBoxViewMoreButtonClicked(KeyboardInputBoxView view);
	}

	/**
	 * 声音录制效果监听
	 */
	public interface IKeyboardViewOnRecordVoiceListener {
		/**
		 * 录制器最大音量数改变
		 * 
		 * @param recorder
		 *            录制器
		 * @param maxAmplitude
		 *            最大音量数
		 */
		void onKeyboardInputBoxRecorderMaxAmplitudeChange(VoiceRecorder recorder, int maxAmplitude);

		/**
		 * 开启录制事件
		 * 
		 * @param view
		 *            视图
		 */
		void onKeyboardInputBoxViewStartRecord(KeyboardInputBoxView view);

		/**
		 * 录制手势改变
		 * 
		 * @param view
		 *            视图
		 * @param isCanceled
		 *            松开时是否取消录制
		 */
		void onKeyboardInputBoxViewRecordGestureChanged(KeyboardInputBoxView view, boolean isCanceled);

		/**
		 * 停止录制事件
		 * 
		 * @param view
		 *            视图
		 * @param isCanceled
		 *            是否取消录制
		 * @param recordCachePath
		 *            录制缓存路径
		 * @param lastDuration
		 *            录制声音时长ms
		 */
		void onKeyboardInputBoxViewStopRecord(KeyboardInputBoxView view, boolean isCanceled, String recordCachePath,
				long lastDuration);
	}

	/**
	 * edittext点击事件监听
	 */
	public interface IKeyboardViewOnEditTextTouchListener {
		void onEditTextTouchUp();
	}

	/**
	 * 表情点击事件监听
	 */
	public interface IKeyboardViewOnFaceButtonClickedListener {
		void onFaceButtonClicked();
	}

	public KeyboardInputBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public KeyboardInputBoxView(Context context) {
		super(context);
		initUI();
	}

	/**
	 * 设置发送消息点击事件监听
	 * 
	 * @param onSendButtonClickedListener
	 */
	public void setOnSendButtonClickedListener(IKeyboardViewOnSendButtonClickedListener onSendButtonClickedListener) {
		this.onSendButtonClickedListener = onSendButtonClickedListener;
	}

	/**
	 * 设置更多点击事件监听
	 * 
	 * @param onMoreButtonClickedListener
	 */
	public void setOnMoreButtonClickedListener(IKeyboardViewOnMoreButtonClickedListener onMoreButtonClickedListener) {
		this.onMoreButtonClickedListener = onMoreButtonClickedListener;
	}

	/**
	 * 设置语音录制监听
	 * 
	 * @param onRecordVoiceListener
	 */
	public void setOnRecordVoiceListener(IKeyboardViewOnRecordVoiceListener onRecordVoiceListener) {
		this.onRecordVoiceListener = onRecordVoiceListener;
	}

	/**
	 * 设置EditText点击事件监听
	 * 
	 * @param onEditTextTouchListener
	 */
	public void setOnEditTextTouchListener(IKeyboardViewOnEditTextTouchListener onEditTextTouchListener) {
		this.onEditTextTouchListener = onEditTextTouchListener;
	}

	/**
	 * 设置表情按钮点击事件监听
	 * 
	 * @param onFaceButtonClickedListener
	 */
	public void setOnFaceButtonClickedListener(IKeyboardViewOnFaceButtonClickedListener onFaceButtonClickedListener) {
		this.onFaceButtonClickedListener = onFaceButtonClickedListener;
	}

	/**
	 * 获取编辑框
	 * 
	 * @return
	 */
	public EditText getEditText() {
		return editText;
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		// In the layout editor preview nothing is inflated or wired, so the preview shows an empty
		// LinearLayout.
		if (isInEditMode()) {
			return;
		}

		// Inflating with attachToRoot true adds the layout's children to this view and returns
		// this view, so the lookups below search this view's own children.
		View self = LayoutInflater.from(getContext()).inflate(R.layout.keyboard_input_box, this, true);

		editText = (EditText) self.findViewById(R.id.edit_text);
		face_button = self.findViewById(R.id.face_button);
		voice_button = self.findViewById(R.id.voice_button);
		editTextContainer = self.findViewById(R.id.edit_text_container);
		keyboardButtonFront = self.findViewById(R.id.keyboard_button_front);
		keyboardButtonBehind = self.findViewById(R.id.keyboard_button_behind);
		sendButton = self.findViewById(R.id.send_button);
		moreButton = self.findViewById(R.id.more_button);
		keyboardFaceView = (KeyboardFaceView) self.findViewById(R.id.keyboard_face);
		recordButton = (TextView) self.findViewById(R.id.record_button);

		// The face panel reports face taps to onKeyboardFaceClicked and its send key to
		// onKeyboardSendClicked on this view.
		keyboardFaceView.setOnKeyboardEventListener(this); // 设置点击键盘监听

		// 监听编辑框内容改变
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateInputBoxSendButtonUiWhenTextChange(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false leaves all key events to the EditText's default handling.
				return false;
			}
		});

		// 当edittext点击时触发事件
		editText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger lift the face panel closes and the bar returns to text mode, because
				// tapping the text field means the user wants the system keyboard.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideCustomKeyboardView(); // 隐藏自定义键盘
					updateInputBoxUiWhenSystemKeyboardShow(); // 更新输入框中显示为系统键盘按钮
				}

				if (onEditTextTouchListener != null && event.getAction() == MotionEvent.ACTION_UP) {
					onEditTextTouchListener.onEditTextTouchUp();
				}

				// Returning false lets the EditText still handle the touch itself, so focus and
				// cursor placement keep working.
				return false;
			}
		});

		// 更多按钮
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMoreButtonClickedListener != null) {
					onMoreButtonClickedListener.onKeyboardInputBoxViewMoreButtonClicked(KeyboardInputBoxView.this);
				}
			}
		});

		// 点击表情按钮显示面部表情键盘
		face_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateInputBoxUiWhenFaceKeyboadShow(); // 更新输入框中显示为表情键盘按钮
				showFaceKeyboardView();

				if (onFaceButtonClickedListener != null) {
					onFaceButtonClickedListener.onFaceButtonClicked();
				}
			}
		});

		// 点击声音按钮显示声音录制按钮
		voice_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideAllKeyboardView(); // 隐藏所有键盘
				updateInputBoxUiWhenVoiceButtonShow(); // 更新输入框中显示为声音按钮
			}
		});

		// 点击系统键盘按钮
		keyboardButtonFront.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSystemKeyboardView();
				updateInputBoxUiWhenSystemKeyboardShow();
			}
		});

		// 点击系统键盘按钮
		keyboardButtonBehind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSystemKeyboardView();
				updateInputBoxUiWhenSystemKeyboardShow();
			}
		});

		// 点击消息发送时进行发送处理
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyboardSendClicked();
			}
		});

		recordButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isFinishRecording) { // 当未完成结束处理上一个动作时不需处理
					Boolean isCanceled = false;
					// The threshold scales with the button's height: for a 40 px tall button, y
					// below -100 (more than 100 px above the button's top) marks the gesture as
					// canceled.
					if (event.getY() < -v.getHeight() * 2.5) { // 手指上移超出范围则取消录制
						isCanceled = true;
					}
					// Forcing cancel here means a release after a failed start is reported as
					// canceled rather than as a finished recording.
					if (voiceRecorder.getCachePath() == null) { // 录音未能开启，松开即取消，不发送
						isCanceled = true;
					}

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: { // 手指按下开启录制
						recordButton.setText(R.string.loosen_to_finish);
						recordButton.setPressed(true); // 设置按下状态

						// Recording starts on press, before any listener is told, so the listener
						// can already show recording feedback.
						voiceRecorder.startRecord(getContext());
						if (onRecordVoiceListener != null) {
							onRecordVoiceListener.onKeyboardInputBoxViewStartRecord(KeyboardInputBoxView.this);
						}
						break;
					}
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_CANCEL: {
						// A short press stops at once, while a longer one keeps recording another
						// 500 ms before stopping. For example, a release at 300 ms stops
						// immediately and reports 300; a release at 2000 ms posts the stop, and
						// the reported length is whatever the recorder measures when it stops.
						long duration = voiceRecorder.preCalculateLastRecordDuration();
						if (duration < 500) { // 录制时长小于500ms则直接停止
							recordButton.setText(R.string.press_and_speak);
							recordButton.setPressed(false); // 取消按下状态
							voiceRecorder.stop();

							// Resetting here keeps the button responsive, because the short path
							// never sets the flag.
							isFinishRecording = false;
							if (onRecordVoiceListener != null) {
								onRecordVoiceListener.onKeyboardInputBoxViewStopRecord(KeyboardInputBoxView.this,
										isCanceled, voiceRecorder.getCachePath(), duration);
							}
						} else {
							// 延时500ms停止录制
							isFinishRecording = true;

							// The anonymous Runnable can only capture a final variable, so the
							// cancel decision made at release time is copied here.
							final Boolean isCanceledTemp = isCanceled;
							Runnable run = new Runnable() {
								@Override
								public void run() {
									recordButton.setText(R.string.press_and_speak);
									recordButton.setPressed(false); // 取消按下状态
									isFinishRecording = false;
									// The view may have been detached during the 500 ms delay,
									// which releases the recorder and sets it to null. The button
									// text and flag are reset before this check so the UI recovers
									// either way.
									if (voiceRecorder == null) { // 录制器已释放
										return;
									}
									voiceRecorder.stop();
									if (onRecordVoiceListener != null) {
										onRecordVoiceListener.onKeyboardInputBoxViewStopRecord(
												KeyboardInputBoxView.this, isCanceledTemp, voiceRecorder.getCachePath(),
												voiceRecorder.getLastRecordDuration());
									}
								}
							};
							postDelayed(run, 500);
						}
						break;
					}
					case MotionEvent.ACTION_MOVE: { // 手指如果上移动则提示取消
						// The hint text follows the finger on each move, and the listener receives
						// the same cancel decision that a release at this point would report.
						if (isCanceled) {
							recordButton.setText(R.string.loosen_to_cancel);
						} else {
							recordButton.setText(R.string.loosen_to_finish);
						}

						if (onRecordVoiceListener != null) {
							onRecordVoiceListener.onKeyboardInputBoxViewRecordGestureChanged(KeyboardInputBoxView.this,
									isCanceled);
						}
						break;
					}
					}
				}
				// Returning true after ACTION_DOWN makes the button receive the rest of the
				// gesture (move, up and cancel).
				return true;
			}
		});
	}

	/**
	 * 当输入文字内容改变时更新显示控件状态
	 * 
	 * @param s
	 */
	private void updateInputBoxSendButtonUiWhenTextChange(CharSequence s) {
		// Whitespace-only input counts as empty: "  " trims to length 0, so the more button stays
		// visible and send stays hidden.
		boolean enableSendButton = s.toString().trim().length() > 0;
		if (enableSendButton) {
			moreButton.setVisibility(GONE);
			sendButton.setVisibility(VISIBLE);
		} else {
			moreButton.setVisibility(VISIBLE);
			sendButton.setVisibility(GONE);
		}
	}

	/**
	 * 重置View显示
	 */
	private void resetInputBoxUi() {
		// Restores text mode's field and face button without changing the more, send, voice or
		// front keyboard buttons.
		editTextContainer.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.GONE);
		face_button.setVisibility(View.VISIBLE);
		keyboardButtonBehind.setVisibility(View.GONE);
	}

	/**
	 * 当表情键盘显示时更新View显示
	 */
	private void updateInputBoxUiWhenFaceKeyboadShow() {
		editTextContainer.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.GONE);
		// More is forced visible even if text exists, because this method does not recompute the
		// send/more swap from the current text.
		moreButton.setVisibility(View.VISIBLE);
		face_button.setVisibility(View.GONE);
		keyboardButtonBehind.setVisibility(View.VISIBLE);
	}

	/**
	 * 当系统键盘显示时更新View显示
	 */
	private void updateInputBoxUiWhenSystemKeyboardShow() {
		editTextContainer.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.GONE);
		// Reapplies the send/more choice from the current text, since voice mode had hidden send.
		updateInputBoxSendButtonUiWhenTextChange(editText.getText());
		face_button.setVisibility(View.VISIBLE);
		keyboardButtonBehind.setVisibility(View.GONE);
		keyboardButtonFront.setVisibility(View.GONE);
		voice_button.setVisibility(View.VISIBLE);
	}

	/**
	 * 当声音键盘按钮显示时更新View显示
	 */
	private void updateInputBoxUiWhenVoiceButtonShow() {
		// Hides the text field and shows the record button; more is shown and send hidden
		// regardless of the current text.
		editTextContainer.setVisibility(View.GONE);
		recordButton.setVisibility(View.VISIBLE);
		moreButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		keyboardButtonFront.setVisibility(View.VISIBLE);
		voice_button.setVisibility(View.GONE);
	}

	/**
	 * 表情键盘是否显示
	 * 
	 * @return
	 */
	public boolean isFaceKeyboardShowing() {
		// True while a face panel show is pending, because the flag is set before the delayed
		// show, or once the panel itself is visible.
		return isFaceKeyboardShowing
				|| (keyboardFaceView != null && keyboardFaceView.getVisibility() == View.VISIBLE) ? true : false;
	}

	/**
	 * 自定义键盘是否显示
	 * 
	 * @return
	 */
	public boolean isCustomKeyboardViewShowing() {
		return isFaceKeyboardShowing();
	}

	/**
	 * 显示表情键盘
	 */
	private void showFaceKeyboardView() {
		// Set first, so isFaceKeyboardShowing() already reports true during the delay before the
		// panel appears.
		isFaceKeyboardShowing = true; // 设置状态

		hideSystemKeyboardView(); // 先关闭掉系统键盘
		// 如果系统键盘正在显示则需要延时显示，否则直接显示键盘
		long delayMills = 0;
		// A 200 ms wait is used only when the edit text is the input method target, to let the
		// soft keyboard collapse before the panel takes its place; otherwise the panel is shown on
		// the next message loop pass.
		if (editText.isInputMethodTarget()) { // 编辑框为输入法目标时视为键盘正在显示
			delayMills = 200;
		}
		postDelayed(new Runnable() { // 延时执行等待键盘收起

			@Override
			public void run() {
				// This clears the flag again, so from here on isFaceKeyboardShowing() relies on
				// the panel's visibility instead.
				hideCustomKeyboardView(); // 显示前隐藏一下
				if (keyboardFaceView != null) {
					keyboardFaceView.setVisibility(View.VISIBLE);
				}
			}
		}, delayMills);
	}

	/**
	 * 显示系统键盘
	 */
	private void showSystemKeyboardView() {
		// The face panel is hidden first so it and the soft keyboard are not on screen together.
		hideCustomKeyboardView();
		try {
			InputMethodManager imm = (InputMethodManager) (getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE));
			imm.showSoftInput(editText, 0);
			imm.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);
			editText.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏自定义键盘
	 */
	private void hideCustomKeyboardView() {
		if (keyboardFaceView != null) {
			// The flag is cleared only when the panel exists, matching the null check in the
			// visibility test.
			isFaceKeyboardShowing = false;
			keyboardFaceView.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏系统键盘
	 */
	private void hideSystemKeyboardView() {
		try {
			InputMethodManager imm = (InputMethodManager) (getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE));
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏所有键盘
	 */
	public void hideAllKeyboardView() {
		// Called by the voice button before switching to record mode, and available to callers
		// that need both keyboards closed.
		hideCustomKeyboardView(); // 隐藏自定义键盘
		hideSystemKeyboardView(); // 隐藏输入法
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A recorder is created on every attach, so the record button works only while the view is
		// in a window.
		initKeyboard();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseKeyboard();
	}

	/**
	 * 初始键盘状态
	 */
	private void initKeyboard() {
		if (isInEditMode()) {
			return;
		}

		// Any recorder from an earlier attach is released first, so a repeated attach never leaves
		// two recorders alive.
		releaseKeyboard();

		voiceRecorder = new VoiceRecorder();
		voiceRecorder.setAmplitudeListener(this);
	}

	/**
	 * 释放键盘资源
	 */
	private void releaseKeyboard() {
		// 释放声音组件资源
		if (voiceRecorder != null) {
			// Set to null after release so the delayed stop in the record touch handler can see
			// the recorder is gone.
			voiceRecorder.release();
			voiceRecorder = null;
		}
	}

	@Override
	public void onKeyboardFaceClicked(Face face) {
		// FaceManager receives this view's edit text and the chosen face.
		FaceManager.fixEditTextViewInputFace(getEditText(), face);
	}

	@Override
	public void onKeyboardSendClicked() {
		// Both the text and the face info are read before the clear below, which empties the same
		// editable they come from.
		String text = editText.getText().toString().trim();
		FaceHtmlInfo faceInfo = FaceManager.getEditTextContentFaceInfo(editText);
		// Clearing fires the text watcher, so the bar switches back from send to more before the
		// listener runs.
		editText.getEditableText().clear(); // 清除编辑内容

		// This method handles both the send button and the face panel's send key, so both paths
		// deliver the same text and face data.
		if (onSendButtonClickedListener != null) {
			onSendButtonClickedListener
					.onKeyboardInputBoxViewSendButtonClicked(KeyboardInputBoxView.this, text, faceInfo);
		}
	}

	/**
	 * 录制最大音量数变化
	 */
	@Override
	public void onRecorderMaxAmplitudeChange(VoiceRecorder recorder, int maxAmplitude) {
		// Amplitude updates from the recorder are passed to the record listener, or dropped when
		// none is set.
		if (onRecordVoiceListener != null) {
			onRecordVoiceListener.onKeyboardInputBoxRecorderMaxAmplitudeChange(recorder, maxAmplitude);
		}
	}

}
