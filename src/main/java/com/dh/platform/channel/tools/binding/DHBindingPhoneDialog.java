/*
 * Runs a non-cancelable dialog that binds a phone number in two pages shown one at a time in a
 * single child container. The first page takes an 11-digit number and the second collects a
 * six-digit code. The outer dialog connects the pages through listeners. OnInputListener.onNext
 * calls DHBindingPhone.captcha and then send, and on a "success" of "1" swaps in a new
 * VerifyFragment. Its onSend resends the code and onVerify calls bind. VerifyFragment's static
 * time, send and lastMobile are shared with the outer dialog so that the same number cannot be
 * requested again within 60 seconds. Results reach the caller's IDHSDKCallback under
 * REQ_BIND_PHONE: 0 with the server message on success, and 1 on cancel or after three wrong
 * codes.
 */
package com.dh.platform.channel.tools.binding;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.ScreenUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retains its instance across activity recreation, so its fields and the listener closures built
 * in onCreateView carry over to the new activity.
 */
public class DHBindingPhoneDialog extends DialogFragment {
	/**
	 * InputFragment calls onNext only with text that has just matched its phone pattern.
	 */
	public interface OnInputListener {
		void onNext(String phone);	
	}
	/**
	 * The Next button is enabled only while the text matches. After a press it stays disabled
	 * until onAgain, so each attempt submits a number once.
	 */
	public static class InputFragment extends Fragment {		
		/**
		 * Set by newInstance and not saved in arguments, so an instance the system recreates has
		 * no listener and Next does nothing.
		 */
		OnInputListener mOnInputListener;
		Button mButton;
		EditText mEditText;
		ImageButton mImageButton;
		
		/**
		 * The outer dialog calls this after each failed request. The null check covers a call made
		 * before onCreateView has run.
		 */
		public void onAgain() {
			if (mButton != null) mButton.setEnabled(true);
		}
		
		public static InputFragment newInstance(OnInputListener listener) {
			InputFragment f = new InputFragment();
			f.mOnInputListener = listener;
			return f;
		}

		@Override public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
			Context mContext = getActivity();
			View mLayout = inflater.inflate(DHResourceUtils.getLayout("dhsdk_binding_phone_input_dialog", mContext), container, false);
			mEditText = (EditText)mLayout.findViewById(DHResourceUtils.getId("dhsdk_view_binding_edittext_phone", mContext));
			mButton = (Button)mLayout.findViewById(DHResourceUtils.getId("dhsdk_view_binding_edittext_next", mContext));
			mImageButton = (ImageButton)mLayout.findViewById(DHResourceUtils.getId("dhsdk_view_binding_edittext_clear", mContext));
			
			// Eleven digits, starting with 1 and then a digit from 3 to 9. For example,
			// 13812345678 matches, 12812345678 fails on its second digit, and the 10-digit
			// 1381234567 fails on length.
			final Pattern pattern = Pattern.compile("^1[3-9]\\d{9}$");
			mEditText.addTextChangedListener(new TextWatcher() {
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override public void afterTextChanged(Editable s) {
				    mButton.setEnabled(pattern.matcher(s).matches()); 
				    // INVISIBLE, not GONE, keeps the clear button's space so the layout does not
				    // shift while typing.
				    mImageButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
				}
			});
					
			// The watcher runs only when the text changes, so without this line an empty field
			// would open with Next enabled.
			mButton.setEnabled(false);
			mButton.setOnClickListener(new View.OnClickListener() {				
				@Override public void onClick(View view) {
					if (mOnInputListener != null) {
						Editable editable = mEditText.getText();
						// The text is checked again at click time. Disabling before onNext blocks
						// a double tap while the captcha and send requests are running.
						if (pattern.matcher(editable).matches()) {
							mButton.setEnabled(false);						
							mOnInputListener.onNext(editable.toString());	
						}
					}
				}
			});
			
