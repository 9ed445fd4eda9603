/*
 * Shows an account's photo album as a three-column grid that loads page by page, and when
 * isMyselfSpace is set it also lets the user upload photos and delete selected ones. Pages of 15
 * come from fetchGalleryPage and are appended to photos, the list the grid adapter renders; the
 * server's startId is kept so the load-more wrapper can request the next page. Each upload runs in
 * three async steps: uploadPhoto gets a token and keys, onUploadTokenReceived sends the file to
 * Qiniu storage, and savePhoto registers the stored key. onPhotoSaved then prepends the new entity
 * and advances the progress state shared by uploadEntities, uploadedCount, uploadTotal and
 * pathEntityMap. Manage mode turns taps into selection and the left button into a delete; viewers
 * of another album who are not VIP get only the first three photos unlocked.
 */
package com.l99.ui.userdomain.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.GalleryEntity;
import com.l99.api.nyx.data.NYXGalleryEntityResponse;
import com.l99.api.nyx.data.NYXGalleryResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.image.ImageLoadUtils;
import com.l99.bedutils.media.ImageUploader;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SelectUploadAvatarFragment;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.image2.Logger;
import com.l99.im_mqtt.actions.PicAction;
import com.l99.interfaces.ConfirmListener2;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.personal.VIPCenterAct;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

public class UserGalleryActivity extends BaseAct implements View.OnClickListener {

    public Button leftButton;
    public Button rightButton;
    private LinearLayout progressLayout;
    private TextView progressLabel;
    private TextView finishedText;
    private TextView totalText;
    private ProgressBar progressBar;
    private TextView repostButton;
    private LinearLayout bottomLayout;
    private TextView cancelButton;
    private boolean isMyselfSpace;
    private long accountId;
    /**
     * Reused list holding at most the first three photos, handed to the viewer when a non-VIP user
     * opens someone else's album.
     */
    private ArrayList<GalleryEntity> guestPhotos;

    /**
     * Kept in a field so the dialog's own confirm listener can dismiss it before opening the VIP
     * page.
     */
    private Dialog remindDialog;

    /**
     * While true, tapping a photo toggles its isSelected flag instead of opening the viewer, the
     * select icons are shown and the left button deletes.
     */
    private boolean manageMode = false;
    /**
     * Drives the header option as a toggle: the next tap selects every photo when false and clears
     * every selection when true.
     */
    private boolean allSelected = false;
    /**
     * Backing list of the grid adapter; the adapter is built on this same list, so adding or
     * removing entries shows once refreshAdapter notifies it.
     */
    private ArrayList<GalleryEntity> photos = new ArrayList<>();
    /**
     * Entities still waiting for a successful save; each one is removed once saved, so after a
     * partial failure only the failed ones remain for repost to upload again.
     */
    private final ArrayList<GalleryEntity> uploadEntities = new ArrayList<>();
    /**
     * uploadedCount only grows as saves succeed, and uploadTotal is the size of the batch; both go
     * back to zero in resetUploadState, and the batch ends when they are equal.
     */
    private int uploadedCount = 0;
    private int uploadTotal = 0;
    private CommonAdapter photoAdapter;
    private RecyclerView recyclerView;
    private LoadMoreWrapper wrapperAdapter;
    /**
     * Paging cursor: -1 asks for the first page, and afterwards it holds the startId the server
     * returned; load-more only fires a request while it is above zero.
     */
    private long startId = -1;
    /**
     * Maps a local file path to its pending entity so a save callback, which only knows the path,
     * can find and remove that entity from uploadEntities. If a path is picked twice, only the
     * later entity is kept here.
     */
    private HashMap<String, GalleryEntity> pathEntityMap;
    /**
     * Set after any successful save or delete; onBackPressed then calls returnResult so the
     * calling page receives the updated photos.
     */
    public boolean dataChanged = false;
    private View emptyView;
    /**
     * Read once from the current user's vip_flag when the activity is constructed and never
     * refreshed afterwards, so a VIP change during the visit does not unlock photos.
     */
    private boolean isVip;

