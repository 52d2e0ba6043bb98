/*
 * Runs the keyword search screen, where the user builds a query in a text box by typing or by
 * tapping words in a hot-keyword grid and a search-history grid. Typing two or more characters
 * while the box has focus asks the server for quick suggestions, which appear in a list; tapping
 * one opens its detail page and closes this screen. Tapping the search icon splits the text on
 * spaces and opens the result screen with those words. History is loaded from local storage at
 * start and can be cleared after a confirmation dialog. The shared flag isEt_Content_Clicked
 * decides whether text made only of grid words may skip the quick search.
 */
package com.nordelix.soyaosong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.BaseActivity;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.adapter.HotSearchAdapter;
import com.nordelix.soyaosong.adapter.QuickSearchAdapter;
import com.nordelix.soyaosong.http.task.QuickSearchTask;
import com.nordelix.soyaosong.http.task.SQLTask;
import com.nordelix.soyaosong.view.MyDialog;
import com.nordelix.soyaosong.view.callback.DialogCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_Delete;
	private ImageView iv_Search;
	private ImageView iv_Quick_Close;
	private EditText et_Content;
	private GridView gv_Hot_Search, gv_Record_Search;
	private ListView lv_Quick_Search;

	/**
	 * Words already appended from either grid, so tapping the same word again does not add it to
	 * the text twice.
	 */
	private List<String> inputed = null;

	private QuickSearchAdapter quickSearchAdapter;
	private HotSearchAdapter recordAdapter;

	private List<String> hotSearchList, recordList;
	private List<Map<String, Object>> quickList;

	/**
	 * True after the user taps the text box; reset by grid taps and the back key.
	 */
	private boolean isEt_Content_Clicked;

	/**
	 * Created in onCreate, so it is bound to the main thread's looper; each message it receives
	 * reveals the quick-search list.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);

		inputed = new ArrayList<String>();

		createHandler();

		initView();

		// Must run after initView, because its callback fills recordAdapter, which initView
		// creates.
		initData();
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				lv_Quick_Search.setVisibility(View.VISIBLE);
			};
		};
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private void initView() {
		hotSearchList = Arrays
				.asList(getResources().getStringArray(R.array.search_hot));

		iv_Delete = (ImageView) findViewById(R.id.iv_lrt_search_result_del_record);
		iv_Search = (ImageView) findViewById(R.id.iv_lrt_search_result_ico);
		iv_Quick_Close = (ImageView) findViewById(R.id.iv_lrt_search_result_close);
		et_Content = (EditText) findViewById(R.id.et_lrt_search_result_key_words);
		gv_Hot_Search = (GridView) findViewById(R.id.gv_lrt_search_result_hot);
		gv_Record_Search = (GridView) findViewById(R.id.gv_lrt_search_result_record);
		lv_Quick_Search = (ListView) findViewById(R.id.lv_lrt_search_result_quick_search);

		// Focus is taken and then cleared so the box can be focused by touch but the screen opens
		// unfocused; both text watchers do nothing while the box lacks focus.
		et_Content.setFocusable(true);
		et_Content.setFocusableInTouchMode(true);
		et_Content.requestFocusFromTouch();
		et_Content.clearFocus();

		iv_Delete.setOnClickListener(this);
		iv_Search.setOnClickListener(this);
		iv_Quick_Close.setOnClickListener(this);
		et_Content.setOnClickListener(this);

		quickSearchAdapter = new QuickSearchAdapter(this, null);
		lv_Quick_Search.setAdapter(quickSearchAdapter);

		et_Content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (et_Content.isFocused() && start >= 0) {
					// A count of zero means characters were removed with none inserted, so the
					// suggestion list is hidden.
					if (count == 0) {
						lv_Quick_Search.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et_Content.isFocused()) {
					Editable e = et_Content.getText();
					if (e != null) {
						String search = e.toString();

						// Fewer than two characters never triggers a quick search.
						if (search != null && search.length() >= 2) {
							// Text filled in from the hot/record grids does not trigger a quick search
							if (!isEt_Content_Clicked) {
								// For example, if "a" and "b" are both hot words, the text "a b "
								// is skipped here, but once the box was tapped the same text is
								// searched.
								if (programInput(search)) {
									return;
								}
							}
							quickSearch(search);
						}
					}
				}
			}
		});

		gv_Hot_Search.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_Hot_Search.setAdapter(new HotSearchAdapter(this, hotSearchList,
				HotSearchAdapter.TYPE_HOT));

		gv_Hot_Search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String str = (String) ((GridView) parent).getAdapter().getItem(
						position);
				// Each appended word ends with a space, which is the separator that programInput
				// and turnToSearch split on.
				if (!inputed.contains(str)) {
					inputed.add(str);

					et_Content.append(str + " ");
				}

				// Hides the close icon and clears the flag, so later text made only of grid words
				// can be recognised and skipped.
				quickSearchStatus(false, View.GONE);
			}
		});

		gv_Record_Search.setSelector(new ColorDrawable(Color.TRANSPARENT));
		recordAdapter = new HotSearchAdapter(this, recordList, HotSearchAdapter.TYPE_RECORD);
		gv_Record_Search.setAdapter(recordAdapter);

		gv_Record_Search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads recordList directly; initData gives the adapter this same list, so
				// positions line up.
				String str = recordList.get(position);
				if (!inputed.contains(str)) {
					inputed.add(str);
					
					et_Content.append(str + " ");
				}
				
				quickSearchStatus(false, View.GONE);
			}
		});

		lv_Quick_Search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// dealWithResult stores the id under "good_id"; the detail screen receives it
				// under "goods_id".
				String id = (String) quickList.get(position).get("good_id");

				Intent intent = new Intent(SearchResultActivity.this,
						DetailActivity.class);
				Bundle b = new Bundle();
				b.putString("goods_id", id);
				intent.putExtras(b);
				startActivity(intent);

				// Finishing removes the search screen, so going back from the detail page skips
				// it.
				SearchResultActivity.this.finish();
			}
		});
	}

	/**
	 * Returns true when every space-separated word of the trimmed text is a hot word or a history
	 * word. A single word must match one list. Several words are counted one by one, and the
	 * result is true only when the count equals the number of pieces.
	 */
	protected boolean programInput(String search) {
		search = search.trim();

		if (!search.contains(" ")) {
			if (hotSearchList.contains(search)
					|| recordList.contains(search)) {
				return true;
			}
		} else {
			String[] arr = search.split(" ");
			int len = arr.length;
			int i = 0;
			int count = 0;
			for (; i < len; i++) {
				if (hotSearchList.contains(arr[i])
						|| recordList.contains(arr[i])) {
					count++;
				}
			}

			if (count == len) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Starts a server lookup for the typed text in the city stored under "city_id", or
	 * APPConfig.SJZ_CITY_ID when none is stored. A String result is shown as a toast. A JSONArray
	 * replaces the suggestions and is then revealed through the handler. A parsing exception is
	 * printed, and the adapter keeps its old items.
	 */
	private void quickSearch(String search) {
		QuickSearchTask task = new QuickSearchTask(this, true,
				new QuickSearchTask.QuickSearchTaskListener() {

					@Override
					public void onFinished(Object result) {
						try {
							if (result instanceof String) {

								showToast(String.valueOf(result));

							} else if (result instanceof JSONArray) {
								dealWithResult(result);

								quickSearchAdapter.setItems(quickList);
								quickSearchAdapter.notifyDataSetChanged();

								handler.sendEmptyMessage(0);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		task.execute(search,
				SDK.getInstance().getPreValueByKey(this, "city_id", APPConfig.SJZ_CITY_ID));
	}

	/**
	 * Builds a new quickList on each call, one map per array element holding its id and name. A
	 * missing "goods_id" or "goods_name" key throws, which in quickSearch skips the adapter
	 * update. A null result leaves quickList unchanged.
	 */
	protected void dealWithResult(Object result) throws Exception {
		if (result != null) {
			quickList = new ArrayList<Map<String, Object>>();

			JSONArray goods = (JSONArray) result;

			for (int i = 0; i < goods.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject good = goods.getJSONObject(i);
				map.put("good_id", good.getString("goods_id"));
				map.put("good_name", good.getString("goods_name"));
				quickList.add(map);
			}
		}
	}

	/**
	 * Queries stored search history in the background; only a List result is used, and it becomes
	 * both recordList and the record grid's items.
	 */
	private void initData() {
		SQLTask task = new SQLTask(this, SQLTask.QUERY, null,
				new SQLTask.SQLTaskListener() {

					@Override
					public void onSearchResult(Object result) {
						if (result instanceof List) {
							recordList = (List<String>) result;

							recordAdapter.setItems(recordList);
							recordAdapter.notifyDataSetChanged();
						}

					}
				});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_lrt_search_result_ico:
			turnToSearch();

			break;

		case R.id.et_lrt_search_result_key_words:
			// With the flag set, typed text is always sent to the quick search, even when it
			// consists only of grid words.
			quickSearchStatus(true, View.VISIBLE);
			break;

		case R.id.iv_lrt_search_result_close:
			// Acts only while the close icon is showing. Clearing the text also fires the
			// watchers, and onTextChanged hides the list too if the box is focused.
			if (iv_Quick_Close.getVisibility() == View.VISIBLE) {
				et_Content.setText("");
				lv_Quick_Search.setVisibility(View.GONE);
			}
			break;

		case R.id.iv_lrt_search_result_del_record:
			MyDialog dialog = new MyDialog(this, 0);
			dialog.createDialog(this, R.layout.dialog_delete_search_record,
					null, new DialogCallBack() {

						@Override
						public void onResultCallBack(boolean sucessful,
								int type, String result) {
							// Records are cleared only for a DELETE_SEARCH_RECORD callback whose result
							// is "OK".
							if (type == MyDialog.DELETE_SEARCH_RECORD) {
								if (result != null && result.equals("OK")) {
									clearRecords();
								}
							}
						}
					});
			dialog.show();

			break;

		default:
			break;
		}
	}

	/**
	 * Sets the flag that afterTextChanged reads and shows or hides the close icon with the given
	 * visibility.
	 */
	private void quickSearchStatus(boolean isClicked, int visibility) {
		isEt_Content_Clicked = isClicked;

		iv_Quick_Close.setVisibility(visibility);
	}

	/**
	 * Passes the words as the "SearchCondition" string array. For example, "a b " splits into
	 * {"a", "b"}, because String.split drops trailing empty strings. Empty text starts nothing.
	 */
	private void turnToSearch() {
		Editable e = et_Content.getText();
		if (e != null) {
			String search = e.toString();
			String[] ss = new String[]{};

			if (search != null && search.length() > 0) {
				if (!search.contains(" ")) {
					ss = new String[] { search };
				} else {
					ss = search.split(" ");
				}
				

				Intent intent = new Intent(this,
						MainTypeSearchResultActivity.class);
				intent.putExtra("SearchCondition", ss);
				startActivity(intent);
			}
		}
	}

	/**
	 * Deletes stored history; only an "OK" result empties the grid and replaces recordList with an
	 * empty list, so programInput and record taps no longer see old entries.
	 */
	private void clearRecords() {

		SQLTask task = new SQLTask(this, SQLTask.DELETE, null,
				new SQLTask.SQLTaskListener() {

					@Override
					public void onSearchResult(Object result) {
						if (result instanceof String) {
							if (((String) result).equals("OK")) {

								recordAdapter.setItems(null);
								recordAdapter.notifyDataSetChanged();
								recordList = new ArrayList<String>();
							}
						}

					}
				});
		task.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always resets the flag and hides the close icon. If suggestions are showing, this
		// press only hides them and returns without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quickSearchStatus(false, View.GONE);
			if (lv_Quick_Search.getVisibility() != View.GONE) {
				lv_Quick_Search.setVisibility(View.GONE);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showToast(String result) {
		SDK.getInstance().showToast(this, result);
	}

}
