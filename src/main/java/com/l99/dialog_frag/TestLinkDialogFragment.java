/*
 * Test dialog that checks whether server domains answer over HTTP and shows the outcome in a text
 * view. An empty input pings the servers from six groups of the stored app config and builds one
 * growing report. A typed domain gets a single GET timed for latency. Requests run asynchronously,
 * and each callback reports through showToast, which here writes to the result view instead of a
 * toast.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.AppConfigResponse;
import com.l99.bedchat.R;
import com.l99.widget.ToastUtil;

import com.l99.prefs.SpHelper;

import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开网页，检测网络情况
 */
public class TestLinkDialogFragment extends CSBaseDialogFragment {

    /**
     * The list lives as long as the fragment and is never cleared, so a later empty-input click
     * appends the config lists again and pings the earlier entries too.
     */
    private List<String> serverUrls = new ArrayList<>();

    private EditText input;
    private Button checkButton;
    private TextView resultView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_frag_test_link, container, true);

        input = (EditText) root.findViewById(R.id.edit);
        checkButton = (Button) root.findViewById(R.id.btn);
        resultView = (TextView) root.findViewById(R.id.result);

        checkButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String domain = input.getText().toString();

                StringBuilder showText = new StringBuilder();
                // One StringBuilder is shared by all ping callbacks of this click, so their lines
                // collect into a single report.
                if (TextUtils.isEmpty(domain)) {
                    // can test all
                    AppConfigResponse appConfigResponse = AppSessionState.getInstance().getAppConfig();
                    // Without stored config the check stops with a message. Otherwise the list
                    // label is shown, then overwritten as results arrive.
                    if (appConfigResponse == null) {
                        ToastUtil.show("配置推送数据为空");
                        return;
                    } else {
                        ToastUtil.show("可测试域名列表");
                    }
                    AppConfigResponse.ServerIps serverIps = appConfigResponse.data.configData.server_ips;
                    addServers(serverIps.config_apis);
                    addServers(serverIps.cs_apis);
                    addServers(serverIps.avatar_servers);
                    addServers(serverIps.photo_servers);
                    addServers(serverIps.static_servers);
                    addServers(serverIps.pointshop_url_pre);

                    // test all domains list in app config data.
                    for (String url : serverUrls) {
                        pingServer(url, showText);
                    }

                } else {
                    if (!domain.contains("http")) {
                        domain = "http://" + domain;
                    }
                    testDomain(domain);
                }

            }
        });
        return root;
    }

    private void addServers(List<String> list) {
        // Null lists are skipped, so a server group absent from the config does not stop the
        // others.
        if (null == list) {
            return;
        }
        serverUrls.addAll(list);
    }

    private void testDomain(String domain) {

        showToast("等待结果");

        final long begin = System.currentTimeMillis();
        ApiClient.getInstance().enqueueGet(domain, new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e1) {
                showToast("域名不可用");
                // Only a failure writes a preference, storing false under the request's host name;
                // a success leaves it untouched.
                SpHelper.putBoolean(call.request().url().host(), false);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Latency runs from just before enqueue to this callback, so it includes queueing
                // and connection time. Closing the response releases its body.
                long costTime = System.currentTimeMillis() - begin;
                response.close();
                showToast("域名OK 延迟：" + costTime + "ms");
            }
        });
    }

    private void pingServer(String domain, final StringBuilder builder) {
        final long begin = System.currentTimeMillis();
        String url = domain + "/ping";
        if (!url.startsWith("https")) {
            url += ".txt";
        }
        final String label = url;
        ApiClient.getInstance().enqueueGet(url, new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e1) {
                // Callbacks for different URLs may run on different threads, so appending and
                // reading the report happen under the builder's lock; a newline goes only between
                // entries.
                synchronized (builder) {
                    if (builder.length() != 0) {
                        builder.append("\n");
                    }
                    builder.append(label + "    不可用");
                    showToast(builder.toString());
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                long costTime = System.currentTimeMillis() - begin;
                response.close();
                synchronized (builder) {
                    if (builder.length() != 0) {
                        builder.append("\n");
                    }
                    builder.append(label + "    域名OK 延迟：" + costTime + "ms");
                    showToast(builder.toString());
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setupWindow();
    }

    @Override
    protected void showToast(final String text) {
        // Posting to the result view makes the text change run on the view's UI thread, whichever
        // thread the network callback uses.
        resultView.post(new Runnable() {
            @Override
            public void run() {
                resultView.setText(text);
            }
        });
    }
}