    public UserGalleryActivity() {
        isVip = DoveboxApp.getInstance().getCurrentUser().vip_flag == 1;
    }

    @Override
    protected View getContainerView() {
        // The views must be bound before the listeners are set and before initData runs, because
        // both read the fields that bindViews fills.
        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_user_domain_gallery, null);

        bindViews(rootView);
        bindClickListeners();

        initData();
        return rootView;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView top) {
        top.setVisibility(View.VISIBLE);
        top.setBackVisible(true);
        top.setTitle("");
        // The header option acts as select-all only in manage mode; outside it the tap is just
        // logged. The option is also hidden until toggleManageMode shows it.
        top.setOption("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("photoAlbumP_checkAll_click");

                if (manageMode) {
                    boolean selectAll;
                    if (!allSelected) {
                        for (final GalleryEntity entity : photos) {
                            entity.isSelected = true;
                        }
                        selectAll = true;
                    } else {
                        for (final GalleryEntity entity : photos) {
                            entity.isSelected = false;
                        }
                        selectAll = false;
                    }
                    allSelected = selectAll;
                    refreshAdapter();
                }
            }
        });
        top.setOptionVisible(false);
    }

    private void initData() {
        // Without extras, isMyselfSpace stays false and accountId stays 0, so the page behaves as
        // someone else's album.
        if (getIntent() != null && getIntent().getExtras() != null) {
            //判断是否是自己相册
            isMyselfSpace = getIntent().getExtras().getBoolean("isMyselfSpace", false);
            // 只看自己相册有上传的功能,其他人相册没有操作
            if (!isMyselfSpace)
                bottomLayout.setVisibility(View.GONE);
            accountId = getIntent().getExtras().getLong("accountId", 0L);
        }

        if (pathEntityMap == null)
            pathEntityMap = new HashMap<>();

        // The adapters are built and attached only once; later calls just issue another load.
        if (wrapperAdapter == null) {
            photoAdapter = new CommonAdapter(UserGalleryActivity.this, R.layout.item_photos_detail, photos) {
                @Override
                protected void convert(ViewHolder holder, Object item, int position) {
                    bindEntity(holder, (GalleryEntity) item, position);
                }

                protected void bindEntity(ViewHolder holder, GalleryEntity entity, int position) {
                    if (entity.isSelected) {
                        holder.getView(R.id.photo_detail_select_icon).setBackgroundResource(R.drawable.delete_checked);
                    } else {
                        holder.getView(R.id.photo_detail_select_icon).setBackgroundResource(R.drawable.delete_no_checked);
                    }

                    if (manageMode) {
                        holder.getView(R.id.photo_detail_select_icon).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.photo_detail_select_icon).setVisibility(View.INVISIBLE);
                    }

                    String path = entity.path;
                    // Grid positions 3 and up (the fourth photo onward) are locked for a non-VIP
                    // viewer of another album: the lock flag shows and a medium-size thumbnail URL
                    // is loaded instead of the full image.
                    if (!isVip && position > 2 && !isMyselfSpace) {
                        holder.getView(R.id.iv_locked_flag).setVisibility(View.VISIBLE);
                        // 加载锁定照片的缩略图
                        ImageLoadUtils.loadImage((SimpleDraweeView) holder.getView(R.id.photo_detail_img), AvatarUrlBuilder.getMediumUrl(path));
                    } else {
                        holder.getView(R.id.iv_locked_flag).setVisibility(View.GONE);
                        // 加载照片
                        ImageLoader.displayServerImageB((SimpleDraweeView) holder.getView(R.id.photo_detail_img), path);
                    }
                }
            };

            photoAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    openPhotoViewer(position);
                }

                @Override
                public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            wrapperAdapter = new LoadMoreWrapper<>(photoAdapter);

            wrapperAdapter.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // A startId of zero or below means the server reported no further page, so the
                    // user gets a "no data" toast instead of a request.
                    if (startId > 0) {
                        loadPhotos(startId);
                    } else {
                        ToastUtil.show(getString(R.string.have_no_data));
                        noOp();
                    }
                }
            });
            recyclerView.setAdapter(wrapperAdapter);
        }

        // Starts with the current startId, which is -1 on first entry and so requests the first
        // page.
        loadPhotos(startId);
    }

    private void bindViews(View rootView) {
        emptyView = rootView.findViewById(R.id.empty_view);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_refresh);
        recyclerView.setVerticalScrollBarEnabled(false);
        // A span count of 3 means grid positions 0 to 2 form the first row, the same three photos
        // a non-VIP guest may open.
        recyclerView.setLayoutManager(new GridLayoutManager(UserGalleryActivity.this, 3));

        progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_ll);
        progressLabel = (TextView) rootView.findViewById(R.id.progress_label);
        finishedText = (TextView) rootView.findViewById(R.id.finish);
        totalText = (TextView) rootView.findViewById(R.id.total);
        leftButton = (Button) rootView.findViewById(R.id.left_btn);
        rightButton = (Button) rootView.findViewById(R.id.right_btn);
        bottomLayout = (LinearLayout) rootView.findViewById(com.l99.R.id.bottom);
        repostButton = (TextView) rootView.findViewById(R.id.repost);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
    }

    private void bindClickListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        repostButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void openPhotoViewer(int position) {
        if (photos == null || photos.isEmpty()) {
            return;
        }

        if (manageMode) {
            // In manage mode a tap only flips the selection of that photo and redraws the grid.
            photos.get(position).isSelected = !photos.get(position).isSelected;
            refreshAdapter();
        } else {
            //判断是不是观察自己的相册
            if (!isMyselfSpace && position > 2 && !isVip) {
                remindDialog = DialogHelper.createDialog(this, this.getString(R.string.remind), "3张照片太少啦，会员可以无限查看哟~", "", new ConfirmListener2() {
                    @Override
                    public void confirmListener() {
                        remindDialog.dismiss();
                        ActivityNav.startActivity(UserGalleryActivity.this, VIPCenterAct.class, null, com.l99.R.anim.slide_in_from_right,
                                com.l99.R.anim.slide_out_to_left);
                    }
                }, null);
                remindDialog.show();
            } else {
                Bundle extras = new Bundle();
                ArrayList<GalleryEntity> photos1 = null;
                if (!isVip && !isMyselfSpace) {
                    Logger.info("tag", "!isGuestVIP---->");
                    if (guestPhotos == null) {
                        guestPhotos = new ArrayList<>();
                    } else {
                        guestPhotos.clear();
                    }
                    // The viewer gets at most three photos. For example, with 10 loaded photos and
                    // a tap on index 1, guestPhotos holds indices 0 to 2 and position 1 is passed
                    // unchanged.
                    int guestPhotoCount = photos.size();
                    if (guestPhotoCount > 3) {
                        Logger.info("tag", "!isGuestVIP---->249");
                        guestPhotoCount = 3;
                    }
                    for (int i = 0; i < guestPhotoCount; i++) {
                        guestPhotos.add(photos.get(i));
                    }
                    photos1 = guestPhotos;
                } else {
                    Logger.info("tag", "GuestVIP---->");
                    photos1 = photos;
                }
                // The viewer receives the list, the tapped position, the ownership flag and the
                // account id under the keys it reads.
                extras.putSerializable("photos", photos1);
                extras.putBoolean("isMyselfSpace", isMyselfSpace);
                extras.putInt("position", position);
                extras.putLong("account", accountId);
                ActivityNav.startActivity(this, GalleryPhotoViewer.class, extras);
            }
        }
    }

    public void refreshAdapter() {
        // Posted to the main thread because it is called from network callbacks. It notifies the
        // RecyclerView's current adapter, which is the load-more wrapper rather than photoAdapter
        // itself.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    private void showEmptyView() {
        TextView textView = (TextView) emptyView.findViewById(R.id.nomoredesc);
        textView.setText(R.string.warm_no_gallery);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void loadPhotos(long startId) {
        // Requests 15 photos per page starting at the given cursor; the response is handled on the
        // callback, and a network failure goes to the same handler as a failed upload.
        final Call<NYXGalleryResponse> call = ApiClient.getInstance().fetchGalleryPage(startId, accountId, 15);
        call.enqueue(new BaseApiCallback<NYXGalleryResponse>() {
            @Override
            public void onResponse(Call<NYXGalleryResponse> call, retrofit2.Response<NYXGalleryResponse> response) {
                onPhotosLoaded(response.body());
            }

            @Override
            public void onFailure(Call<NYXGalleryResponse> call, Throwable t) {
                super.onFailure(call, t);
                onUploadFailed();
            }
        });
    }

    private void onPhotosLoaded(NYXGalleryResponse response) {
        noOp();
        // Only a successful response that has a photo list moves the cursor and appends; any other
        // response leaves photos and startId as they were, but the grid and empty view are still
        // refreshed.
        if (response != null && response.data != null && response.isSuccess() && response.data.photos != null) {
            startId = response.data.startId;
            List<GalleryEntity> entityList = response.data.photos;
            photos.addAll(entityList);
        }
        refreshAdapter();

        // The empty view depends on the whole accumulated list, so a later empty page does not
        // hide photos that were already loaded.
        if (photos == null || photos.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }


    private void uploadPaths(ArrayList<String> paths) {
        // Starts a new batch from a multi-pick: every path gets a fresh entity with only its path
        // set, and the batch size becomes uploadTotal. These paths are not passed through
        // checkImageValid, unlike the single-pick path below.
        uploadEntities.clear();
        // 为每个路径创建待上传的GalleryEntity
        for (String path : paths) {
            GalleryEntity photoEntity = new GalleryEntity();
            photoEntity.path = path;
            uploadEntities.add(photoEntity);
            pathEntityMap.put(photoEntity.path, photoEntity);
        }
        uploadTotal = uploadEntities.size();
        showUploadProgress();
    }

    private void uploadPath(String path) {
        // An invalid image is dropped before any state changes, so no progress bar appears for it.
        if (!CommonUtils.checkImageValid(this, path)) {
            return;
        }

        uploadEntities.clear();
        GalleryEntity photoEntity = new GalleryEntity();
        photoEntity.path = path;
        uploadEntities.add(photoEntity);
        uploadTotal = uploadEntities.size();
        pathEntityMap.put(photoEntity.path, photoEntity);
        showUploadProgress();
    }

    private void uploadPhoto(final GalleryEntity entity) {
        final String path = entity.path;
        // The first step asks the server for an upload token and storage keys; a response with no
        // body ends this photo's upload without any error being shown.
        final Call<Response> call = ApiClient.getInstance().fetchHashedType0(path);
        call.enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                super.onResponse(call, response);
                Response bean = response.body();
                if (bean == null) {
                    return;
                }
                onUploadTokenReceived(bean, path);
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                super.onFailure(call, t);
                onUploadFailed();
            }
        });
    }

    private void onUploadTokenReceived(Response response, final String path) {
        if (response.isSuccess() && response.data != null) {
            final String token = response.data.token;
            final List<String> keys = response.data.keys;
            // Only the first key is used as the storage key. An empty key list ends this photo's
            // upload silently.
            if (keys.size() > 0) {
                File file = new File(path);
                ImageUploader.createUploadManager().put(file, keys.get(0), token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                        if (respInfo.isOK()) {
                            String uploadedKey = jsonData.optString("key");
                            // Width and height come from the storage reply as integers and are
                            // sent on as strings; optInt yields 0 when a field is absent.
                            String width = "" + jsonData.optInt("width");
                            String height = "" + jsonData.optInt("height");
                            if (uploadedKey == null) {
                                return;
                            }
                            savePhoto(true, uploadedKey, width, height, path);
                        } else {
                            onUploadFailed();
                        }
                    }
                }, null);
            }
        } else {
            // A refusal flagged as coming from a danger user also marks the batch as partly failed
            // and asks the user to bind a phone; other refusals only show the server message.
            if (response.isDangerUser()) {
                onUploadFailed();
                CommonUtils.showBindPhoneDialog(response.getMsg(), mFragmentManager);
                return;
            }
            ToastUtil.show(response.getMsg());
        }
    }

    private void savePhoto(boolean publish, String key, String width, String height, final String path) {
        // Registers the already stored key with the gallery; the local path is carried through
        // only so onPhotoSaved can find the matching pending entity.
        ApiClient.getInstance().uploadGalleryPhoto(publish, key, width, height)
                .enqueue(new BaseApiCallback<NYXGalleryEntityResponse>() {
                    @Override
                    public void onResponse(Call<NYXGalleryEntityResponse> call, retrofit2.Response<NYXGalleryEntityResponse> response) {
                        onPhotoSaved(response.body(), path);
                    }

                    @Override
                    public void onFailure(Call<NYXGalleryEntityResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        onUploadFailed();
                    }
                });
    }

    private void showUploadProgress() {
        // Used both for a new batch and for repost; with nothing pending it changes no UI state.
        if (uploadEntities.isEmpty()) {
            return;
        }
        hideEmptyView();
        // Disabling the left button also marks an upload in progress, which onBackPressed checks
        // to ask for confirmation before leaving.
        leftButton.setEnabled(false);
        leftButton.setTextColor(getResources().getColor(R.color.text_gray_color));
        rightButton.setEnabled(false);
        rightButton.setTextColor(getResources().getColor(R.color.text_gray_color));
        progressLayout.setVisibility(View.VISIBLE);
        progressLabel.setText("");
        // On repost uploadedCount keeps the saves already counted, so the label continues from
        // there instead of starting at zero.
        finishedText.setText(String.valueOf(uploadedCount));
        totalText.setText("/" + uploadTotal);
        repostButton.setVisibility(View.INVISIBLE);

        // Every pending entity starts its own request chain at once, so saves can finish in any
        // order.
        for (GalleryEntity entity : uploadEntities) {
            uploadPhoto(entity);
        }
    }

    private void updateUploadProgress() {
        if (uploadTotal == 0) {
            return;
        }

        int max = 100;
        // Integer percentage of saved photos. For example, 1 of 3 gives 33 and 3 of 4 gives 75;
        // the zero check above avoids dividing by zero after a reset.
        int progress = uploadedCount * max / uploadTotal;
        progressBar.setProgress(progress);
        finishedText.setText(String.valueOf(uploadedCount));

        // The batch ends only when every photo has been saved; a batch with a failure stays open
        // until repost or cancel.
        if (uploadedCount == uploadTotal) {
            progressLayout.setVisibility(View.GONE);
            showSuccessToast("" + uploadTotal + "");

            resetUploadState();

            leftButton.setEnabled(true);
            rightButton.setEnabled(true);
            leftButton.setTextColor(getResources().getColor(R.color.bg_header));
            rightButton.setTextColor(getResources().getColor(R.color.bg_header));
        }
    }

    private void showSuccessToast(String toastContent) {
        // Uses a custom layout so the message appears centred in a long toast.
        View view = getLayoutInflater().inflate(R.layout.layout_gallery_success_toast, null);
        TextView contentText = (TextView) view.findViewById(R.id.tips);
        contentText.setText(toastContent);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    private void showPartialFailure() {
        // Clearing the total leaves the finished count after this label, and the repost button is
        // the way to continue the batch.
        progressLabel.setText("部分上传失败，成功上传");
        totalText.setText("");

        repostButton.setVisibility(View.VISIBLE);
    }

    private void repost() {
        // Re-runs the upload for whatever is left in uploadEntities. For example, if 3 of 4 were
        // saved, only the failed photo is sent, and its save brings uploadedCount to 4 and ends
        // the batch.
        showUploadProgress();
    }

    private void onPhotoSaved(NYXGalleryEntityResponse response, final String path) {
        if (response == null || !response.isSuccess() || response.data == null) {
            return;
        }
        // A save that returns after the page is closing changes no state and updates no progress.
        if (isFinishing()) {
            return;
        }
        final GalleryEntity entity = response.data;

        dataChanged = true;
        GalleryEntity removeEntity = null;
        if (pathEntityMap != null)
            removeEntity = pathEntityMap.get(path);

        if (entity != null) {
            // New photos go to the front of the list, so they appear first in the grid and in
            // returnResult.
            photos.add(0, entity);
            refreshAdapter();

            uploadedCount++;
            updateUploadProgress();

            // The saved entity leaves the pending list only after the progress update. When that
            // update ends the batch, resetUploadState has already cleared the list, so the removal
            // finds nothing.
            if (!uploadEntities.isEmpty() && removeEntity != null) {
                uploadEntities.remove(removeEntity);
            }
        }
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "", "photoAlbumP_uploadPhoto_click");
        }
    }

    private void onUploadFailed() {
        noOp();
        showPartialFailure();
    }

    private void pickPhotos() {
        // The picker dialog opens only once the permission helper runs the task. A single chosen
        // path goes to uploadPath and a multiple choice to uploadPaths.
        PermissionHelper.runWithPermission(this, new Runnable() {
            @Override
            public void run() {
                DialogFragment frag = DialogFragmentHelper.showFragment(mFragmentManager, SelectUploadAvatarFragment.class);
                if (frag == null) {
                    return;
                }
                ((SelectUploadAvatarFragment) frag).setAvatarPathCallback(new PicAction.IAvatarPath() {
                    @Override
                    public void getPath(String path) {
                        uploadPath(path);
                    }

                    @Override
                    public void stop() {

                    }

                    @Override
                    public void getPaths(ArrayList<String> paths) {
                        uploadPaths(paths);
                    }
                }).setIgnoreCrop(true); // the album's multi picker, uploaded as they are
            }
        });
    }

    private void toggleManageMode() {
        // Entering manage mode relabels the buttons as delete and cancel and shows the header
        // select-all option.
        if (!manageMode) {
            logEvent("photoAlbumP_managePhoto_click");
            manageMode = true;
            leftButton.setText(getString(R.string.delete));
            rightButton.setText(getString(R.string.cancel));
            rightButton.setTextColor(getResources().getColor(R.color.text_dark_gray));
            if (top != null) {
                top.setOptionVisible(true);
            }
        } else {
            manageMode = false;
            leftButton.setText("");
            rightButton.setText("");
            rightButton.setTextColor(getResources().getColor(R.color.bg_header));
            if (top != null) {
                top.setOptionVisible(false);
            }
            // Leaving manage mode clears every selection, so no photo is still selected when the
            // mode is entered again.
            for (final GalleryEntity entity : photos) {
                entity.isSelected = false;
            }
        }
        refreshAdapter();
    }

    private void logEvent(String event) {
        CommonUtils.trackEvent(event);
    }

    private void deleteSelectedPhotos() {
        if (photos == null || photos.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        GalleryEntity entity ;
        int size = photos.size();
        // Builds a comma-separated id list; j counts the ids already appended, so commas go only
        // between ids. For example, selected photos 12 and 40 give "12,40".
        for (int i = 0, j = 0; i < size; i++) {
            entity = photos.get(i);
            if (entity.isSelected) {
                if (j > 0) {
                    builder.append(",");
                }
                builder.append(entity.photoId);
                j++;
            }
        }
        // With nothing selected, no delete request is sent.
        if (TextUtils.isEmpty(builder.toString())) {
            ToastUtil.show("");
            return;
        }
        ApiClient.getInstance().deletePhotos(builder.toString()).enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                onPhotosDeleted(response.body());
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                super.onFailure(call, t);
                onUploadFailed();
            }
        });
    }

    private void onPhotosDeleted(Response response) {
        // A refused delete keeps the selections and manage mode, and shows the server message when
        // there is one.
        if (response == null || !response.isSuccess()) {
            if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                ToastUtil.show(response.getMessage());
            }
            return;
        }
        if (isFinishing()) {
            return;
        }

        dataChanged = true;
        // Each iterator pass removes every selected entity from photos; once the first pass has
        // run, none are left selected, so the later passes remove nothing.
        for (int i = 0; i < photos.size(); i++) {
            Iterator<GalleryEntity> iter = photos.iterator();
            while (iter.hasNext()) {
                if (iter.next().isSelected) {
                    iter.remove();
                }
            }
        }
        // Delete is only reachable in manage mode, so this toggle always leaves it and clears any
        // remaining selections.
        toggleManageMode();
        refreshAdapter();
        ToastUtil.show("");
        if (photos.isEmpty())
            loadPhotos(-1l);// 刷新列表
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "", "photoAlbumP_delete_click");
        }
    }

    /**
     * Clears the batch state but not the visible progress layout or the button state; callers
     * handle those themselves.
     */
    public void resetUploadState() {
        uploadEntities.clear();
        progressBar.setProgress(0);
        uploadedCount = 0;
        uploadTotal = 0;
        pathEntityMap.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                if (!manageMode) {
                    logEvent("myPageAlbumP_upload_click");
                    pickPhotos();
                } else {
                    deleteSelectedPhotos();
                }
                break;
            case R.id.right_btn:
                toggleManageMode();
                break;
            case R.id.repost:
                repost();
                break;
            case R.id.cancel:
                // Cancel ends the batch on the screen: it hides the progress, restores both
                // buttons and drops the pending list and counters.
                progressLayout.setVisibility(View.GONE);
                leftButton.setEnabled(true);
                rightButton.setEnabled(true);
                leftButton.setTextColor(getResources().getColor(R.color.bg_header));
                rightButton.setTextColor(getResources().getColor(R.color.bg_header));
                resetUploadState();
                break;
        }
    }

    private void noOp() {
    }

    /**
     * 返回结果给调用页面
     */
    public void returnResult() {
        // Only the first six photos, newest uploads first, are sent back to the caller.
        ArrayList<GalleryEntity> photos = new ArrayList<>();
        for (int i = 0; i < this.photos.size(); i++) {
            if (i < 6)
                photos.add(this.photos.get(i));
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", photos);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        logEvent("myPageAlbumP_back_click");
        if (dataChanged) {
            returnResult();
        }
        // A disabled left button means a batch is still running, so the user must confirm before
        // the page closes; the result is already set by then.
        if (!leftButton.isEnabled()) {
            confirmCancelUpload();
        } else {
            closePage();
        }
    }

    private void closePage() {
        // With more than one fragment on the back stack, back pops a fragment instead of closing
        // the activity.
        if (mFragmentManager.getBackStackEntryCount() > 1) {
            mFragmentManager.popBackStack();
            this.overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
        } else {
            finish();
            this.overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
        }
    }

    public void confirmCancelUpload() {
        final DialogInterface.OnClickListener listener = new CancelUploadListener();
        DialogHelper.showDialog(this, null, "当前正在上传,确定取消？", listener);
    }

    private class CancelUploadListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            resetUploadState();
            closePage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The back event for another user's album is logged when the activity is destroyed, not in
        // onBackPressed.
        if (!isMyselfSpace) {
            logEvent("othersPageAlbumP_back_click");
        }
    }
}
