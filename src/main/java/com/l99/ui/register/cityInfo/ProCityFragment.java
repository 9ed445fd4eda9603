/*
 * Lists the cities of one province and applies a tapped city as a location. loadCities parses the
 * bundled newcitydata.json asset and shows only the province saved under the "province"
 * preference. A tap stores the city and its coordinates in preferences. Unless the page was opened
 * from "userlist", it then updates the current user, sends the location to the server and lets
 * handleSaveResult act on the reply. Otherwise it bumps a per-VIP city counter, posts a
 * LocationEvent and closes. The lat, lng and cityName fields carry the tapped city to
 * handleSaveResult.
 */
package com.l99.ui.register.cityInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.chat.text.LocationEvent;
import com.l99.image2.CommonUtils;
import com.l99.prefs.SpHelper;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ProCityFragment extends BaseFrag {
	private String cityJson;
	private List<Map<String, Object>> provinces;
	private View rootView;
	private ListView listView;
	private String fromWhere;
	private TextView titleView;
	private LinearLayout birthplaceLayout;
	private String provinceName;

	@Override
	protected void setHeaderTop(HeaderBackTopView headerTop) {
		headerTop.setBackVisible(true);
		headerTop.setTitle(getString(R.string.label_input_city));
	}

	@Override
	protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.province_layer, null);
		// context must be set before loadCities, which opens the asset through it and builds the
		// adapter with it.
		context = getActivity();
		initViews();
		// Runs after initViews because it attaches the adapter to listView.
		loadCities();
		return rootView;
	}

	private void initViews() {
		birthplaceLayout = (LinearLayout) rootView.findViewById(R.id.location_birthplace);
		// The saved-location shortcut row and the message line of the shared province_layer layout
		// are hidden on this page.
		birthplaceLayout.setVisibility(View.GONE);
		msgView = (TextView) rootView.findViewById(R.id.loaction_msg);
		titleView = (TextView) rootView.findViewById(R.id.loaction_center_title);
		titleView.setText(getResources().getString(R.string.label_all));
		msgView.setVisibility(View.GONE);
		listView = (ListView) rootView.findViewById(R.id.list_location_province);
	}

	private Dialog dialog;
	private TextView msgView;
	private Context context;
	private void loadCities() {
		// ProvinceActivity writes from_where from its launch extras, and ProvinceFragment writes
		// province when a province is tapped.
		fromWhere = SpHelper.getString("from_where", null);
		provinceName = SpHelper.getString("province", null);
		AssetManager assets = context.getAssets();
		provinces = new ArrayList<Map<String,Object>>();
		try {
			// The asset is one object keyed by province name, and each value is keyed by city name
			// with cityId, lng and lat. For {"P":{"C":{"cityId":7,"lng":"x","lat":"y"}}} the loop
			// yields one row map {cityName:"C", cityId:7, lng:"x", lat:"y"} for province P.
			cityJson = CommonUtils.readStream(assets.open("newcitydata.json"));
			JSONObject jsonObject = new JSONObject(cityJson);
			Iterator<String> iterator = jsonObject.keys();
			Log.i("ok", "json===" + jsonObject);
			while (iterator.hasNext()) {
				Map<String, Object> citys = new HashMap<String, Object>();
				List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
				String key = iterator.next();
				// Each province entry keeps its name and its raw JSON object, and the entries are
				// collected into provinces.
				citys.put("province", key);
				JSONObject value = jsonObject.getJSONObject(key);
				citys.put(key, value);
				Log.i("ok", "key1===" + key);
				Iterator<String> iterator2 = value.keys();
				while (iterator2.hasNext()) {
					Map<String, Object> elements = new HashMap<String, Object>();
					String city = iterator2.next();
					elements.put("cityName", city);
					// A city missing cityId, lng or lat throws JSONException, which ends the whole
					// parse. The catch below only prints it, so if this happens before the chosen
					// province is reached, the list stays empty.
					elements.put("cityId", value.getJSONObject(city).getInt("cityId"));
					elements.put("lng", value.getJSONObject(city).getString("lng"));
					elements.put("lat", value.getJSONObject(city).getString("lat"));
					list.add(elements);
				}
				// Every province is parsed, but only the one matching the saved name gets an
				// adapter and a click listener.
				if (provinceName.equals(key)) {
					SimpleAdapter adapter = new SimpleAdapter(context, list,
							R.layout.cityname_item_layer, new String[] { "cityName" },
							new int[] { R.id.item_city_view });
					listView.setAdapter(adapter);
					// A final alias so the anonymous listener can index the rows it was built
					// with.
					final List<Map<String, Object>> list2 = list;
					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Log.i("tag", "选中了:" + list2.get(position).get("cityName")+",lng:"+list2.get(position).get("lng")+",lat:"+list2.get(position).get("lat").toString());
							// These are saved before branching, so both paths leave the last
							// tapped city in preferences.
							SpHelper.putString("pro_local_name", list2.get(position).get("cityName").toString());
							SpHelper.putString("pro_lng", list2.get(position).get("lng").toString());
							SpHelper.putString("pro_lat", list2.get(position).get("lat").toString());
							SpHelper.commit();
							if (!fromWhere.equals("userlist")) {
								// Kept in fields rather than locals because handleSaveResult reads
								// lat, lng and cityName after the asynchronous reply.
								lat = list2.get(position).get("lat").toString();
								lng = list2.get(position).get("lng").toString();
								cityName = list2.get(position).get("cityName").toString();
								TextView tv = (TextView)view.findViewById(R.id.city_sure);
								tv.setVisibility(View.VISIBLE);
								// Double.valueOf throws NumberFormatException if the asset
								// coordinates are not numeric text.
								DoveboxApp.getInstance().getCurrentUser().lat = Double.valueOf(lat);
								DoveboxApp.getInstance().getCurrentUser().lng = Double.valueOf(lng);
								DoveboxApp.getInstance().getCurrentUser().local_name = cityName;
								DoveboxApp.getInstance().setCurrentUser(DoveboxApp.getInstance().getCurrentUser());
								ApiClient.getInstance().updateLocation(lng, lat, cityName).enqueue(new BaseApiCallback<Response>() {
									@Override
									public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
										// body() is null for a non-success HTTP reply, and
										// handleSaveResult treats that as nothing to do.
										handleSaveResult(response.body(), cityName);
									}

									@Override
									public void onFailure(Call<Response> call, Throwable t) {
										super.onFailure(call, t);
										if (mActivity == null) {
	                                        return;
	                                    }
										if (dialog != null) {
											dialog.cancel();
										}
									}
								});
							} else {
								Log.i("tag", "来自 userlist)");
								int vip_flag = DoveboxApp.getInstance().getCurrentUser().vip_flag;
								int cityIndex = getSavedCityIndex(vip_flag);
				            	// The count key is the VIP flag followed by a fixed suffix. A
				            	// stored count of 2 for flag 1 becomes 3, and a missing count
				            	// starts from 0 and becomes 1. The saved city under the sibling
				            	// key is then removed.
				            	SpHelper.putInt(vip_flag + com.l99.bedutils.text.CommonUtils.getCityCountKeySuffix(), cityIndex+1);
				            	SpHelper.remove(vip_flag + com.l99.bedutils.text.CommonUtils.getCityKeySuffix());
				            	SpHelper.commit();
				            	// These locals shadow the lat and lng fields, which this branch
				            	// leaves unchanged.
				            	String lat = list2.get(position).get("lat").toString();
				            	String lng = list2.get(position).get("lng").toString();
				            	String name = list2.get(position).get("cityName").toString();
				            	// Hands the chosen city to any LocationEvent subscriber, then
				            	// closes with a slide-right animation.
				            	EventBus.getDefault().post(new LocationEvent(lat,lng,name));
				            	mActivity.finish();
				            	mActivity.overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
							}
						}
					});
				}
				provinces.add(citys);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Acts only on a non-null, successful reply and branches on fromWhere. "register" finishes the
     * host activity, and "userSpace" returns the city as village_location with RESULT_OK.
     * "edit_user_info" caches the coordinates and city in AppSessionState, shows a toast and posts
     * a LocationEvent. Every success path, including any other fromWhere value, ends by finishing
     * mActivity.
     */
    private void handleSaveResult(Response result, String city) {
        if (mActivity == null) {
            return;
        }
        if (result != null && result.isSuccess()) {
            Intent intent = new Intent();
            Bundle data = new Bundle();
            if (result.isSuccess()) {
                if (!TextUtils.isEmpty(fromWhere) && fromWhere.equals("register")) {
                	if (getActivity() != null) {
                		getActivity().finish();
        			}
                } else if (!TextUtils.isEmpty(fromWhere) && fromWhere.equals("userSpace")) {
                    data.putString("village_location", city);
                    intent.putExtras(data);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                } else if (!TextUtils.isEmpty(fromWhere) && fromWhere.equals("edit_user_info")) {
                    // Uses the lat and lng fields set by the click handler; the city parameter
                    // carries the same value as cityName.
                    AppSessionState.getInstance().setCachedLatitude(lat);
                    AppSessionState.getInstance().setCachedLongitude(lng);
                    AppSessionState.getInstance().setCachedCity(city);
                    ToastUtil.show(context.getResources().getString(R.string.msg_changed_notification));
                    EventBus.getDefault().post(new LocationEvent(lat, lng, cityName));
                }
                mActivity.finish();
            } else {
                String message = getString(R.string.change_bad_local);
                Dialog dialog = DialogHelper.showResourceOneButtonDialog(getActivity(),
                        android.R.drawable.ic_dialog_info, android.R.string.dialog_alert_title,
                        android.R.string.ok, message);
                dialog.show();
            }
        }
    }

    // 缓存城市点击位置
	private String lng;
	private String lat;
	private String cityName;

	/**
	 * Reads the per-VIP city count written in the userlist branch, defaulting to 0.
	 */
	private int getSavedCityIndex(int vipFlag) {
		return SpHelper.getInt(vipFlag + com.l99.bedutils.text.CommonUtils.getCityCountKeySuffix(), 0);
	}
}
