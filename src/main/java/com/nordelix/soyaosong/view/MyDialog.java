/*
 * Builds one of several small dialogs from a layout resource id and reports what the user did
 * through a DialogCallBack. createDialog stores the layout id, the callback and a snapshot of the
 * cached user, then calls setContentView, which runs initView to bind only the views of that
 * layout. Button clicks go through onClick to a handler for that button. Profile handlers validate
 * input, then either close the dialog or start a ChangeUserInfoTask whose outcome is passed to the
 * callback with a type code. The other handlers report at once. The birthday and delivery-time
 * layouts fill their WheelViews with year, month and day lists, and rebuild the day list whenever
 * the chosen month changes.
 */
package com.nordelix.soyaosong.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.http.task.ChangeUserInfoTask;
import com.nordelix.soyaosong.util.UserInfo;
import com.nordelix.soyaosong.view.callback.DialogCallBack;
import com.wheel.OnWheelChangedListener;
import com.wheel.StrericWheelAdapter;
import com.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MyDialog extends Dialog implements View.OnClickListener {
	/**
	 * Type codes passed as the callback's type argument. The name, sex, birthday, email and
	 * password codes are sent only after a successful update. DELETE_SEARCH_RECORD and EXIT come
	 * from their confirm buttons. The reset-password close, the delivery-time pick and failed
	 * updates all report type 0.
	 */
	public static final int NAME = 1;
	public static final int SEX = 2;
	public static final int BIRTHDAY = 3;
	public static final int EMAIL = 4;
	public static final int DELETE_SEARCH_RECORD = 5;
	public static final int PASSWORD = 6;
	public static final int EXIT = 7;

	/**
	 * Sent as the "sex" value and compared with sexID, so these must match the integer codes
	 * stored in the user's sex string.
	 */
	public static final int SEX_MAN = 1;
	public static final int SEX_WOMAN = 2;

	private Context context;

	private DialogCallBack callBack;

	private Button btn_Call, btn_Cancel, btn_Yes, btn_No;
	private EditText et_Org_Psw, et_New_Psw, et_New_Psw_Confirm, et_Name, et_Email;
	private RadioButton rb_Man, rb_Woman;

	private WheelView wheel_year, wheel_month, wheel_day, wheel_hour, wheel_minutes;

	private ImageView iv_close;

	/**
	 * Decides which init method runs, and so which view fields are set; the fields of the other
	 * layouts stay null.
	 */
	private int resID;
	private UserInfo user;
	/**
	 * The user's current sex code, parsed in the sex dialog; it is 0 when there is no cached user.
	 */
	private int sexID;

	/**
	 * The day list of this dialog's chosen delivery month.
	 */
	private String[] days;

	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Applies R.style.NobackDialog whatever theme is passed in.
	 */
	public MyDialog(Context context, int theme) {
		super(context, R.style.NobackDialog);
		this.context = context;
	}

	/**
	 * Call this rather than setContentView(int) directly: initView compares against resID, so
	 * resID must be stored before the layout is inflated.
	 */
	public void createDialog(Context context, int id, String origon, final DialogCallBack callBack) {
		this.resID = id;
		this.callBack = callBack;
		user = SDK.getInstance().getUser();
		setContentView(id);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Overridden so that inflating a layout also binds its views and listeners; this depends
		// on resID having been set first.
		super.setContentView(layoutResID);
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		// A layout id that matches none of these branches binds nothing, so its buttons never
		// reach onClick.
		if (resID == R.layout.dialog_hot_line) {
			initHotLineDialog();
		} else if (resID == R.layout.dialog_exit_count) {// 退出账号对话框
			initExitCountDialog();
		} else if (resID == R.layout.dialog_personal_change_name) {// 个人中心-修改昵称对话框
			initPersonalChangeNameDialog();
		} else if (resID == R.layout.dialog_personal_change_psw) {// 个人中心-修改密码对话框
			initPersonalChangePswDialog();
		} else if (resID == R.layout.dialog_personal_change_sex) {// 个人中心-修改性别对话框
			initPersonalChangeSexDialog();
		} else if (resID == R.layout.dialog_personal_change_birthday) {// 个人中心-修改生日对话框
			initPersonalChangeBirthdayDialog();
		} else if (resID == R.layout.dialog_personal_change_email) {// 个人中心-修改邮箱对话框
			initPersonalChangeEmailDialog();
		} else if (resID == R.layout.dialog_delete_search_record) {// 删除搜索记录提示对话框
			initDeleteSearchRecordDialog();
		} else if (resID == R.layout.dialog_send_goods_time) {// 选择送货时间对话框
			initSendGoodsTime();
		} else if (resID == R.layout.dialog_reset_psw_success) {// 重置密码成功对话框
			initResetPswDialog();
		}
	}

	private void initResetPswDialog() {
		iv_close = (ImageView) findViewById(R.id.iv_lrt_reset_psw_dialog_close);
		iv_close.setOnClickListener(this);
	}

	private void initDeleteSearchRecordDialog() {
		btn_Yes = (Button) findViewById(R.id.btn_delete_search_record_yes);
		btn_No = (Button) findViewById(R.id.btn_delete_search_record_no);

		btn_Yes.setOnClickListener(this);
		btn_No.setOnClickListener(this);
	}

	private void initPersonalChangeEmailDialog() {
		et_Email = (EditText) findViewById(R.id.et_dialog_personal_change_email);
		btn_Yes = (Button) findViewById(R.id.btn_dialog_personal_change_email);
		btn_Yes.setOnClickListener(this);
	}

	/**
	 * The day list depends on the chosen year and month, so both wheels get their adapters before
	 * getDays runs. Years run newest first, starting 18 years before the current year.
	 */
	private void initPersonalChangeBirthdayDialog() {
		String[] list_year = getYear();
		String[] list_month = getMonth();

		btn_Yes = (Button) findViewById(R.id.btn_dialog_personal_change_birthday);
		wheel_year = (WheelView) findViewById(R.id.wheel_dialog_personal_change_birthday_year);
		wheel_month = (WheelView) findViewById(R.id.wheel_dialog_personal_change_birthday_month);

		wheel_day = (WheelView) findViewById(R.id.wheel_dialog_personal_change_birthday_day);

		wheel_year.setAdapter(new StrericWheelAdapter(list_year));
		wheel_year.setCurrentItem(0);
		wheel_year.setCyclic(true);
		wheel_year.setInterpolator(new AnticipateOvershootInterpolator());
		wheel_year.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Recomputes the day list when the year changes, because February has 28 or 29
				// days depending on the year.
				if (wheel.getCurrentItemValue() != null)
					daysChanged();
			}
		});

		wheel_month.setAdapter(new StrericWheelAdapter(list_month));
		wheel_month.setCurrentItem(0);
		wheel_month.setCyclic(true);
		wheel_month.setInterpolator(new AnticipateOvershootInterpolator());
		wheel_month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel.getCurrentItemValue() != null)
					daysChanged();
			}
		});

		// getDays parses the current values of the year and month wheels, so this call must come
		// after both adapters are set.
		wheel_day.setAdapter(new StrericWheelAdapter(getDays()));
		wheel_day.setCurrentItem(0);
		wheel_day.setCyclic(true);
		wheel_day.setInterpolator(new AnticipateOvershootInterpolator());

		btn_Yes.setOnClickListener(this);
	}

	/**
	 * The delivery picker offers only the current year, the months from the current one through
	 * December, every hour, and every minute.
	 */
	private void initSendGoodsTime() {
		Button btn_dialog_confirm_time = (Button) findViewById(R.id.btn_dialog_confirm_time);

		wheel_year = (WheelView) findViewById(R.id.wheel_dialog_year);
		wheel_month = (WheelView) findViewById(R.id.wheel_dialog_month);
		wheel_day = (WheelView) findViewById(R.id.wheel_dialog_day);
		wheel_hour = (WheelView) findViewById(R.id.wheel_dialog_hour);
		wheel_minutes = (WheelView) findViewById(R.id.wheel_dialog_minutes);

		Calendar cal = Calendar.getInstance();

		// set current year
		String[] year = new String[] { String.valueOf(cal.get(Calendar.YEAR)) };
		wheel_year.setAdapter(new StrericWheelAdapter(year));
		wheel_year.setInterpolator(new AnticipateOvershootInterpolator());

		// set months
		int currentMonth = cal.get(Calendar.MONTH);
		// Calendar.MONTH is 0-based. In May it returns 4, so lifeMonth is 8 and the loop fills "5"
		// through "12". In December it gives a single entry, "12".
		int lifeMonth = 12 - currentMonth;
		final String months[] = new String[lifeMonth];
		for (int i = 0; i < lifeMonth; i++) {
			// The pre-increment turns the 0-based month into the 1-based text, without zero
			// padding.
			months[i] = String.valueOf(++currentMonth);
		}

		wheel_month.setAdapter(new StrericWheelAdapter(months));
		wheel_month.setInterpolator(new AnticipateOvershootInterpolator());
		wheel_month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue indexes the months array, so the new day list always matches the month
				// shown. The shared field is overwritten and the day wheel jumps back to day 1.
				days = getMonthDays(months[newValue]);
				wheel_day.setAdapter(new StrericWheelAdapter(days));
				wheel_day.setCurrentItem(0);
				wheel_day.setInterpolator(new AnticipateOvershootInterpolator());
			}
		});

		// days is kept on the instance, so if this layout is inflated again it reuses the last
		// month list built rather than the current month's list.
		if (days == null)
			days = getMonthDays(months[0]);
		wheel_day.setAdapter(new StrericWheelAdapter(days));
		// The first month offered is the current one, so today's index is DAY_OF_MONTH - 1. For
		// example, the 15th selects index 14, which holds "15".
		wheel_day.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1);
		wheel_day.setInterpolator(new AnticipateOvershootInterpolator());

		// hours
		String[] hours = new String[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = String.valueOf(i);
		}

		wheel_hour.setAdapter(new StrericWheelAdapter(hours));
		wheel_hour.setCurrentItem(0);
		wheel_hour.setInterpolator(new AnticipateOvershootInterpolator());

		// minutes
		String[] minutes = new String[60];
		for (int i = 0; i < 60; i++) {
			minutes[i] = String.valueOf(i);
		}

		wheel_minutes.setAdapter(new StrericWheelAdapter(minutes));
		wheel_minutes.setCurrentItem(0);
		wheel_minutes.setInterpolator(new AnticipateOvershootInterpolator());

		btn_dialog_confirm_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuffer buffer = new StringBuffer();
				// The values are unpadded. Month 5, day 15, hour 9 and minute 5 give "<year>-5-15
				// 9:5".
				buffer.append(wheel_year.getCurrentItemValue()).append("-").append(wheel_month.getCurrentItemValue()).append("-").append(wheel_day.getCurrentItemValue()).append(" ")
						.append(wheel_hour.getCurrentItemValue()).append(":").append(wheel_minutes.getCurrentItemValue());
				callBackResult(true, 0, buffer.toString());
				dismissDialog();
			}
		});
	}

	/**
	 * The month is read in the current year, the only one the year wheel offers, so February has
	 * 29 days in a leap year. If parsing fails, dayCount stays 0 and an empty array is returned.
	 */
	private String[] getMonthDays(String month) {
		Calendar cal = Calendar.getInstance();
		int dayCount = 0;
		try {
			cal.setTime(new SimpleDateFormat("yyyy-MM").parse(cal.get(Calendar.YEAR) + "-" + month));
			dayCount = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The array holds unpadded "1" through "n", unlike insertDay, which pads days below 10
		// with a zero.
		String[] dayOfMonth = new String[dayCount];
		for (int i = 0; i < dayCount; i++) {
			dayOfMonth[i] = String.valueOf(i + 1);
		}
		return dayOfMonth;
	}

	/**
	 * Keeps the selected day if it still exists in the new list. For example, if "31" is selected
	 * and the month changes to April, the new list "01".."30" has no "31", so the index falls back
	 * to 0, which is "01".
	 */
	protected void daysChanged() {
		String day = wheel_day.getCurrentItemValue();
		// This local variable shadows the days field; the field used by the delivery picker is not
		// touched.
		String[] days = getDays();
		wheel_day.setAdapter(new StrericWheelAdapter(days));
		List<String> list = Arrays.asList(days);
		int index = 0;
		if (list.contains(day)) {
			for (int i = 0; i < list.size(); i++) {
				if (day.equals(list.get(i)))
					index = i;
			}
		}
		wheel_day.setCurrentItem(index);
		wheel_day.setCyclic(true);
		wheel_day.setInterpolator(new AnticipateOvershootInterpolator());
	}

	private void initPersonalChangeSexDialog() {
		rb_Man = (RadioButton) findViewById(R.id.rb_dialog_personal_change_sex_man);
		rb_Woman = (RadioButton) findViewById(R.id.rb_dialog_personal_change_sex_woman);
		btn_Yes = (Button) findViewById(R.id.btn_dialog_personal_change_sex);

		btn_Yes.setOnClickListener(this);

		// Throws NumberFormatException if the stored sex is not an integer string. With no cached
		// user sexID stays 0.
		if (user != null)
			sexID = Integer.parseInt(user.getSex());
	}

	private void initPersonalChangePswDialog() {
		et_Org_Psw = (EditText) findViewById(R.id.et_dialog_personal_change_psw_origon);
		et_New_Psw = (EditText) findViewById(R.id.et_dialog_personal_change_psw_new);
		et_New_Psw_Confirm = (EditText) findViewById(R.id.et_dialog_personal_change_psw_new_confirm);
		btn_Yes = (Button) findViewById(R.id.btn_dialog_personal_change_psw);

		btn_Yes.setOnClickListener(this);
	}

	private void initPersonalChangeNameDialog() {
		TextView tv_name = (TextView) findViewById(R.id.tv_lrt_dialog_personal_change_name);
		// The name is appended after the label's existing text. The + "" turns a null name into
		// the text "null".
		if (user != null)
			tv_name.append(user.getFull_name() + "");
		et_Name = (EditText) findViewById(R.id.et_dialog_personal_change_name);
		btn_Yes = (Button) findViewById(R.id.btn_dialog_personal_change_name);
		btn_Yes.setOnClickListener(this);
	}

	private void initExitCountDialog() {
		btn_Yes = (Button) findViewById(R.id.btn_dialog_exit_count_yes);
		btn_No = (Button) findViewById(R.id.btn_dialog_exit_count_no);

		btn_Yes.setOnClickListener(this);
		btn_No.setOnClickListener(this);
	}

	private void initHotLineDialog() {
		btn_Call = (Button) findViewById(R.id.btn_hot_line_dialog_yes);
		btn_Cancel = (Button) findViewById(R.id.btn_hot_line_dialog_no);

		btn_Call.setOnClickListener(this);
		btn_Cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The shared button fields only get this listener in their own layout, so each case can
		// only fire for the dialog that was built.
		switch (v.getId()) {
		case R.id.btn_dialog_personal_change_birthday: // 个人中心修改生日
			changePersonalBirthday();
			break;
		case R.id.btn_dialog_personal_change_email: // 个人中心修改邮箱
			changePersonalEmail();
			break;
		case R.id.btn_dialog_personal_change_name: // 个人中心修改昵称
			changePersonalName();
			break;
		case R.id.btn_dialog_personal_change_psw: // 个人中心修改密码
			changePersonalPsw();
			break;
		case R.id.btn_dialog_personal_change_sex: // 个人中心修改性别
			changePersonalSex();
			break;
		case R.id.btn_dialog_exit_count_yes: // 个人中心退出账户
			exitCurrentCount();
			break;
		case R.id.btn_dialog_exit_count_no:
			dismissDialog();
			break;
		case R.id.btn_hot_line_dialog_yes:
			doCallHotLine();
			break;
		case R.id.btn_hot_line_dialog_no:
			dismissDialog();
			break;
		case R.id.btn_delete_search_record_yes: // 删除搜索记录
			deleteSearchRecords();
			break;
		case R.id.btn_delete_search_record_no: // 不删除搜索记录
			dismissDialog();
			break;
		case R.id.iv_lrt_reset_psw_dialog_close: //重置密码完成
			resetComplete();
			break;
		default:
			break;
		}
	}

	private void resetComplete() {
		callBackResult(true, 0, "OK");
		dismissDialog();
	}

	private void deleteSearchRecords() {
		callBackResult(true, DELETE_SEARCH_RECORD, "OK");
		dismissDialog();
	}

	private void changePersonalEmail() {
		String email = getEditTextContent(et_Email);
		// An empty or unchanged email closes the dialog without any request. A badly formed email
		// shows a toast and leaves the dialog open so the user can correct it.
		if (email == null || email.isEmpty() || email.equals(user.getEmail())) {
			dismissDialog();
		} else {
			if (email == null || email.isEmpty() || email.equals(user.getEmail())) {
				dismissDialog();
			} else if (!isRightful(email)) {
				showToast("请输入正确的Email地址");
			} else {
				modifyUserInfo("email", email);
			}
		}
	}

	private void changePersonalPsw() {
		String origon = getEditTextContent(et_Org_Psw);
		String new_psw = getEditTextContent(et_New_Psw);
		String new_psw_confirm = getEditTextContent(et_New_Psw_Confirm);

		// If all three fields are empty, the dialog simply closes. Otherwise the old password must
		// have at least 6 characters, and both new entries must have at least 6 characters and be
		// identical.
		if ((origon == null || origon.isEmpty()) && (new_psw == null || new_psw.isEmpty()) && (new_psw_confirm == null || new_psw_confirm.isEmpty())) {
			dismissDialog();
		} else {
			if (origon == null || origon.length() < 6) {
				showToast("原始密码不正确，请重新输入！");
				et_Org_Psw.setText("");
			} else {
				if (new_psw == null || new_psw_confirm == null || new_psw.length() < 6 || new_psw_confirm.length() < 6 || !new_psw.equals(new_psw_confirm)) {
					showToast("请确认两次输入的密码与要求相符，且两次输入的新密码一致！");
					et_New_Psw.setText("");
					et_New_Psw_Confirm.setText("");
				} else {
					// Both passwords are sent as one comma-joined value, for example
					// "abcdef,123456".
					modifyUserInfo("password", origon + "," + new_psw);
				}
			}
		}
	}

	private void changePersonalName() {
		String name = getEditTextContent(et_Name);
		// An empty name, or the name already stored, closes the dialog without a request.
		if (name == null || name.isEmpty() || name.equals(user.getFull_name())) {
			dismissDialog();
		} else {
			modifyUserInfo("full_name", name);
		}
	}

	private void changePersonalBirthday() {

		StringBuffer buffer = new StringBuffer();
		buffer.append(wheel_year.getCurrentItemValue()).append("-").append(wheel_month.getCurrentItemValue()).append("-").append(wheel_day.getCurrentItemValue());
		// The buffer is never null. The text has a four-digit year and zero-padded month and day
		// (such as "03" and "07"), so it matches a stored birthday only if that birthday uses the
		// same format.
		if (buffer == null || buffer.toString().equals(user.getBirthday())) {
			dismissDialog();
		} else {
			modifyUserInfo("birthday", buffer.toString());
		}
	}

	private void changePersonalSex() {
		int id = getSexId();
		// id is 0 when no radio button is checked, and equal to sexID when the choice is
		// unchanged; both cases close the dialog without a request.
		if (id == 0 || id == sexID) {
			dismissDialog();
		} else {
			modifyUserInfo("sex", String.valueOf(id));
		}
	}

	private void exitCurrentCount() {
		callBackResult(true, EXIT, "OK");
		dismissDialog();
	}

	/**
	 * When the task finishes, obj[0] holds the success flag. On success the tag is mapped to its
	 * type code and the submitted content is returned. On failure obj[1] is returned as the
	 * message, with type 0. The dialog closes in both cases.
	 */
	private void modifyUserInfo(final String tag, final String content) {
		new ChangeUserInfoTask(context, true, new ChangeUserInfoTask.ChangeUserInfoTaskListener() {

			@Override
			public void onFinished(Object... obj) {
				boolean sucessful = (Boolean) obj[0];
				String result;
				int resultTag = 0;
				if (sucessful) {
					if (tag.equals("full_name"))
						resultTag = NAME;
					else if (tag.equals("birthday"))
						resultTag = BIRTHDAY;
					else if (tag.equals("sex"))
						resultTag = SEX;
					else if (tag.equals("password"))
						resultTag = PASSWORD;
					else if (tag.equals("email"))
						resultTag = EMAIL;
					result = content;
				} else {
					result = (String) obj[1];
				}
				callBackResult(sucessful, resultTag, result);
				dismissDialog();
			}

		}).execute(tag, content);
	}

	private void doCallHotLine() {
		// ACTION_CALL places the call directly instead of opening the dialer, which needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + context.getString(R.string.phone_number)));
		context.startActivity(intent);
		dismissDialog();
	}

	/**
	 * Returns the trimmed text, or null when the EditText was not bound because the current layout
	 * does not have it.
	 */
	private String getEditTextContent(EditText et) {
		String result = null;
		if (et != null) {
			Editable ed = et.getText();
			if (ed != null) {
				String str = ed.toString();
				if (str != null)
					result = str.trim();
			}
		}
		return result;
	}

	/**
	 * Zero-padded "01" through "12". getDays reads them back with parseInt, so "03" becomes 3.
	 */
	private String[] getMonth() {
		String[] monthes = new String[12];
		for (int i = 1; i < 13; i++) {
			monthes[i - 1] = String.valueOf(i);
			if (i < 10) {
				monthes[i - 1] = "0" + monthes[i - 1];
			}
		}
		return monthes;
	}

	private String[] getYear() {
		final int year = Calendar.getInstance().get(Calendar.YEAR);
		// 112 entries, from the current year minus 18 down to the current year minus 129.
		String[] years = new String[112];
		for (int i = 0; i < 112; i++) {
			years[i] = String.valueOf(year - 18 - i);
		}

		return years;
	}

	private String[] getDays() {
		// Throws NumberFormatException if a wheel holds no numeric value.
		int year = Integer.parseInt(wheel_year.getCurrentItemValue());
		String[] days;
		int month = Integer.parseInt(wheel_month.getCurrentItemValue());
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = insertDay(31);
			break;

		case 4:
		case 6:
		case 9:
		case 11:
			days = insertDay(30);
			break;

		default:
			// Gregorian rule: a year divisible by 4 is a leap year unless it is divisible by 100
			// without being divisible by 400. So 2000 gets 29 days and 1900 gets 28.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				days = insertDay(29);
			} else {
				days = insertDay(28);
			}
			break;
		}
		return days;
	}

	/**
	 * Builds i entries, padding 1 through 9 to "01".."09", so that daysChanged can compare them as
	 * strings with the previous day list.
	 */
	private String[] insertDay(int i) {
		String[] list_days = new String[i];
		for (int j = 1; j <= i; j++) {
			list_days[j - 1] = String.valueOf(j);
			if (j < 10) {
				list_days[j - 1] = "0" + list_days[j - 1];
			}
		}
		return list_days;
	}

	private int getSexId() {
		int id = 0;
		if (rb_Man.isChecked())
			id = SEX_MAN;
		// Checked after the man button, so if both were checked, SEX_WOMAN would be returned.
		if (rb_Woman.isChecked())
			id = SEX_WOMAN;
		return id;
	}

	private void callBackResult(boolean successful, int type, String result) {
		// callBack is cleared by dismissDialog, so a result that arrives after the dialog was
		// closed is dropped.
		if (callBack != null)
			callBack.onResultCallBack(successful, type, result);
	}

	private void dismissDialog() {
		dismiss();
		// Cleared after dismissing so the caller receives no further results from this instance.
		callBack = null;
	}

	/**
	 * The part before @ allows letters, digits, '-' and '_' but no dots. The ending must be
	 * lowercase, of 2 or 3 letters, optionally followed by a second such part, as in ".com.cn".
	 * Each '-' or '_' stands between letters or digits (the domain may start with one), so the
	 * pattern has no nested repeats to backtrack through.
	 */
	private boolean isRightful(String email) {
		String pattern = "[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*@[-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*[\\.][a-z]{2,3}([\\.][a-z]{2,3})?";
		// String.matches must match the whole input, so any text before or after the address makes
		// it fail.
		return email.matches(pattern);
	}

	private void showToast(String msg) {
		// The toast uses the dialog's own context and leaves the dialog open.
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

}
