/*
 * Lets the user pick a contact phone number and a delivery address from server-loaded lists, enter
 * a name and sex, and pass the choice on to the order confirmation screen. onCreate prepares views
 * and preferences in init, starts the phone and address loads, and attaches adapters over the same
 * list objects those loads fill. In each list, every row is a map whose "isChecked" flag marks the
 * selected row, and the fields mobile, address, lat and lng mirror that selection; loads, adds,
 * picks and deletes update both. Submission checks those fields with isCheck, saves name and sex
 * to preferences, then either starts OrderConfirmActivity or posts the data to the handler of its
 * running instance.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.adapter.AddrAdapter;
import com.nordelix.soyaosong.adapter.TelAdapter;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.AddTelTask;
import com.nordelix.soyaosong.http.task.ChangeUserInfoTask;
import com.nordelix.soyaosong.http.task.DropAddrTask;
import com.nordelix.soyaosong.http.task.DropTelTask;
import com.nordelix.soyaosong.http.task.UserAddrTask;
import com.nordelix.soyaosong.http.task.UserTelTask;
import com.nordelix.soyaosong.manager.PreferencesManager;
import com.nordelix.soyaosong.util.Verify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAddressActivity extends Activity implements OnClickListener {
	private LinearLayout lrt_go_back;
	
	private Button shipping_add_tel;
	private Button shipping_add_addr;
	private Button lrt_confirm_info_submit;
	private RadioButton sex_m;
	private RadioButton sex_f;
	private EditText shipping_user_name;
	
	private ListView shipping_tel_list_view;
	private TelAdapter telAdapter;
	/**
	 * Phone rows are maps keyed "id", "user_name", "mobile" and "isChecked". Rows added from the
	 * popup have no "user_name". This same list object backs telAdapter, so changes appear after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> telItemList;
	private String uid;
	private String sex;
	private String cityId;
	private SharedPreferences sp;
	
	private ListView shipping_addr_list_view;
	private AddrAdapter addrAdapter;
	/**
	 * Address rows are maps keyed "address_id", "address", "lat", "lng" and "isChecked". The list
	 * is also handed to AddressActivity when adding an address.
	 */
	private List<Map<String, Object>> addrItemList;
	
	/**
	 * The current selection sent on submit: mobile from the checked phone row, and address, lat
	 * and lng from the checked address row. A null or empty mobile or address makes isCheck refuse
	 * the submission.
	 */
	private String mobile;
	private String address;
	private String lat;
	private String lng;
	private String userName;
	
	/**
	 * Set when the add-phone button opens the popup, and dismissed once a valid new number is
	 * submitted.
	 */
	private PopupWindow mPopupwinow;
	private View confirmPhoneView;
	private EditText confirm_phone_num_ET;
	private Button lrt_confirm_phone_submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipping_address_activity);
		init();
		getTelData();
		getAddrData();
		
		// The adapters wrap the lists that init created and the loads above fill, so rows added
		// later by the load callbacks show up when those callbacks refresh the adapters.
		telAdapter = new TelAdapter(this, telItemList);
		shipping_tel_list_view.setAdapter(telAdapter);
		
		addrAdapter = new AddrAdapter(this, addrItemList);
		shipping_addr_list_view.setAdapter(addrAdapter);
	
		shipping_tel_list_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row view's tag is cast to TelAdapter.TelModel to reach that row's
				// shown number, id and delete icon.
				final TelAdapter.TelModel pro = (TelAdapter.TelModel) view.getTag();
				// Afterwards only the tapped row is checked. For example, tapping position 2 of
				// four rows sets isChecked to true on index 2 and to false on 0, 1 and 3.
				for (int i = 0; i < telItemList.size(); i++) {
					if (position == i) {
						telItemList.get(i).put("isChecked", true);
					} else {
						telItemList.get(i).put("isChecked", false);
					}
				}
				telAdapter.notifyDataSetChanged();
				// The number shown in the tapped row becomes the one submitted.
				mobile = pro.phone_num.getText().toString();
				// The delete handler is bound only when a row is clicked, so a row's delete icon
				// acts only after that row has been selected once. The removal uses the row's
				// position when its icon is tapped, as the view may show another row by then.
				pro.del_ico.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final int at = shipping_tel_list_view.getPositionForView(v);
						DropTelTask dropTel = new DropTelTask(ShippingAddressActivity.this, true,
								new DropTelTask.DropTelTaskListener() {
							@Override
							public void onFinished(String result) {
								if (result != null) {
									ResponseResult res = JSONToModel.getResult(result);
									if (res != null) {
										if (res.getStatus() != null && 
												res.getStatus().getSucceed() == 1) {
											// A deleted number is no longer the one to submit.
											if (telItemList.remove(at).get("mobile").equals(mobile)) {
												mobile = null;
											}
											telAdapter.notifyDataSetChanged();
										} else {
											SDK.getInstance().showToast(ShippingAddressActivity.this, res.getStatus().getError_desc());
										}
									 } else {
										 SDK.getInstance().showToast(ShippingAddressActivity.this, "加载失败");
									 }
								} else {
									SDK.getInstance().showToast(ShippingAddressActivity.this, "网络错误");
								}
							}
						});
						// The server request names the number by the id read from the row's
						// phone_id view, together with the user id and city.
						dropTel.execute(new String[]{SDK.getInstance().getUid(), cityId, pro.phone_id.getText().toString()});
					}
				});
			}
		});
		
		shipping_addr_list_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same single-selection scheme as the phone list, using the address row's tag.
				final AddrAdapter.AddrModel addr = (AddrAdapter.AddrModel) view.getTag();
				for (int i = 0; i < addrItemList.size(); i++) {
					if (position == i) {
						addrItemList.get(i).put("isChecked", true);
					} else {
						addrItemList.get(i).put("isChecked", false);
					}
				}
				addrAdapter.notifyDataSetChanged();
				// Appending "" turns the CharSequence from getText into a String. lat and lng are
				// read from the row's views the same way.
				address = addr.addr.getText() + "";
				lat = addr.lat.getText() + "";
				lng = addr.lng.getText() + "";
				// Captured at pick time so the delete callback can compare it with the user's
				// saved address id.
				final String addr_id = addr.id.getText() + "";
				addr.del_ico.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final int at = shipping_addr_list_view.getPositionForView(v);
						DropAddrTask dropAddr = new DropAddrTask(ShippingAddressActivity.this, true,
								new DropAddrTask.DropAddrTaskListener() {
							@Override
							public void onFinished(String result) {
								if (result != null) {
									ResponseResult res = JSONToModel.getResult(result);
									if (res != null) {
										if (res.getStatus() != null && 
												res.getStatus().getSucceed() == 1) {
											// As with phones, deleting the address that is
											// currently selected clears address, so submit will
											// ask for one again.
											if (addrItemList.remove(at).get("address").equals(address)) {
												address = null;
											}
											addrAdapter.notifyDataSetChanged();
											// When the deleted row is the user's own saved
											// address, the cached "addr" preference is removed
											// too, because getAddrData reads that preference for
											// the matching row.
											if (addr_id.equals(SDK.getInstance().getUser().getAddr_id())) {
												sp.edit().remove("addr").commit();
											}
										} else {
											SDK.getInstance().showToast(ShippingAddressActivity.this, res.getStatus().getError_desc());
										}
									 } else {
										 SDK.getInstance().showToast(ShippingAddressActivity.this, "加载失败");
									 }
								} else {
									SDK.getInstance().showToast(ShippingAddressActivity.this, "网络错误");
								}
							}
						});
						// Unlike the phone delete, this request also sends userName, in the order
						// uid, userName, cityId, address id.
						dropAddr.execute(new String[]{SDK.getInstance().getUid(), userName, cityId, addr.id.getText().toString()});
					}
				});
			}
		});
	}

	/**
	 * Runs first in onCreate. It binds the views, creates the two empty lists that the adapters
	 * and the load callbacks share, and reads uid, userName and cityId, which every request sends.
	 */
	private void init() {
		sp = PreferencesManager.initialize(this);
		
		// The phone-entry layout is inflated once, without a parent, and the same view is reused
		// each time the popup opens.
		confirmPhoneView = LayoutInflater.from(
				ShippingAddressActivity.this).inflate(
						R.layout.confirm_phone_activty, null);
		confirm_phone_num_ET = (EditText) confirmPhoneView
				.findViewById(R.id.confirm_phone_num_ET);
		lrt_confirm_phone_submit = (Button) confirmPhoneView
				.findViewById(R.id.lrt_confirm_phone_submit);
		
		lrt_go_back = (LinearLayout) findViewById(R.id.lrt_go_back);
		shipping_add_tel = (Button) findViewById(R.id.shipping_add_tel);
		
		shipping_tel_list_view = (ListView) findViewById(R.id.shipping_tel_list_view);
		shipping_addr_list_view = (ListView) findViewById(R.id.shipping_addr_list_view);
		
		shipping_add_addr = (Button) findViewById(R.id.shipping_add_addr);
		lrt_confirm_info_submit = (Button) findViewById(R.id.lrt_confirm_info_submit);
		
		sex_m = (RadioButton) findViewById(R.id.sex_m);
		sex_f = (RadioButton) findViewById(R.id.sex_f);
		shipping_user_name = (EditText) findViewById(R.id.shipping_user_name);
		
		lrt_go_back.setOnClickListener(this);
		lrt_confirm_phone_submit.setOnClickListener(this);
		
		shipping_add_tel.setOnClickListener(this);
		shipping_add_addr.setOnClickListener(this);
		lrt_confirm_info_submit.setOnClickListener(this);
		
		//ListView Data
		telItemList = new ArrayList<Map<String,Object>>();
		addrItemList = new ArrayList<Map<String,Object>>();
		uid = SDK.getInstance().getUid();
		
		// Falls back to "1" when no sex has been stored.
		sex = sp.getString("sex", "1");
		shipping_user_name.setText(sp.getString("name", ""));
		// Without a user object from the SDK, the name comes from the "user_name" extra of the
		// starting intent.
		if (SDK.getInstance().getUser() != null) {
			userName = SDK.getInstance().getUser().getUser_name();
		} else {
			userName = getIntent().getExtras().getString("user_name");
		}
		
		// Only the stored strings "1", "2" or "null" check the male button. Anything else,
		// including the "0" that submit writes for female, checks the female button.
		if (sex == null && "".equals(sex) || 
				"null".equals(sex) || "1".equals(sex) || "2".equals(sex)) {
			sex_m.setChecked(true);
		} else {
			sex_f.setChecked(true);
		}
		
		// cityId falls back to APPConfig.SJZ_CITY_ID when no "city_id" preference is stored.
		cityId = SDK.getInstance().getPreValueByKey(this, "city_id", APPConfig.SJZ_CITY_ID);
		
	}
	
	/**
	 * Loads the user's numbers from the "usertel" array in the result, appends one row per entry
	 * and marks the preselected one. A failed status shows the server's error text, and a null
	 * parse result or a null response each show their own toast. A malformed entry ends the loop
	 * at that point, keeping rows already added but skipping the refresh.
	 */
	private void getTelData() {
		UserTelTask userTel = new UserTelTask(this, false, new UserTelTask.UserTelTaskListener() {
			@Override
			public void onFinished(String result) {
				if (result != null) {
	            	ResponseResult res = JSONToModel.getResult(result);
	                if (res != null) {
	                     if (res.getStatus() != null && 
	                     		res.getStatus().getSucceed() == 1) {
                     	 	try {
                     	 		JSONArray telArr = res.getResult().getJSONArray("usertel");
                     	 		for (int i = 0; i < telArr.length(); i++) {
									JSONObject telObj = (JSONObject) telArr.get(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", telObj.getString("id"));
									map.put("user_name", telObj.getString("user_name"));
									map.put("mobile", telObj.getString("mobile"));
									// The map is added before isChecked is set, which works
									// because the list holds this same map object.
									telItemList.add(map);
									// When logged in, only the row whose id equals the user's
									// tel_id is checked, which may be none. Otherwise the first
									// row is checked. Example: not logged in with numbers A, B and
									// C, row A is checked and mobile becomes A.
									if (SDK.getInstance().isLogin()) {
										String tel_id = SDK.getInstance().getUser().getTel_id();
										if (tel_id != null && tel_id.equals(telObj.getString("id"))) {
											mobile = telObj.getString("mobile");
											map.put("isChecked", true);
										} else {
											map.put("isChecked", false);
										}
									} else if (i == 0) {
										mobile = telObj.getString("mobile");
										map.put("isChecked", true);
									} else {
										map.put("isChecked", false);
									}
								}
                     	 		telAdapter.notifyDataSetChanged();
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
	                     } else {
	                    	 SDK.getInstance().showToast(ShippingAddressActivity.this, res.getStatus().getError_desc());
	                     }
	                } else {
	                	SDK.getInstance().showToast(ShippingAddressActivity.this, "数据异常");
	                }
				} else {
					SDK.getInstance().showToast(ShippingAddressActivity.this, "网络错误");
				}
			}
		});
		// Sends uid, userName and cityId in that order.
		userTel.execute(new String[]{uid, userName, cityId});
	}
	
	/**
	 * Works like getTelData over the "useraddr" array, keyed by "address_id", with the same
	 * preselection rules.
	 */
	private void getAddrData() {
		UserAddrTask userAddr = new UserAddrTask(this, true, new UserAddrTask.UserAddrTaskListener() {
			@Override
			public void onFinished(String result) {
				if (result != null) {
	            	ResponseResult res = JSONToModel.getResult(result);
	                if (res != null) {
	                     if (res.getStatus() != null && 
	                     		res.getStatus().getSucceed() == 1) {
                     	 	try {
                     	 		JSONArray addrArr = res.getResult().getJSONArray("useraddr");
                     	 		for (int i = 0; i < addrArr.length(); i++) {
									JSONObject addrObj = (JSONObject) addrArr.get(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("address_id", addrObj.getString("address_id"));
									map.put("address", addrObj.getString("address"));
									map.put("lat", addrObj.getString("lat"));
									map.put("lng", addrObj.getString("lng"));
									addrItemList.add(map);
									if (SDK.getInstance().isLogin()) {
										String addr_id = SDK.getInstance().getUser().getAddr_id();
										if (addr_id != null && addr_id.equals(addrObj.getString("address_id"))) {
											// For the user's saved address, the submitted values
											// come from the "addr", "lat" and "lng" preferences
											// rather than from this server entry. If the "addr"
											// preference is missing, address becomes empty and
											// isCheck treats it as unselected.
											address =  sp.getString("addr", "");
											lat = sp.getString("lat", "");
											lng = sp.getString("lng", "");
											map.put("isChecked", true);
										} else {
											map.put("isChecked", false);
										}
									} else if (i == 0) {
										address =  addrObj.getString("address");
										lat = addrObj.getString("lat");
										lng = addrObj.getString("lng");
										map.put("isChecked", true);
									} else {
										map.put("isChecked", false);
									}
								}
                     	 		addrAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
	                     } else {
	                    	 SDK.getInstance().showToast(ShippingAddressActivity.this, res.getStatus().getError_desc());
	                     }
	                } else {
	                	SDK.getInstance().showToast(ShippingAddressActivity.this, "数据异常");
	                }
				} else {
					SDK.getInstance().showToast(ShippingAddressActivity.this, "网络错误");
				}
			}
		});
		userAddr.execute(new String[]{uid, userName, cityId});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branches on resultCode, not requestCode. ADDRESS_RESULT_OK is the code for a new
		// address returned from the address screen.
		switch (resultCode) {
		// a new address was returned
		case AddressActivity.ADDRESS_RESULT_OK:
			// The returned address becomes the only checked row and the current selection. Its id
			// arrives in the "id" extra but is stored under "address_id", like the server rows.
			// Any other result code is ignored.
			if (data != null) {
				for (int i = 0; i < addrItemList.size(); i++) {
					addrItemList.get(i).put("isChecked", false);
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("address_id", data.getExtras().getString("id"));
				map.put("address", data.getExtras().getString("address"));
				map.put("lat", data.getExtras().getString("lat"));
				map.put("lng", data.getExtras().getString("lng"));
				map.put("isChecked", true);
				addrItemList.add(map);
				address = data.getExtras().getString("address");
				lat = data.getExtras().getString("lat");
				lng = data.getExtras().getString("lng");
				addrAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns false as soon as any row's "mobile" equals the given string exactly, and true
	 * otherwise, so an empty list always accepts the number.
	 */
	private boolean checkNewPhone(String phoneNum) {
		for (Map<String, Object> map : telItemList) {
			if (((String)map.get("mobile")).equals(phoneNum)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lrt_confirm_phone_submit:
			// Both checks must pass. A badly formed number and a duplicate number show the same
			// toast.
			if (Verify.checkMobile(this, confirm_phone_num_ET.getText() + "") && 
					checkNewPhone(confirm_phone_num_ET.getText() + "")) {
				// Dismissed before the request is sent, so the popup closes whatever the server
				// answers.
				if (mPopupwinow != null) {
					mPopupwinow.dismiss();
				}
				AddTelTask addTel = new AddTelTask(this, true,
						new AddTelTask.AddTelTaskListener() {
					@Override
					public void onFinished(String result) {
						if (result != null) {
			            	ResponseResult res = JSONToModel.getResult(result);
			                if (res != null) {
			                     if (res.getStatus() != null && 
			                     		res.getStatus().getSucceed() == 1) {
			                    	 	Map<String, Object> map = new HashMap<String, Object>();
			                    	 	// If the response lacks the id, the exception is only
			                    	 	// printed and the row is still added without an "id" key.
			                    	 	try {
											map.put("id", res.getResult().getJSONObject("usertel").getString("id"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
			                    	 	// The number is read from the input field again when the
			                    	 	// response arrives. The new row becomes the only checked
			                    	 	// one and the current mobile.
			                    	 	map.put("mobile", confirm_phone_num_ET.getText() + "");
			                    	 	map.put("isChecked", true);
			                    	 	mobile = confirm_phone_num_ET.getText() + "";
			                    	 	for (int i = 0; i < telItemList.size(); i++) {
											telItemList.get(i).put("isChecked", false);
										}
			                    	 	telItemList.add(map);
			                    	 	telAdapter.notifyDataSetChanged();
			                     } else {
			                    	 SDK.getInstance().showToast(ShippingAddressActivity.this, res.getStatus().getError_desc());
			                     }
			                } else {
			                	SDK.getInstance().showToast(ShippingAddressActivity.this, "数据异常");
			                }
						} else {
							SDK.getInstance().showToast(ShippingAddressActivity.this, "网络错误");
						}
					}
				});
				// Sends uid, userName, cityId and the typed number in that order.
				addTel.execute(new String[]{uid, userName, cityId, confirm_phone_num_ET.getText().toString()});
			} else {
				SDK.getInstance().showToast(ShippingAddressActivity.this, "手机号已存在或不合法！");
			}
			break;
		case R.id.lrt_go_back:
			finish();
			break;
		case R.id.shipping_add_tel:
			// The window returned for confirmPhoneView is kept so that a valid submission can
			// dismiss it.
			mPopupwinow = SDK.getInstance().getWindowLayer(v, confirmPhoneView, R.style.choose_city_anim_style);
			break;
		case R.id.shipping_add_addr:
			// The current address list is handed over. A new address comes back through
			// onActivityResult with result code ADDRESS_RESULT_OK.
			AddressActivity.RunActivity(this, addrItemList);
			break;
		case R.id.lrt_confirm_info_submit:
			if (isCheck()) {
				// The same bundle keys serve both the new-activity path and the handler message
				// below.
				Bundle b = new Bundle();
				b.putString("user_name", userName);
				b.putString("mobile", mobile);
				b.putString("address", address);
				b.putString("lat", lat);
				b.putString("lng", lng);
				b.putString("full_name", shipping_user_name.getText().toString());
				Editor edit = sp.edit();
				edit.putString("name", shipping_user_name.getText().toString());
				// Male is stored and sent as "1", female as "0". The stored value drives the radio
				// choice in init the next time this screen opens.
				if (sex_m.isChecked()) {
					b.putString("sex", "1");
					edit.putString("sex", "1");
				} else {
					b.putString("sex", "0");
					edit.putString("sex", "0");
				}
				edit.commit();
				// Coming from the phone confirmation screen, a new OrderConfirmActivity is
				// started. From anywhere else, the data is posted as UPDATE_USER_INFO_SHIPPING to the
				// existing OrderConfirmActivity's handler.
				if ("ConfirmPhoneActivty".equals(getIntent().getExtras().getString("fromActivity"))) {
					String full_name = getIntent().getExtras().getString("full_name");
					String is_validated = getIntent().getExtras().getString("is_validated");
					// This local sex shadows the field and repeats the value already in the
					// bundle, for the profile update below.
					String sex;
					if (sex_m.isChecked()) {
						sex = "1";
					} else {
						sex = "0";
					}
					final Intent intent = new Intent(ShippingAddressActivity.this, OrderConfirmActivity.class);
					intent.putExtras(b);
					intent.putExtra("goods", getIntent().getSerializableExtra("goods"));
					intent.putExtra("fromActivity", "ShippingAddressActivity");
					// The next screen starts at once only if is_validated is not "0" and full_name
					// is neither null, empty nor "null". Otherwise name and sex go to
					// ChangeUserInfoTask as key-value pairs, and the next screen starts from its
					// callback.
					if (!"0".equals(is_validated) && full_name != null && 
							!"".equals(full_name) && !"null".equals(full_name)) {
						startActivity(intent);
					} else {
						final ChangeUserInfoTask updateUser = new ChangeUserInfoTask(ShippingAddressActivity.this, true, 
								new ChangeUserInfoTask.ChangeUserInfoTaskListener() {
							@Override
							public void onFinished(Object... obj) {
								startActivity(intent);
							}
						});
						updateUser.execute(new String[]{"full_name", shipping_user_name.getText().toString(), "sex", sex});
					}
				} else {
					Message msg = new Message();
					// The bundle travels as the message's data under the same keys, with what set
					// so the receiving handler can pick the shipping update.
					msg.what = OrderConfirmActivity.UPDATE_USER_INFO_SHIPPING;
					msg.setData(b);
					OrderConfirmActivity.getInstance().getHandler().sendMessage(msg);
				}
				// Closes this screen in both branches straight after starting the next one,
				// sending the message or starting the profile update.
				finish();
			}
			break;
		}
	}
	
	/**
	 * Checks mobile, address and name in that order, and stops at the first gap with its own
	 * toast. A name of only spaces fails because it is trimmed first.
	 */
	private boolean isCheck() {
		if (mobile == null || mobile.length() < 1) {
			SDK.getInstance().showToast(this, "请选择手机号");
			return false;
		}
		if (address == null || address.length() < 1) {
			SDK.getInstance().showToast(this, "请选择地址");
			return false;
		}
		if (shipping_user_name.getText() == null || 
				shipping_user_name.getText().toString().trim().length() < 1) {
			SDK.getInstance().showToast(this, "请填写姓名");
			return false;
		}
		return true;
	}

}
