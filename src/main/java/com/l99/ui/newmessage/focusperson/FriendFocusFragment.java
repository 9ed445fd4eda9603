/*
 * Shows the user's followed contacts as an alphabetically sectioned, searchable list, with a
 * letter bar for jumping between sections. Contacts come from RelationshipDao. On the first visit,
 * while the focus_loaded preference is unset, they are fetched from the server, saved to the DAO
 * on a background executor and handed back on the main thread. Each change to contacts ends in
 * scheduleUpdate, which debounces through handler message 0 and then builds a fresh
 * FocusContactAdapter wrapped in a SectionedRecyclerAdapter. onDestroyView nulls the handler,
 * which turns later updates and loading dismissals into no-ops until onCreateView restores it.
 */
package com.l99.ui.newmessage.focusperson;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.CSBaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.prefs.SpHelper;
import com.l99.RecyclerViewConfigurator;
import com.l99.ui.newmessage.focusperson.relation.RelationshipDao;
import com.l99.ui.userinfo.activity.util.InputMethodUtils;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class FriendFocusFragment extends CSBaseFrag implements View.OnClickListener,
        XRecyclerView.LoadingListener {

    private TextView letterHint;

    private LetterBar letterBar;
    private XRecyclerView listView;

    private EditText searchEdit;

    /**
     * Message 0 rebuilds the list adapter and message 1 dismisses the loading dialog; both run on
     * the thread of the Looper the handler was created with.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    showFocusList();
                    break;
                case 1:
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    break;
            }
        }

    };

    // Kept so onCreateView can restore the handler after onDestroyView clears it.
    private final Handler viewHandler = handler;

    private Dialog loadingDialog;

    private Activity activity;
    private SectionedRecyclerAdapter titleAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private List<NYXUser> users;
    private List<RelationshipDao.RelationshipEntry> contacts;
    /**
     * Read from the from_web argument and passed to the adapter as select mode.
     */
    private boolean fromWeb;

    /**
     * User ids from the friendArr argument; when present, the adapter works in @-mention mode.
     */
    private ArrayList<String> friendIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is checked first because onCreateView can run again on the same fragment
        // instance after its view has been destroyed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        activity = getActivity();
        handler = viewHandler;

        View root = super.onCreateView(inflater, container, savedInstanceState);

        initViews(root);
        bindListeners();

        initData();
        return root;
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);

        if (handler != null) {
            // Dropping queued messages keeps a pending delayed rebuild from touching views that no
            // longer exist.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        super.onDestroyView();
    }

    /**
     * Runs on the main thread. Events posted with isChanged true, as
     * FocusContactAdapter posts after a removal, are ignored, because the adapter has already
     * updated its rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FocusChangedEvent event) {
        if (!event.isChanged()) {
            filterContacts();
        }
    }

    /**
     * Reloads contacts for the current search text, so a change made elsewhere keeps the active
     * filter.
     */
    private void filterContacts() {
        String keyword = searchEdit.getText().toString().trim();

        if (TextUtils.isEmpty(keyword)) {
            contacts = RelationshipDao.getInstance().getCaredUsers();
        } else {
            contacts = RelationshipDao.getInstance().searchCaredUsers(keyword);
        }

        scheduleUpdate();
    }

    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            friendIds = arguments.getStringArrayList("friendArr");
            fromWeb = arguments.getBoolean("from_web", false);
        }

        contacts = RelationshipDao.getInstance().getCaredUsers();

        // The flag is set only after a successful, non-empty server fetch, so every visit before
        // that fetches again.
        boolean isFocusListLoaded = SpHelper.getBoolean("focus_loaded", false);
        if (isFocusListLoaded) {
            scheduleUpdate();
        } else {
            requestFocusList();
        }
    }

    /**
     * Debounces rebuilds: each call cancels any pending message 0 and queues a new one 300 ms
     * later. Typing three characters 100 ms apart therefore gives a single rebuild 300 ms after
     * the last keystroke. Does nothing once the view has been destroyed.
     */
    private void scheduleUpdate() {
        if (handler == null) {
            return;
        }

        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Builds a new adapter on every call instead of updating the old one; the adapter copies
     * contacts, so its sorting and removals leave this list unchanged. The tracking event is
     * logged on each rebuild, including the first display.
     */
    private void showFocusList() {
        CommonUtils.trackEvent("focusP_search_click");

        FocusContactAdapter adapter = new FocusContactAdapter(activity, contacts);

        //已经@过的用户ID
        if (friendIds != null) {
            adapter.setFriendIds(friendIds);
        }

        adapter.setSelectMode(fromWeb);

        titleAdapter = new SectionedRecyclerAdapter(activity, R.layout.frag_focus_title_item, R.id.tvName, adapter);
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // An empty list first clears the recycler's child views. The first adapter is set
                // directly, and later ones are swapped in with the existing views removed and
                // recycled.
                if (contacts.size() == 0) {
                    listView.removeAllViewsInLayout();
                }
                if (listView.getAdapter() == null) {
                    listView.setAdapter(titleAdapter);
                } else {
                    listView.swapAdapter(titleAdapter, true);
                }
            }
        });


    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_focus_person;
    }

    @Override
    protected void initHeader(HeaderBackTopView headerBackTopView) {
    }

    private void initViews(View view) {
        letterHint = (TextView) view.findViewById(com.l99.R.id.text);

        letterBar = (LetterBar) view.findViewById(R.id.letter_bar);

        listView = (XRecyclerView) view.findViewById(R.id.list);
        RecyclerViewConfigurator.setupRecyclerView(activity, listView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);
        // Pull-to-refresh is turned off, while onRefresh remains attached through the loading
        // listener set below.
        listView.setPullRefreshEnabled(false);

        searchEdit = (EditText) view.findViewById(R.id.search);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        listView.setLoadingListener(this);

        // Cached for letter-bar scrolling, which acts only when it is a LinearLayoutManager.
        layoutManager = listView.getLayoutManager();
    }


    private void bindListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit runs a search, including the programmatic clears in onClick and
                // onRefresh.
                search(s.toString());
            }
        });

        letterBar.setOnLetterSelectListener(new LetterBar.OnLetterSelectListener() {
            @Override
            public void onLetterSelected(int selectedIndex, String letter, boolean isUp) {
                // The hint letter shows while the finger is down and hides on release.
                if (isUp) {
                    letterHint.setVisibility(View.GONE);
                } else {
                    letterHint.setVisibility(View.VISIBLE);
                    letterHint.setText(letter);
                }


                // The letter-bar index is translated by the sectioned adapter; when there is no
                // adapter yet or no mapping, this gives null and no scroll happens.
                Integer targetPosition = titleAdapter == null ? null : titleAdapter.getMappedPosition(selectedIndex);
                if (layoutManager instanceof LinearLayoutManager
                        && targetPosition != null) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(targetPosition, 0);
                }
            }
        });
    }

    private void search(String keyword) {
        contacts = RelationshipDao.getInstance().searchCaredUsers(keyword);
        scheduleUpdate();
    }


    /**
     * Shows the loading dialog and fetches the followed users. Success goes through
     * handleResponse, while failure ends loading and redisplays the contacts already read from the
     * DAO.
     */
    private void requestFocusList() {
        showLoading();

        ApiClient.getInstance()
                .fetchRelationship(1, 1000L)
                .enqueue(new BaseApiCallback<NYXResponse>() {
                    @Override
                    public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                        handleResponse(response.body());
                    }

                    @Override
                    public void onFailure(Call<NYXResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        onRequestFinished();
                        scheduleUpdate();
                    }
                });
    }

    private void showLoading() {
        if (activity == null) {
            return;
        }

        // The dialog is created once and reused, and a dialog that is already showing is left
        // alone.
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.showLoadingDialog((Context) activity, getString(R.string.reloading_need_patience));
        } else if (loadingDialog.isShowing()) {
            return;
        }

        loadingDialog.show();
    }

    private void dismissLoading() {
        if (handler == null) {
            return;
        }

        // Dismissal goes through the handler, so it is skipped once onDestroyView has nulled the
        // handler.
        handler.sendEmptyMessage(1);
    }

    private void handleResponse(NYXResponse body) {
        // Loading ends before the lifecycle checks, so the dialog and refresh indicator stop even
        // when the fragment has detached.
        onRequestFinished();

        if (activity == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        if (users == null) {
            users = new ArrayList<>();
        }

        if (body != null && body.isSuccess()) {
            users.clear();

            // A successful response with no users clears users but schedules no rebuild and leaves
            // focus_loaded unset.
            if (body.data.users != null && body.data.users.size() > 0) {
                users.addAll(body.data.users);
                SpHelper.putBoolean("focus_loaded", true);
                SpHelper.commit();

                populateFocusList();
            }
        } else {
            // On failure the cached contacts are shown, with an empty list created if none had
            // been loaded.
            if (contacts == null) {
                contacts = new ArrayList<>();
            }

            scheduleUpdate();
        }
    }

    private void populateFocusList() {
        // The snapshot keeps the background task independent of later changes to users.
        final List<NYXUser> fetchedUsers = new ArrayList<>(users);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<RelationshipDao.RelationshipEntry> entries = new ArrayList<>();

                for (NYXUser user : fetchedUsers) {
                    // Each fetched user is marked as followed and saved, and saveUser returns the
                    // entry that will be shown.
                    user.follow = 1;
                    RelationshipDao.RelationshipEntry entry = RelationshipDao.getInstance().saveUser(user, 1);
                    entries.add(entry);
                }

                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Back on the main thread, the server results replace the current contacts
                        // entirely before the debounced rebuild.
                        clearFocusList();
                        contacts.addAll(entries);
                        scheduleUpdate();
                    }
                });
            }
        });

    }

    private void clearFocusList() {
        if (contacts == null) {
            contacts = new ArrayList<>();
        } else {
            contacts.clear();
        }
    }

    private void onRequestFinished() {
        // Stops the XRecyclerView refresh indicator as well as the loading dialog.
        listView.refreshComplete();
        dismissLoading();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Cancel reloads the full list only when there was search text, and toggles the
                // soft keyboard either way.
                if (searchEdit.getText().length() > 0) {
                    searchEdit.setText("");
                    contacts = RelationshipDao.getInstance().getCaredUsers();
                    scheduleUpdate();
                }

                InputMethodUtils.toggleSoftInputIfUnset(activity);
                break;
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        CommonUtils.trackEvent("focusP_refresh_pull");
        // Clearing the search first makes the refreshed list unfiltered.
        searchEdit.setText("");
        requestFocusList();
    }
}
