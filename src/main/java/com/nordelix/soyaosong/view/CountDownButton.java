/*
 * Compound view whose button requests an SMS verification code for the number in a linked
 * EditText, then locks itself for a countdown. A click reads and validates the number. While flag
 * is set, it only reports the seconds left; otherwise GetVerifyCodeTask sends the number and
 * usage, and a successful reply stores the code and starts the countdown. A background thread
 * calls myDraw every 50 ms, and myDraw posts a message to CountDownHandler about once per second.
 * The handler updates the button and clears flag when time reaches zero.
 */
package com.nordelix.soyaosong.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.GetVerifyCodeTask;
import com.nordelix.soyaosong.manager.PreferencesManager;
import com.nordelix.soyaosong.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CountDownButton extends LinearLayout {
	private EditText mobileET;
	private Button countDownBtn;
	private String mobile;
	private String code;
	private TextView promptTV;
	private String promptStr;
	
	/**
	 * Shared between threads: the countdown loop runs while it is true, clicks only toast while it
	 * is true, and the handler clears it at the end.
	 */
	private boolean flag;
	
	/**
	 * Seconds of a saved countdown, read from preferences under need2CountDown, with lastTime as
	 * its start.
	 */
	private int need2CountDown = 0;
	/**
	 * Seconds left in the countdown; myDraw decrements it, and a click during the countdown
	 * reports it.
	 */
	long time;
	/**
	 * Counts 50 ms ticks; every twentieth tick, about one second, advances the countdown.
	 */
	long timeBox;
	/**
	 * 用途，客户端的调用者可在此设置
	 */
	private String useage;
	private SharedPreferences sharedPreferences;
	private Thread thread;
	private Context mCon;
	CountDownHandler handler;
	/**
	 * Message codes for CountDownHandler: one second ticked, or the countdown ended.
	 */
	private static int GC_COUNTDOWN = 0;
	private static int GC_COUNTDOWN_OVER = 1;
	private String TAG = "BwCountDownButton";
	
	public void setCountDownButtonListener(CountDownButtonListener countDownButtonListener) {
	}

	public interface CountDownButtonListener {
		public void setOnClicked(int tag);
	}

	public CountDownButton(final Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.countdown_button, this);

		this.mCon = context;

		handler = new CountDownHandler();
		// init SharedPreferences
		sharedPreferences = PreferencesManager.initialize(mCon);
		need2CountDown = sharedPreferences.getInt("need2CountDown", 0);
		long currentTime = System.currentTimeMillis();
		long lastTime = sharedPreferences.getLong("lastTime", 0);

		// resume a countdown that was still running
		if (need2CountDown > 0) {
			// Whole seconds since lastTime. For example, need2CountDown 60 with 25 s elapsed gives
			// realTime 35, so the countdown resumes at 35; 60 s or more leaves nothing to resume.
			long t = (currentTime - lastTime) / 1000;
			int realTime = need2CountDown - (int) t;
			if (realTime > 0) {
				flag = true;
				time = realTime;

				toCountDown();
			}
		}

		countDownBtn = (Button) findViewById(R.id.bw_countDownBtn);
		countDownBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The number is read only when setMobile has linked an EditText; otherwise mobile
				// keeps its last value, null at first, and validation fails.
				if (mobileET != null)
					mobile = mobileET.getText().toString().trim();
				
				if (checkInput()) {	
					// During a countdown, a click only reports time and never sends a second
					// request.
					if (flag)
						Toast.makeText(context, time + "s后重新获取", Toast.LENGTH_LONG).show();
					else
						doGetVerifyNumTask();
				}				
			}
		});
	}

	/**
	 * 停止倒计时线程：它在下一次检查flag时结束
	 */
	public void stopThread() {
		// Clearing flag ends the loop in toCountDown's thread after its current step; the thread
		// is neither interrupted nor joined.
		if (thread != null) {
			flag = false;
		}
	}

    private boolean checkInput()
    {
        if(!checkMobile())
        {
        	return false;
        }
        
        return true;
    }

    /**
     * Same rule as Verify.checkMobile: the whole string must be 1 followed by ten digits.
     */
    private boolean checkMobile() {
		boolean result = true;
		String mobileMatch = "1(\\d){10}";
		if (mobile == null || mobile.length() < 1 || !mobile.matches(mobileMatch)) {
			Toast.makeText(mCon, "手机号输入错误", Toast.LENGTH_SHORT).show();
			result = false;
		}

		return result;
	}

	/**
	 * Passes mobile and useage, in that order, as the task parameters; onFinished parses the reply
	 * through JSONToModel.
	 */
	private void doGetVerifyNumTask() {
		Logger.i(TAG, "mobile = " + mobile);
		Logger.i(TAG, "useage = " + useage);
		
		GetVerifyCodeTask getVerifyNumTask = new GetVerifyCodeTask(mCon, true, new GetVerifyCodeTask.GetVerifyCodeListener() {
				@Override
				public void onFinished(String result) {
					try {
						ResponseResult res = JSONToModel.getResult(result);
						if (res != null) { 
							// Success requires a status whose succeed equals 1; the code is then
							// read from result.sendsms.code.
							if (res.getStatus() != null && (res.getStatus().getSucceed() == 1)) {
								JSONObject obj = res.getResult().getJSONObject("sendsms");
								// If obj is null, code keeps its previous value, but the countdown
								// still starts.
								if (obj != null)
									code = obj.getString("code");

								SDK.getInstance().showToast(mCon, "获取验证码成功");
								countDownBtn.setText("(60)重新获取");
								countDownBtn.setBackgroundResource(R.drawable.shape_round_gray_normal_btn);
								flag = true;
								// The text already shows 60, so the first tick message carries 59.
								time = 59;
								toCountDown();
								if (promptTV != null) {
									promptTV.setVisibility(View.VISIBLE);
									promptTV.setText(promptStr);
								}
							} else {
								SDK.getInstance().showToast(mCon, res.getStatus().getError_desc());
								countDownBtn.setText("获取验证码");
							}
						} else {
							SDK.getInstance().showToast(mCon, "网络错误");
							countDownBtn.setText("获取验证码");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						SDK.getInstance().showToast(mCon, "网络错误");
						countDownBtn.setText("获取验证码");
					}
				}
			});
		
		getVerifyNumTask.execute(new String[] {mobile, useage});
	}

	public void setMobile(EditText mobileET) {
		this.mobileET = mobileET;
		Logger.i(TAG, "mobileET = " + mobileET);
	}

	public void setUsage(String useage) {
		this.useage = useage;
	}

	public void setPromptText(TextView textView, String promptStr) {
		this.promptTV = textView;
		this.promptStr = promptStr;
	}

	public void setImageResource(int resId) {
		this.countDownBtn.setBackgroundResource(resId);
	}

	public void setTextViewText(String text) {
		this.countDownBtn.setText(text);
	}

	/**
	 * Each call starts a new thread and keeps only the latest one in thread, which stopThread
	 * checks.
	 */
	public void toCountDown() {
		Logger.i(TAG, "in toCountDown...");

		// ticks every 50 ms; myDraw() counts down once per 20 ticks
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (flag == true) {
						long checkTime1 = System.currentTimeMillis();

						myDraw();
						long checkTime2 = System.currentTimeMillis();
						// Sleeps only the rest of the 50 ms slot, so a slow myDraw shortens the
						// sleep rather than stretching the tick: 5 ms of work gives a 45 ms sleep.
						if (checkTime2 - checkTime1 < 50) {
							try {
								Thread.sleep(50 - (checkTime2 - checkTime1));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Runs on the countdown thread, so it posts Messages instead of touching views. With time 2,
	 * ticks post 2 and 1, then GC_COUNTDOWN_OVER, whose handling clears flag and stops the loop.
	 */
	public void myDraw() {
		timeBox++;
		if (timeBox % 20 == 0) {
			if (time > 0) {
				Message msg = new Message();
				msg.what = GC_COUNTDOWN;
				Bundle b = new Bundle();
				b.putString("time", String.valueOf(time));
				msg.setData(b);
				handler.sendMessage(msg);
				time--;
			} else {
				Message msg = new Message();
				msg.what = GC_COUNTDOWN_OVER;
				Bundle b = new Bundle();
				b.putString("time", String.valueOf(time));
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created in the constructor, it uses the constructing thread's looper, so button updates
	 * happen on that thread and not on the countdown thread.
	 */
	private class CountDownHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int msgFlag = msg.what;
			if (GC_COUNTDOWN == msgFlag) {
				String timeStr = msg.getData().getString("time");
				countDownBtn.setText("(" + timeStr + ")重新获取");
				countDownBtn.setClickable(false);
			} else if (GC_COUNTDOWN_OVER == msgFlag) {
				// Clearing flag here also ends the countdown thread's loop and lets the next click
				// request a new code.
				flag = false;
				countDownBtn.setText("获取验证码");
				countDownBtn.setClickable(true);
				countDownBtn.setBackgroundResource(R.drawable.selector_blue_btn);
				if (promptTV != null)
					promptTV.setText("验证码十分钟有效");
			}
		}
	}

	public Context getmCon() {
		return mCon;
	}

	public void setmCon(Context mCon) {
		this.mCon = mCon;
	}
	
	/**
	 * The code from the last successful reply, or null before any.
	 */
	public String getCode() {
		return code;
	}
}
