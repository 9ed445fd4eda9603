/*
 * Builds a screen of user-search filters from a server-supplied list and broadcasts the user's
 * choices when they press the title-bar action. getContainerView starts loading, either from a
 * per-day JSON file in the cache directory or by a network request that also writes that file;
 * both paths end in filterCallback.onFiltersReady, which records which filters are VIP-only and
 * then builds one row per filter into filterContainer. The first two filters become rows of
 * mutually exclusive check boxes, a location row is inserted before the third, and the rest become
 * spinners. filterViews links each filter key to its row so applyFilters can read the choices
 * back, save selected indices in AppSessionState and send the values in a broadcast intent.
 */
package com.l99.ui.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.SearchFilter;
import com.l99.api.nyx.httpclient.CSSearchFilterResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.chat.text.LocationEvent;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.CancelListener;
import com.l99.interfaces.ConfirmListener2;
import com.l99.prefs.ActivityNav;
import com.l99.ui.personal.VIPCenterAct;
import com.l99.ui.register.cityInfo.ProvinceActivity;
import com.l99.widget.HeaderBackTopView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("InflateParams")
public class UserSearchFilterActivity extends BaseAct {

	private LayoutInflater inflater;
	/**
	 * Filter definitions in server order; null until the cache or the network response fills them,
	 * and buildFilterViews relies on the order to decide which rows get check boxes.
	 */
	private List<SearchFilter> filters;
	/**
	 * Gives the day part of the cache file name, so each calendar day reads and writes its own
	 * file.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private LinearLayout filterContainer;
	private String provinceName;
	private String cityName;
	/**
	 * Filled only by a LocationEvent during this screen's life; applyFilters saves the picked
	 * place only when this is non-empty.
	 */
	private String locationText;
	/**
	 * Stays null until buildFilterViews creates the location row, so onEvent skips the update if
	 * an event arrives before then.
	 */
	private TextView locationView = null;
	/**
	 * Maps filter key to its vip_only flag; built in onFiltersReady before the views, because
	 * buildFilterViews reads it to decide which spinners need the VIP gate.
	 */
	private HashMap<String, Boolean> vipOnlyMap;

	@Override
	protected View getContainerView() {
		// EventBus throws if the same subscriber registers twice, so the check keeps a repeated
		// call of this method from failing.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		inflater = LayoutInflater.from(this);
		ScrollView root = new ScrollView(this);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		root.setBackgroundColor(ActivityCompat.getColor(this, R.color.text_color_common));
		root.setPadding(0, com.l99.image2.CommonUtils.dp2px(this, 8.0F), 0, 0);
		filterContainer = new LinearLayout(this);
		filterContainer.setOrientation(LinearLayout.VERTICAL);
		filterContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// Runs before the container is attached; on the cache path the rows are built
		// synchronously here, on the network path they are added later when the response arrives.
		loadFilters();
		root.addView(filterContainer, ll);
		
		return root;
	}