			mImageButton.setOnClickListener(new View.OnClickListener() {				
				@Override public void onClick(View view) {
					Editable editable = mEditText.getText();
					// Deleting through the Editable fires afterTextChanged, which disables Next
					// and hides this button.
					editable.delete(0, editable.length());
				}
			});
			return mLayout;
		}
	}

	/**
	 * onSend asks for a new code for the same number, and onVerify receives the six typed
	 * characters.
	 */
	public interface OnVerifyListener {
		void onSend();
		void onVerify(String verify);
	}
	public static class VerifyFragment extends Fragment {
		/**
		 * Static so the countdown, the last send time and the last number survive recreation of
		 * this fragment. The outer dialog reads send and lastMobile to throttle repeat requests for
		 * the same number.
		 */
		static int time = 0;
		/**
		 * Milliseconds of the last code request, or 0 when there is none. With 0, now minus send
		 * always exceeds 60000, so the outer throttle lets the request through.
		 */
		static long send = 0;
		static String lastMobile = null;		
		OnVerifyListener mOnVerifyListener;
		EditText mEditText;		
		TextView mTimeView;
		/**
		 * Six display cells that mirror the characters of mEditText one by one.
		 */
		TextView[] mTextViews;
		String mobile;
		
		/**
		 * The Handler is bound to the thread that creates the fragment. Each run takes one second
		 * off time, and changeTimeView posts the next run, which gives a one-second tick.
		 */
		private final Handler mHandler = new Handler();
		private final Runnable mRunnable = new Runnable() {
			@Override public void run() {
				time -= 1;
				changeTimeView();
			}
		};
		
		/**
		 * Setting the text to "" fires the watcher, which also blanks the cells. The loop resets
		 * them directly as well.
		 */
		public void onAgain() {
			if (mEditText != null) {
				mEditText.setText("");
				onKeyboard(true);
				
				Context mContext = getActivity();
				for (int i=0; i<mTextViews.length; i++) {
					mTextViews[i].setText("");
					mTextViews[i].setBackgroundResource(DHResourceUtils.getDrawable("dhsdk_binding_phone_nor", mContext));
				}
			}
		}
		
		/**
		 * When showing, focus is requested first so the input method attaches to the code field.
		 * Hiding uses the field's window token.
		 */
		public void onKeyboard(boolean show) {
			if (mEditText != null) {
				if (show) mEditText.requestFocus(); 
				
				InputMethodManager imm = (InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    if (imm != null) {
			    	if (show) imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
			    	else imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			    }
			}
		}

		/**
		 * Each new VerifyFragment restarts the countdown at 60 and stamps send. It also records
		 * the number in the static lastMobile for the outer throttle. It relies on the arguments
		 * Bundle that newInstance sets.
		 */
		@Override public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			time = 60;
			send = System.currentTimeMillis();
			mobile = lastMobile = getArguments().getString("mobile");			
		}
		
		@Override public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
			final Context mContext = getActivity();
			View mLayout = inflater.inflate(DHResourceUtils.getLayout("dhsdk_binding_phone_verify_dialog", mContext), container, false);
			
			TextView mTextView = (TextView)mLayout.findViewById(DHResourceUtils.getId("dhsdk_binding_phone_num", mContext));
			mTextView.setText(mobile);
			
			// Six cells, matching the length of 6 that triggers onVerify below.
			mTextViews = new TextView[6];
			for (int i=0; i<mTextViews.length; i++) {
				mTextViews[i] = (TextView)mLayout.findViewById(DHResourceUtils.getId("dhsdk_view_edittext_code_" + i, mContext));
			}
					
			mEditText = (EditText)mLayout.findViewById(DHResourceUtils.getId("dhsdk_view_edittext_code_input", mContext));
			mEditText.addTextChangedListener(new TextWatcher() {
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override public void afterTextChanged(Editable editable) {
					int length = editable.length();	
					// The code is submitted only when the length is exactly 6, and the keyboard is
					// hidden first. Lengths of 5 or 7 submit nothing.
					if (length == 6 && mOnVerifyListener != null) {
						onKeyboard(false);
						mOnVerifyListener.onVerify(editable.toString());						
					}
					
					// Example: with "48" typed, cells 0 and 1 show 4 and 8 on the filled
					// background, and cells 2 to 5 are blank on the normal one.
					for (int i=0; i<mTextViews.length; i++) {
						if (length <= i) {
							mTextViews[i].setText("");
							mTextViews[i].setBackgroundResource(DHResourceUtils.getDrawable("dhsdk_binding_phone_nor", mContext));
						} else {
							mTextViews[i].setText(String.valueOf(editable.charAt(i)));
							mTextViews[i].setBackgroundResource(DHResourceUtils.getDrawable("dhsdk_binding_phone_btn", mContext));
						}
					}
				}
			});
			
			// Tapping this view brings the keyboard back to the code field.
			mLayout.findViewById(DHResourceUtils.getId("dhsdk_view_edittext_code", mContext)).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					onKeyboard(true);
				}
			});
			
			mTimeView = (TextView)mLayout.findViewById(DHResourceUtils.getId("dhsdk_binding_phone_time", mContext));
			mTimeView.setOnClickListener(new View.OnClickListener() {				
				@Override public void onClick(View view) {
					// The view becomes unclickable at once. time and send are reset before onSend
					// so that the outer throttle sees the new send time.
					mTimeView.setClickable(false);
					if (mOnVerifyListener != null) {
						time = 60;
						send = System.currentTimeMillis();
						changeTimeView();
						mOnVerifyListener.onSend();	
					}
				}
			});
			// After the listener, which makes the view clickable: no resend until the countdown ends.
			mTimeView.setClickable(false);
			return mLayout;
		}
		
		/**
		 * The number travels in arguments, where onCreate reads it. The listener is set only on
		 * this instance.
		 */
		public static VerifyFragment newInstance(String mobile, OnVerifyListener listener) {
			VerifyFragment f = new VerifyFragment();
			Bundle args = new Bundle();
			args.putString("mobile", mobile);
			f.setArguments(args);
			f.mOnVerifyListener = listener;
			return f;
		}		
		
		@Override public void onResume() {
			super.onResume();
			onKeyboard(true);
			// changeTimeView resumes from the static time and first removes any pending tick, so a
			// resume never queues a second one.
			changeTimeView();
		}
		
		@Override public void onDestroy() {
			super.onDestroy();
			// Stops the tick so that nothing touches mTimeView after destruction.
			mHandler.removeCallbacks(mRunnable);
		}
		
		/**
		 * At most one tick is pending at a time. Example: at time 60 the view shows 60 and
		 * schedules a run, and after 60 runs time is 0. At 0, send is cleared, which lifts the
		 * throttle, and resend becomes clickable.
		 */
		final void changeTimeView() {
			mHandler.removeCallbacks(mRunnable);
			if (time <= 0) {
				send = 0;
				mTimeView.setClickable(true);
				mTimeView.setText("点击重发");
				mTimeView.setBackgroundResource(DHResourceUtils.getDrawable("dhsdk_binding_phone_btn", getActivity()));
			} else {
				mTimeView.setBackgroundResource(DHResourceUtils.getDrawable("dhsdk_binding_phone_nor", getActivity()));
				mTimeView.setText(new StringBuilder(String.valueOf(time)).append("秒后重发").toString());
				mHandler.postDelayed(mRunnable, 1000);
			}
		}		
	}
	
	IDHSDKCallback mDhsdkCallback;
	InputFragment mInputFragment;
	VerifyFragment mVerifyFragment;
	/**
	 * An optional value added as "connect" to every send and bind request when it is not null.
	 */
	String mConnect;
	
	/**
	 * Not cancelable, so the dialog closes only through the close icon or a final bind result.
	 */
	public DHBindingPhoneDialog(String connect,IDHSDKCallback cb) {
		setCancelable(false);
		mConnect = connect;
		mDhsdkCallback = cb;
	}

	/**
	 * The one the system uses to restore the dialog after the process was ended; the caller and
	 * its callback are gone by then.
	 */
	public DHBindingPhoneDialog() {
		this(null, null);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE goes with the requestFeature call in onCreateView.
		setRetainInstance(true);
		setStyle(android.app.DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Dialog dialog = getDialog();
		final Activity activity = getActivity();
		
		View mLayout = inflater.inflate(DHResourceUtils.getLayout("dhsdk_binding_phone_dialog",activity), null, false);
		Window window = dialog.getWindow();
		// requestFeature must run before the window gets its content. DialogFragment sets the
		// content view from the returned layout only after onCreateView.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(DHResourceUtils.getDrawable("dhsdk_binding_phone_shape", activity));
		
		final int container_id = DHResourceUtils.getId("dhsdk_binding_framelayout",activity);		
		final ImageView mBackView = (ImageView)mLayout.findViewById(DHResourceUtils.getId("dhsdk_binding_icon_back",activity));		
		ImageView mCloseView = (ImageView)mLayout.findViewById(DHResourceUtils.getId("dhsdk_binding_icon_close",activity));		
		
		// A new InputFragment is built on every onCreateView. Its listener chains captcha, then
		// send, then builds the verify page.
		mInputFragment = InputFragment.newInstance(new OnInputListener() {				
			@Override public void onNext(final String phone) {
				DHBindingPhone.captcha(activity, new DHBindingPhone.Callback() {
					@Override public void onSuccess() {	
						// Same number requested again within 60 seconds of the last code: refuse
						if (phone.equals(VerifyFragment.lastMobile) && System.currentTimeMillis() - VerifyFragment.send < 60000) {
							DHUIHelper.ShowToast(activity, "操作频繁，稍后再试");
							mInputFragment.onAgain();
							return;
						}
						// Example body: {"mobile":"13812345678","connect":mConnect}, where connect
						// is left out when null.
						JSONObject data = new JSONObject();
						try {
							data.put("mobile", phone);
							if (mConnect != null) data.put("connect", mConnect);
						}catch (JSONException e) {
							e.printStackTrace();
						}
												
						DHBindingPhone.send(activity, data, new IDHSDKCallback() {
							@Override public void onDHSDKResult(int requestCode, int resultCode, String msg) {
								Log.d("BindingPhone: send msg=" + msg);								
								// A non-zero resultCode shows msg as it is. Otherwise msg must
								// parse as JSON with success equal to the string "1". optString
								// gives "" for a missing key, which counts as failure.
								if (resultCode != 0) {
									DHUIHelper.ShowToast(activity, msg);
									mInputFragment.onAgain();
									return;
								}
								JSONObject json = null;
								try {json = new JSONObject(msg);} catch (JSONException e) {}
								if (json == null) {
									mInputFragment.onAgain();
									return;
								}
								if (!json.optString("success").equals("1")) {
									String info = json.optString("info");
									DHUIHelper.ShowToast(activity, info);
									mInputFragment.onAgain();
									return;
								}
								
								// state is 0 when idle and 1 while a resend is in flight. times
								// counts wrong codes for this page only.
								mVerifyFragment = VerifyFragment.newInstance(phone, new OnVerifyListener() {
									int state = 0;
									int times = 0;
									
									@Override public void onSend() {
										// A second resend tap during a pending resend only shows a
										// toast.
										if (state == 1) {DHUIHelper.ShowToast(activity, "稍后片刻");return;}
										state = 1;
										
										JSONObject data = new JSONObject();
										try {
											data.put("mobile", phone);
											if (mConnect != null) data.put("connect", mConnect);
										}catch (JSONException e) {
											e.printStackTrace();
										}
										
										DHBindingPhone.send(activity, data, new IDHSDKCallback() {
											@Override public void onDHSDKResult(int requestCode, int resultCode, String msg) {
												state = 0;
												Log.d("BindingPhone: send msg=" + msg);
												
												if (resultCode != 0) {
													DHUIHelper.ShowToast(activity, "重发验证码失败");
													return;
												}												
												JSONObject json = null;
												try {json = new JSONObject(msg);} catch (JSONException e) {}
												if (json == null) {return;}
												if (json.optString("success").equals("1")) {
													DHUIHelper.ShowToast(activity, "重发成功");
												} else {
													String info = json.optString("info");
													DHUIHelper.ShowToast(activity, info);					
												}												
											}
										});
									}
									
									@Override public void onVerify(String verify) {
										// Verification is refused while a resend is in flight.
										if (state != 0) {
											DHUIHelper.ShowToast(activity, "验证中");								
											return;
										}
										
										JSONObject data = new JSONObject();
										try {
											data.put("code", verify);
											data.put("mobile", phone);
											if (mConnect != null) data.put("connect", mConnect);
										}catch (JSONException e) {
											e.printStackTrace();
										}
											
										DHBindingPhone.bind(activity, data, new IDHSDKCallback() {
											@Override public void onDHSDKResult(int requestCode, int resultCode, String msg) {
												state = 0;
												Log.d("BindingPhone: verify msg=" + msg);
												
												if (resultCode != 0) {
													DHUIHelper.ShowToast(activity, "绑定手机号失败");
													mInputFragment.onAgain();
													return;
												}												
												JSONObject json = null;
												try {json = new JSONObject(msg);} catch (JSONException e) {}
												if (json == null) {
													mVerifyFragment.onAgain();
													return;
												}
												if (json.optString("success").equals("1")) {
													// Clearing send and lastMobile lets the same number
													// be requested again at once.
													// dismissAllowingStateLoss is used because this
													// result arrives asynchronously, possibly after
													// state is saved.
													VerifyFragment.send = 0;
													VerifyFragment.lastMobile = null;
													DHUIHelper.ShowToast(activity, "手机号绑定成功");
													dismissAllowingStateLoss();
													if (mDhsdkCallback != null) mDhsdkCallback.onDHSDKResult(DHBindingPhone.REQ_BIND_PHONE, 0, msg);
												} else {													
													// First and second wrong codes show the server's
													// info and clear the code. The third closes the
													// dialog and reports resultCode 1.
													times += 1;
													mVerifyFragment.onAgain();
													if (times < 3) {
														String info = json.optString("info");
														DHUIHelper.ShowToast(activity, info);														
													} else {
														DHUIHelper.ShowToast(activity, "验证码多次输入错误");
														dismissAllowingStateLoss();
														if (mDhsdkCallback != null) mDhsdkCallback.onDHSDKResult(DHBindingPhone.REQ_BIND_PHONE, 1, "验证码多次输入错误");
													}
												}
											}
										});										
									}
								});
								
								mBackView.setVisibility(View.VISIBLE);
								// The back arrow is visible only on the verify page.
								// commitAllowingStateLoss is used because this runs from an
								// asynchronous callback.
								getChildFragmentManager().beginTransaction().replace(container_id, mVerifyFragment).commitAllowingStateLoss();				
							}
						});					
					}
					@Override public void onFailure(String msg) {
						DHUIHelper.ShowToast(activity, msg);
						mInputFragment.onAgain();
					}
				});				
			}			
		});
		
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				mBackView.setVisibility(View.GONE);
				// Returning to input leaves the static send and lastMobile in place, so requesting
				// the same number again within 60 seconds is refused.
				getChildFragmentManager().beginTransaction().replace(container_id, mInputFragment).commit();
				mInputFragment.onAgain();
			}
		});
		
		mCloseView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {				
				dismiss();
				// Cancel by the user is reported as resultCode 1.
				if (mDhsdkCallback != null) mDhsdkCallback.onDHSDKResult(DHBindingPhone.REQ_BIND_PHONE, 1, "用户取消绑定");
			}
		});		
		
		// Every onCreateView starts on the input page with the back arrow hidden.
		mBackView.setVisibility(View.GONE);
		getChildFragmentManager().beginTransaction().replace(container_id, mInputFragment).commit();
		return mLayout;
	}
	
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity());
	}
	
	/**
	 * Makes the window full-width and centered with its height wrapping content. When the config's
	 * isLandScape flag is set (default true), the width may also be narrowed.
	 */
	@Override public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		Activity activity = getActivity();
		if (dialog == null) return;
		Window window = dialog.getWindow();
		LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		
		if (DHFramework.getInstance().getConf(activity).DATA.getBoolean("isLandScape", true)) {
			int window_width = activity.getResources().getDisplayMetrics().widthPixels;
			int mLogicWidth = ScreenUtil.getScreenWidth(activity);
			int mRealWidth = ScreenUtil.getDeviceRealWidth(activity);
			int mStatusBarHeight = ScreenUtil.getStatusBarHeight(activity);
			
			// Unless the real width exceeds the usable width by more than the status bar, shrink by the status bar height
			int isFullScreen = 0;
			// Example: real width 2400, logical width 2280 and status bar 80 give 40, so the full
			// width is kept. A real width of 2340 gives -20, so the width is reduced by 80.
			if (mRealWidth - mLogicWidth - mStatusBarHeight > 0) {
				isFullScreen = 1;
			}
			if (isFullScreen == 0) {
				params.width = window_width - ScreenUtil.getStatusBarHeight(activity);
			}
		}
		window.setAttributes(params);
	}
}
