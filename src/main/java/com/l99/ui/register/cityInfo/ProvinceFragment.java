/*
 * Shows the provinces from the bundled newcitydata.json asset and, above them, the location
 * already held in the app's request headers. Tapping a province saves its name under the
 * "province" preference and asks ProvinceActivity for the city page, whose ProCityFragment reads
 * that preference. Tapping the birthplace row posts the location cached in AppSessionState as a
 * LocationEvent and closes the activity.
 */
package com.l99.ui.register.cityInfo;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.chat.text.LocationEvent;
import com.l99.image2.CommonUtils;
import com.l99.prefs.SpHelper;
import com.l99.widget.HeaderBackTopView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceFragment extends BaseFrag {
	private String cityJson;
	private List<Map<String, Object>> provinces;
	private View rootView;
	private ListView listView;
	private TextView locationEdit;
	private LinearLayout birthplaceLayout;
	@Override
	protected void setHeaderTop(HeaderBackTopView headerTop) {
		headerTop.setBackVisible(true);
		headerTop.setTitle(getString(R.string.label_input_province));
	}

	@Override
	protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.province_layer, null);
		// Set before loadProvinces, which reads the asset and builds the adapter through it.
		context = getActivity();
		locationEdit = (TextView) rootView.findViewById(R.id.img_location_edit);
		birthplaceLayout = (LinearLayout)rootView.findViewById(R.id.location_birthplace);
		listView = (ListView) rootView.findViewById(R.id.list_location_province);
		loadProvinces();
		return rootView;
	}

	private void loadProvinces() {
		// Runs first and needs locationEdit, assigned above, for the label.
		showSavedLocation(); 
		AssetManager assets = context.getAssets();
		provinces = new ArrayList<Map<String,Object>>();
		try {
			cityJson = CommonUtils.readStream(assets.open("newcitydata.json"));
			JSONObject jsonObject = new JSONObject(cityJson);
			Iterator<String> iterator = jsonObject.keys();
			Log.i("ok", "json===" + jsonObject);
			while (iterator.hasNext()) {
				Map<String, Object> citys = new HashMap<String, Object>();
				List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
				String key = iterator.next();
				// "province" is the only key that the adapter binds and the click handler reads.
				citys.put("province", key);
				// Throws JSONException if a value is not an object, which ends the parse with no
				// adapter set.
				JSONObject value = jsonObject.getJSONObject(key);
				citys.put(key, value);
				Log.i("ok", "key===" + key);
				Iterator<String> iterator2 = value.keys();
				while (iterator2.hasNext()) {
					Map<String, Object> elements = new HashMap<String, Object>();
					String string = iterator2.next();
					elements.put("cityName", value.getJSONObject(string));
					elements.put("cityId", value.getJSONObject(string).getInt("cityId"));
					elements.put("lng", value.getJSONObject(string).getString("lng"));
					elements.put("lat", value.getJSONObject(string).getString("lat"));
					list.add(elements);
				}
				provinces.add(citys);
			}
			// One row per province, in the order the parsed object returns its keys.
			SimpleAdapter adapter = new SimpleAdapter(context, provinces, R.layout.province_list_item, new String[] { "province" },
					new int[] { R.id.item_province_view });
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.i("ok", "province===" +provinces.get(position).get("province"));
					// Written and committed before showFragment(1) so that ProCityFragment finds
					// the new province when it loads.
					SpHelper.putString("province", provinces.get(position).get("province").toString());
					SpHelper.commit();
					((ProvinceActivity)mActivity).showFragment(1);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set outside the try, so the row stays tappable even when the asset fails to load or
		// parse.
		birthplaceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSessionState sessionState = AppSessionState.getInstance();
				// Posts the last location cached in AppSessionState, which ProCityFragment's
				// edit_user_info path writes.
				EventBus.getDefault().post(new LocationEvent(sessionState.getCachedLatitude(), sessionState.getCachedLongitude(), sessionState.getCachedCity()));
				mActivity.onBackPressed();
				mActivity.finish();
			}
		});
		
	}
	
	private Context context;
	private String lng,lat,locationName;
	/**
	 * Each of lat, lng and location_name is taken only when present in the headers map; a missing
	 * one keeps the field's prior value. The label is set, with a fixed prefix, only when
	 * location_name exists, and nothing happens when the map is null.
	 */
	private void showSavedLocation() {
		Map<String, String> heads = DoveboxApp.getInstance().getHeaders();
		if (heads != null) {
			if (heads.get("lat")!= null) {
				lat = heads.get("lat");
			}
			if (heads.get("lng")!= null) {
				lng = heads.get("lng");
			}
			if (heads.get("location_name")!= null) {
				locationName = heads.get("location_name");
				locationEdit.setText("中国  "+locationName);
			}
		}
	}
}