	@Override
	protected void setTitleTop(HeaderBackTopView header_ll) {
		header_ll.setBackVisible(true);
		header_ll.setTitle("筛选");
		header_ll.setRightAction("确定", new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						// Order matters: choices are read from the views and broadcast before
						// finish tears the screen down.
						CommonUtils.trackEvent("filterP_confirm_click");
						applyFilters();
						finish();
					}
				});
	}

	/**
	 * When restoreCachedFilters returns false (no file for today, or a cached filter without
	 * options), the list is fetched from the server instead.
	 */
	private void loadFilters() {
		if (restoreCachedFilters())// has cached
		{
			return;
		} else {
			// no cache
			requestFilters();
		}
	}

	private void requestFilters() {

		ApiClient.getInstance().getSearchFilters().enqueue(new BaseApiCallback<CSSearchFilterResponse>() {

			@Override
			public void onResponse(Call<CSSearchFilterResponse> call,
					Response<CSSearchFilterResponse> response) {

				// body() may be null for a non-2xx reply; handleFilterResponse treats null as
				// failure and closes the screen.
				handleFilterResponse(response.body());
			}

			@Override
			public void onFailure(Call<CSSearchFilterResponse> call, Throwable t) {
				super.onFailure(call, t);
				// With no filters to show, the screen is closed rather than left empty.
				filterCallback.closeFilter();
			}

		});
	}

	private void handleFilterResponse(CSSearchFilterResponse resp) {
		if (resp == null || !resp.isSuccess()) {
			filterCallback.closeFilter();
			return;
		}

		// The list is kept even when null, but only a non-null list is written to the cache.
		filters = resp.data;

		if (filters != null) {
			Gson gson = new Gson();
			// The whole response object is serialized, not just the list, so restoreCachedFilters
			// can parse the file back as a CSSearchFilterResponse.
			String jsonString = gson.toJson(resp);
			cacheFilters(jsonString);
		}

		filterCallback.onFiltersReady();
	}

	/**
	 * Walks filters once, but the loop counter is pushed back at index 2 so that the location row
	 * can be inserted without consuming a filter. Example with five filters: passes i=0 and i=1
	 * give check-box rows, i=2 gives the location row and resets i to 1, and the next passes i=2,
	 * 3, 4 give three spinners.
	 */
	private void buildFilterViews() {
		filterViews = new HashMap<String, Object>();
		// True until the location row has been added, so that row is inserted exactly once.
		boolean isLocation = true;
		// Counts check-box rows built so far; createCheckBox uses it to give the first row wider
		// boxes.
		int index = 0;
		for (int i = 0; i < filters.size(); i++) {
			SearchFilter filter = filters.get(i);
			int size = filter.options.size();
			if (i > 1) {
				RelativeLayout spinnerRow = (RelativeLayout) inflater.inflate(
						R.layout.item_spinner_simple, null);
				filterContainer.addView(spinnerRow);
				Spinner spinner = (Spinner) spinnerRow.findViewById(R.id.Spinner);
				if (isLocation) {
					// The loop's i++ brings i back to the same value, so this filter is built as a
					// spinner on the next pass.
					i = i - 1;
					isLocation = false;
					spinnerRow.findViewById(com.l99.R.id.title).setVisibility(View.VISIBLE);
					((TextView) spinnerRow.findViewById(R.id.tv_title)).setText("地理位置");
					if (!TextUtils.isEmpty(AppSessionState.getInstance().getLocationText())) {
						((TextView) spinnerRow.findViewById(R.id.result)).setText(AppSessionState
								.getInstance().getLocationText());
					} else {
						((TextView) spinnerRow.findViewById(R.id.result)).setText("");
					}
					((TextView) spinnerRow.findViewById(R.id.tv_title)).setTextSize(16);
					locationView = (TextView) spinnerRow.findViewById(R.id.result);

					// The location row reuses the spinner layout but only shows a title and the
					// picked place.
					spinner.setVisibility(View.GONE);
					// The picked place comes back asynchronously as a LocationEvent handled by
					// onEvent.
					spinnerRow.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Bundle bundle = new Bundle();
							bundle.putString("from", "userlist");
							ActivityNav.startActivity(UserSearchFilterActivity.this,
									ProvinceActivity.class, bundle,
									com.l99.R.anim.slide_in_from_right,
									com.l99.R.anim.slide_out_to_left);
						}
					});
				} else {
					// A placeholder entry named after the filter goes at position 0, so spinner
					// position p matches filter.options index p - 1. For example, position 3 is
					// options[2], and applyFilters uses the same offset.
					final SearchFilter.option optionFirst = filter.getOptionInstance();
					optionFirst.names.zh_CN = filter.names.zh_CN;
					((TextView) spinnerRow.findViewById(R.id.tv_title))
							.setText(filter.names.zh_CN);
					filterViews.put(filter.key, spinner);
					final List<SearchFilter.option> optionList = new ArrayList<SearchFilter.option>();
					optionList.addAll(filter.options);
					optionList.add(0, optionFirst);
					FilterOptionAdapter optionAdapter = new FilterOptionAdapter(optionList);
					optionAdapter
							.setDropDownViewResource(R.layout.item_spinner_dropdown_center);
					spinner.setAdapter(optionAdapter);
					// Only spinners of VIP-only filters get the touch gate. Check-box rows never
					// get it.
					if (vipOnlyMap != null && vipOnlyMap.get(filter.key)) {
						spinner.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View arg0, MotionEvent arg1) {
								if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
									CommonUtils.trackLabeledEvent(optionList.get(0).names.zh_CN, "filterP_vipChoice_click");
								}
								// Returning true consumes the touch, so a non-VIP user gets the
								// dialog and the spinner does not open.
								return filterCallback.checkVipAccess();
							}
						});
					}
					
					// The cached value is the spinner position that applyFilters saved,
					// placeholder included, so it is restored without any offset; -1 means no
					// saved choice.
					if (AppSessionState.getInstance().getIntCache(filter.key) != -1) {
						spinner.setSelection(AppSessionState.getInstance().getIntCache(filter.key));
					}

					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						// A Spinner reports a selection once after its adapter and selection are
						// set; this flag keeps that automatic call out of the tracking.
						private boolean firstSelection = true;
						
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							if (!firstSelection) {
								String optionName = optionList.get(0).names.zh_CN;
								String theValue = optionList.get(position).names.zh_CN;
								if (position != 0 && view instanceof TextView) {
									((TextView) view).setTextColor(ActivityCompat.getColor(UserSearchFilterActivity.this, R.color.grouplist_text_gray));
								} else if (view instanceof TextView) {
									((TextView) view).setTextColor(ActivityCompat.getColor(UserSearchFilterActivity.this, R.color.search_filter_condition_color));
								}
								if (optionName.equals("是单身吗")) {
									CommonUtils.trackLabeledEvent(theValue, "filterP_status_choose");
								} else if (optionName.equals("多大岁数")) {
									CommonUtils.trackLabeledEvent(theValue, "filterP_age_choose");
								} else if (optionName.equals("火不火辣")) {
									CommonUtils.trackLabeledEvent(theValue, "filterP_figure_choose");
								} else if (optionName.equals("是不是处女")) {
									CommonUtils.trackLabeledEvent(theValue, "filterP_constellation_choose");
								}
							} else {
								firstSelection = false;
							}
							// The placeholder's label is cleared from the closed spinner, so an
							// unset filter shows only its row title.
							if (position == 0 && view instanceof TextView) {
								((TextView) view).setText("");
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
				}
			} else {
				LinearLayout linearLayout = (LinearLayout) inflater.inflate(
						R.layout.item_radiogroup_simple, null);
				filterContainer.addView(linearLayout);
				final LinearLayout radioGroup = (LinearLayout) linearLayout
						.findViewById(R.id.rg_select);
				filterViews.put(filter.key, radioGroup);
				((TextView) linearLayout.findViewById(R.id.tv_title)).setText(filter.names.zh_CN);
				// A prompt entry whose label contains 请 is removed from filter.options itself.
				// Check-box positions then line up with the options list that applyFilters
				// indexes.
				if (filter.options.get(0).names.zh_CN.contains("请")) {
					filter.options.remove(0);
				}

				// The check-box position applyFilters saved for this key, or -1 if it saved none.
				final int savedIndex = AppSessionState.getInstance().getIntCache(filter.key);
				
				// At most four boxes are shown per row.
				for (int gradation = 0; gradation < filter.options.size() && gradation < 4 ; gradation++) {
					
					final SearchFilter.option option = filter.options.get(gradation);
					// Records the positions of the male, female and all options so other code can
					// map a gender to a box.
					saveGenderChoice(option, gradation);
					final CheckBox checkBox = createCheckBox(size, index, gradation, option);
					radioGroup.addView(checkBox);

					// Dividers go only between boxes, not after the last option.
					if (gradation != filter.options.size() - 1) {
						View lineView = new View(DoveboxApp.getInstance());
						RadioGroup.LayoutParams lineLp = new RadioGroup.LayoutParams(DoveboxApp
								.getInstance().dpToPx(1), DoveboxApp.getInstance().dpToPx(16));
						lineView.setBackgroundColor(ActivityCompat.getColor(DoveboxApp.getInstance(), R.color.divider_color));
						lineView.setLayoutParams(lineLp);
						radioGroup.addView(lineView);
					}

					if (savedIndex == gradation) {
						checkBox.setChecked(true);// select saved
					}

					// With nothing saved, the box labelled 全部 is checked by default.
					if (savedIndex == -1 && checkBox.getText().toString().trim().equals("全部")) {
						checkBox.setChecked(true);
					}

					// Checking a box unchecks the others in the same row, so the row acts as a
					// single choice. Unchecking the only checked box leaves the row empty, which
					// applyFilters stores as no choice.
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
							if (ischecked) {
								if (filter.names.zh_CN.equals("性别")) {
									CommonUtils.trackLabeledEvent(
											checkBox.getText().toString(),
											"filterP_sex_choose");
								} else if (filter.names.zh_CN.equals("最后登录时间")) {
									CommonUtils.trackLabeledEvent(
											checkBox.getText().toString(),
											"filterP_time_choose");
								}
								// The row also holds divider views, so only CheckBox children are
								// touched.
								int count = radioGroup.getChildCount();
								for (int j = 0; j < count; j++) {
									View v = radioGroup.getChildAt(j);
									if (v instanceof CheckBox) {
										CheckBox cb = (CheckBox) v;
										if (cb != checkBox) {
											if (cb.isChecked()) {
												cb.setChecked(false);
											}
										}
									}
								}

							}
						}
					});
				}
				index++;
			}
		}
	}

	/**
	 * Stores a code (1 for 男性, 0 for 女性, -1 for 全部) together with the box position; any other
	 * label is ignored.
	 */
	private void saveGenderChoice(final SearchFilter.option option,
			int gradationIndex) {
		AppSessionState appSessionState;
		String optionZhCN = option.names.zh_CN;
		if (!TextUtils.isEmpty(optionZhCN) && optionZhCN.equals("男性")) {
			appSessionState = AppSessionState.getInstance();
			appSessionState.putGenderPosition(1, gradationIndex);
		} else if (!TextUtils.isEmpty(optionZhCN) && optionZhCN.equals("女性")) {
			appSessionState = AppSessionState.getInstance();
			appSessionState.putGenderPosition(0, gradationIndex);
		} else if (!TextUtils.isEmpty(optionZhCN) && optionZhCN.equals("全部")) {
			appSessionState = AppSessionState.getInstance();
			appSessionState.putGenderPosition(-1, gradationIndex);
		}
	}

	/**
	 * Here position is the check-box row number and index is the box's place within the row. The
	 * first row gets 64dp-wide boxes with 10dp side margins and the others get 52dp with 4dp. The
	 * last box, and in later rows the fourth, gets no margins.
	 */
	private CheckBox createCheckBox(int size, int position, int index,
			final SearchFilter.option option) {
		CheckBox checkBox = new CheckBox(this);

		checkBox.setText(option.names.zh_CN);
		checkBox.setTextColor(getResources().getColorStateList(R.color.selector_tryst_filter_item));
		checkBox.setTextSize(16);
		if (position == 0) {// radio the first group
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(DoveboxApp.getInstance()
					.dpToPx(64), DoveboxApp.getInstance().dpToPx(30));
			if (size == index + 1) {// the last
				lp.setMargins(0, 0, 0, 0);
			} else {
				lp.setMargins(DoveboxApp.getInstance().dpToPx(10), 0, DoveboxApp.getInstance()
						.dpToPx(10), 0);
			}
			checkBox.setLayoutParams(lp);
			checkBox.setGravity(Gravity.CENTER);

		} else {// others

			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(DoveboxApp.getInstance()
					.dpToPx(52), DoveboxApp.getInstance().dpToPx(30));

			if (size == index + 1 || index == 3) {
				lp.setMargins(0, 0, 0, 0);
			} else {
				lp.setMargins(DoveboxApp.getInstance().dpToPx(4), 0, DoveboxApp.getInstance()
						.dpToPx(4), 0);
			}

			checkBox.setLayoutParams(lp);
			checkBox.setGravity(Gravity.CENTER);
			checkBox.setPadding(0, 0, 0, 0);

		}
		// The default check mark is hidden, so only the text colour selector shows the checked
		// state.
		checkBox.setButtonDrawable(android.R.color.transparent);
		return checkBox;
	}

	/** Loads today's cached filters; returns false when the cache file is missing or holds a filter without options. */
	private boolean restoreCachedFilters() {
		// When filters is already set, nothing is read and true is returned, so loadFilters makes
		// no request.
		if (filters == null) {
			// The name is search_filter_ followed by the eight-digit day, so only a file written
			// today matches.
			String fileName = "search_filter_" + dateFormat.format(new Date());
			File cacheFile = new File(this.getCacheDir(), fileName);
			if (!cacheFile.exists()) {
				return false;
			}

			try {
				FileInputStream fis = new FileInputStream(cacheFile);
				StringBuffer sb = new StringBuffer();
				byte[] data = new byte[4096];
				int len = 0;
				while ((len = fis.read(data)) != -1) {
					sb.append(new String(data, 0, len, "utf-8"));
				}
				// An empty file leaves filters unset and builds no rows, yet still reports
				// success.
				if (sb.length() > 0) {
					Gson gson = new Gson();
					CSSearchFilterResponse resp = gson.fromJson(sb.toString(),
							CSSearchFilterResponse.class);
					filters = resp.data;
					// Any filter without options makes the whole cache invalid. The file is
					// deleted so the next attempt writes a fresh copy from the network.
					for (SearchFilter item : filters)
					{
						if(item.options == null)
						{
							cacheFile.delete();
							return false;
						}
					}
					// Read errors are caught below and also end in a true return.
					filterCallback.onFiltersReady();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Writes on a TaskExecutor thread so file I/O stays off the main thread.
	 */
	private void cacheFilters(final String json) {
		Runnable task = new Runnable() {

			@Override
			public void run() {
				String fileName = "search_filter_"
						+ dateFormat.format(new Date());
				File cacheFile = new File(getCacheDir(), fileName);

				// An existing file for today is never overwritten, so the first saved response of
				// the day is the one later screens read.
				if (!cacheFile.exists()) {
					try {
						FileOutputStream fos = new FileOutputStream(cacheFile,
								false);
						fos.write(json.getBytes("utf-8"));
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		TaskExecutor.getInstance().execute(task);
	}

	/**
	 * Builds a broadcast with one extra per filter key holding the chosen option value, or an
	 * empty string when nothing is chosen. It saves each row's selection for the next visit and
	 * collects the chosen labels for display. With no filters nothing is sent.
	 */
	private void applyFilters() {
		StringBuilder sb = new StringBuilder();
		// Receivers registered for the action user_list_diy get the chosen values.
		Intent intent = new Intent("user_list_diy");
		StringBuffer keyList = new StringBuffer("");
		if (filters != null) {
			if (filters.size() == 0) {
				return;
			}
			for (SearchFilter filter : filters) {
				String value = "";
				// The row type shows how the choice is read. Check-box rows give an index into
				// filter.options, and spinner rows give that index plus one for the placeholder.
				if (filterViews.get(filter.key) instanceof LinearLayout) {
					LinearLayout layout = (LinearLayout) filterViews.get(filter.key);
					List<CheckBox> views = new ArrayList<CheckBox>();
					for(int i = 0;i<layout.getChildCount();i++){
						if(layout.getChildAt(i) instanceof CheckBox){
							views.add((CheckBox) layout.getChildAt(i));
						}
					}
					boolean isCheckBox = false;
					for (int i = 0; i < views.size(); i++) {
						if (views.get(i).isChecked()) {
							// Box i maps to options[i] because the prompt entry was removed while
							// building and the boxes were added in option order.
							value = filter.options.get(i).value;
							if (!filter.names.zh_CN.equals("最后登录时间")) {
								sb.append(filter.options.get(i).names.zh_CN+" ");
							}
							AppSessionState.getInstance().putIntCache(filter.key, i);
							isCheckBox = true;
							break;
						}
					}
					// An empty row is saved as 2 for the 性别 filter and as -1 for the others; -1
					// means the default 全部 box is checked next time.
					if(!isCheckBox){
						if(filter.names.zh_CN.equals("性别")){
							AppSessionState.getInstance().putIntCache(filter.key, 2);
						}else{
							AppSessionState.getInstance().putIntCache(filter.key, -1);
						}
					}
				} else if (filterViews.get(filter.key) instanceof Spinner) {
					Spinner spinner = (Spinner) filterViews.get(filter.key);
					int selectedItemPosition = spinner.getSelectedItemPosition();
					// Position 0 is the placeholder, so only positions 1 and up carry a value.
					if (selectedItemPosition < 1) {
						AppSessionState.getInstance().putIntCache(filter.key, -1);
					} else {
						value = filter.options.get(spinner.getSelectedItemPosition() - 1).value;
						sb.append(filter.options.get(spinner.getSelectedItemPosition() - 1).names.zh_CN+" ");
						AppSessionState.getInstance().putIntCache(filter.key, selectedItemPosition);
					}
				}
				// Builds a comma-separated list such as gender,age so receivers know which extras
				// to read.
				if (keyList.length() > 0) {
					keyList.append(',');
				}
				keyList.append(filter.key);

				intent.putExtra(filter.key, value);
			}
			if (keyList.length() > 0) {
				intent.putExtra("keylist", keyList.toString());
			}
			sendBroadcast(intent);
			AppSessionState.getInstance().setRegistered(true);
			// The picked place is saved only if the user chose one on this visit; otherwise the
			// earlier stored location is left as it was.
			if(!TextUtils.isEmpty(locationText)) {
				AppSessionState.getInstance().setPickedLocationName(locationText);
				AppSessionState.getInstance().setPickedProvince(provinceName);
				AppSessionState.getInstance().setPickedCity(cityName);
			}
			// Chosen labels joined by spaces, leaving out the last-login-time row.
			AppSessionState.getInstance().setInputText(sb.toString().trim());
		}
	}

	/**
	 * Filter key to its row view: a LinearLayout of check boxes or a Spinner. The location row has
	 * no entry.
	 */
	HashMap<String, Object> filterViews;

	/**
	 * Holds option objects although typed for strings, and sets each row's text from names.zh_CN
	 * instead of the item's toString.
	 */
	class FilterOptionAdapter extends ArrayAdapter<String> {
		private List<SearchFilter.option> options;

		public FilterOptionAdapter(@SuppressWarnings("rawtypes") List list) {
			super(UserSearchFilterActivity.this,
					R.layout.item_spinner_dropdown_right , list);
			this.options = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v;
			if (convertView != null)
				v = (TextView) convertView;
			else {
				convertView = super.getView(position, convertView, parent);
				v = (TextView) convertView;
			}
			// Reused views are relabelled in place; new ones come from ArrayAdapter with the
			// layout passed in the constructor.
			v.setText(this.options.get(position).names.zh_CN);
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			TextView v;
			if (convertView != null)
				v = (TextView) convertView;
			else {
				convertView = super.getDropDownView(position, convertView,
						parent);
				v = (TextView) convertView;
			}
			v.setText(this.options.get(position).names.zh_CN);
			return convertView;
		}
	}

	/**
	 * Callbacks shared by the loading paths and the spinner touch gate.
	 */
	private interface FilterActions {
		void onFiltersReady();
		boolean checkVipAccess();
		void closeFilter();
	}
	
	private FilterActions filterCallback = new FilterActions() {
		
		// Created on first need and reused on later touches.
		private Dialog vipDialog;
		
		@Override
		public void onFiltersReady() {
			//init vipOnly map
			if (filters != null && filters.size() > 0) {
				// Must run before buildFilterViews, which reads this map for each spinner.
				vipOnlyMap = new HashMap<String, Boolean>();
				for (SearchFilter searchFilter : filters) {
					vipOnlyMap.put(searchFilter.key, searchFilter.vip_only);
				}
			}
			buildFilterViews();
		}
		
		@Override
		public boolean checkVipAccess() {
			// Returns false for a logged-in VIP so the spinner works normally; everyone else gets
			// the dialog and the touch is consumed.
			NYXUser user = DoveboxApp.getInstance().getCurrentUser();
			//is vip
			if (user != null && user.isVip()) {
				return false;
			}
			//not vip
			if (vipDialog == null) {
				// Confirming opens the VIP centre with a flag marking this screen as the source.
				vipDialog = DialogHelper.createConfirmDialog(UserSearchFilterActivity.this, getString(R.string.remind),"高级筛选仅限会员使用，是否成为会员？", -1, "确定", "关闭", new ConfirmListener2() {

                            @Override
                            public void confirmListener() {
                                CommonUtils.trackLabeledEvent("确定", "filterP_vipHint_choose");
                                vipDialog.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("bought_from_user_search_filter", true);
                                ActivityNav.startActivity(UserSearchFilterActivity.this, VIPCenterAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                            }
						}, new CancelListener() {

							@Override
							public void onCancel() {
								CommonUtils.trackLabeledEvent("取消", "filterP_vipHint_choose");
							}
						});
			}
			vipDialog.show();
			return true;
		}
		
		@Override
		public void closeFilter() {
			// Used when filters cannot be loaded, so the user goes back instead of seeing an empty
			// screen.
			finish();
			overridePendingTransition(com.l99.R.anim.slide_in_from_left,com.l99.R.anim.slide_out_to_right);
		}
	};
	
	@Override
	protected void onDestroy() {
		// Matches the registration in getContainerView so this finished screen receives no more
		// events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		CommonUtils.trackEvent("filterP_back_click");
		finish();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left,com.l99.R.anim.slide_out_to_right);
	}
	
	/**
	 * Delivered on the main thread because it updates locationView directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LocationEvent locationEvent){
		provinceName = locationEvent.getProvinceName();
		cityName = locationEvent.getCityName();
		locationText = locationEvent.getLocationText();
		if (locationView != null) {
			locationView.setText(locationText);
			locationView.setTextColor(ActivityCompat.getColor(this, R.color.grouplist_text_gray));
		}
	}
}
