/*
 * Shows the category tab as a list built from the type_title string array, with each row using
 * drawable type_<i>_2, and opens the sub-type screen for a tapped row. The header offers search, a
 * back control that switches the host activity to tab 0, and a button that scrolls the list back
 * to its top. init must run before putData, because putData attaches the search listener to the
 * view that init looks up.
 */
package com.nordelix.soyaosong.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.adapter.MainTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragmentType extends Fragment implements OnClickListener {
	private ListView main_type_listView;
	private ImageView ib_go_top;
	// 上端搜索框
	private EditText et_Search_Condition;
	// 列表数据
	private List<Map<String, Object>> itemData;
	// 搜索按钮
	private ImageView iv_Search;
	// 分类适配器
	private MainTypeAdapter adapter;

	private LinearLayout lrt_go_back;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fragment_type, null);
		init(view);
		// putData runs after init because it wires iv_Search, and before the adapter is built
		// because it creates itemData.
		putData();
		adapter = new MainTypeAdapter(getActivity(), itemData);
		main_type_listView.setAdapter(adapter);
		main_type_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				Intent intent = new Intent(getActivity(), MainTypeSubActivity.class);
				Bundle b = new Bundle();
				// type_id and sub_type_id get the same id, read from the row's id text view.
				String typeId = ((TextView) view.findViewById(R.id.item_main_type_id)).getText().toString();
				b.putString("type_id", typeId);
				b.putString("type_name", ((TextView) view.findViewById(R.id.item_main_type_father_title)).getText()
						.toString());
				b.putString("sub_type_id", typeId);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		return view;
	}

	private void init(View view) {
		main_type_listView = (ListView) view.findViewById(R.id.main_type_listView);
		iv_Search = (ImageView) view.findViewById(R.id.lrt_main_search_ico);
		ib_go_top = (ImageView) view.findViewById(R.id.ib_lrt_main_fragment_type_go_top);
		et_Search_Condition = (EditText) view.findViewById(R.id.et_lrt_main_search_key_words);
		lrt_go_back = (LinearLayout) view.findViewById(R.id.lrt_go_back);
		ib_go_top.setOnClickListener(this);
		lrt_go_back.setOnClickListener(this);
	}

	private void putData() {
		itemData = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		Resources res = getResources();
		String[] typeTitle = res.getStringArray(R.array.type_title);
		// Entry i, counted from 1, is "id,title" and uses drawable type_<i>_2, so the second entry
		// gets type_2_2. A missing drawable yields id 0, and an entry without a comma throws at
		// title_id[1].
		for (int i = 1; i <= typeTitle.length; i++) {
			String[] title_id = typeTitle[i - 1].split(",");
			map = new HashMap<>();
			int ico_id = res.getIdentifier("type_" + i + "_2", "drawable", "com.nordelix.soyaosong");
			map.put("type_id", title_id[0]);
			map.put("type_ico", ico_id);
			map.put("type_title", title_id[1]);
			itemData.add(map);
		}
		iv_Search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lrt_main_search_ico:
			turnToSearch();
			break;
		case R.id.lrt_go_back:
			MainFragmentActivity.goView(0);
			break;
		case R.id.ib_lrt_main_fragment_type_go_top:
			// Scrolls smoothly back to the first row.
			main_type_listView.smoothScrollToPosition(0);
			break;
		}

	}

	private void turnToSearch() {
		Editable ea = et_Search_Condition.getText();
		if (ea != null) {
			String search = et_Search_Condition.getText().toString();
			if (search != null && !search.isEmpty()) {
				String[] ss;
				// The query is split on single spaces, so "a b" becomes two keywords; text with no
				// space is sent as one keyword, and an empty field starts nothing.
				if (search.contains(" ")) {
					ss = search.split(" ");
				} else {
					ss = new String[] { search };
				}
				Intent intent = new Intent(getActivity(), MainTypeSearchResultActivity.class);
				intent.putExtra("SearchCondition", ss);
				startActivity(intent);
			}
		}
	}
}
