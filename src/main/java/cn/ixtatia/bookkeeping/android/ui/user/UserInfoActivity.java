/*
 * Shows the stored user's avatar and name and lets the user change both. For a new avatar, the
 * user picks and crops one image, which is uploaded to the OSS bucket under upload/avatar/. The
 * server is then told the file name, the returned profile is stored in preferences and
 * USER_INFO_CHANGE is posted on RxBus. A name edit is saved only on leaving, through the back key
 * or the back icon, and only when it differs from currentName. Two fields are shared by these
 * paths: currentName, which is emptied while a request runs, and uploading, which blocks a second
 * pick.
 */
package cn.ixtatia.bookkeeping.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.util.LogUtil;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.ui.image.GlideEngine;
import cn.ixtatia.bookkeeping.app.OssManager;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.AppRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;
import cn.ixtatia.base.util.rx.RxSchedulers;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView avatarImage;
    private EditText nameInput;
    /**
     * Last name known from preferences or a server answer. confirmExit compares the field against
     * it, and an empty value stops any name save.
     */
    protected String currentName = "";
    /**
     * True from the start of an OSS upload. It guards uploadAvatar against a second pick.
     */
    private boolean uploading = false;

    /**
     * 修改头像
     */
    private void updateAvatar(String fileName) {
        showLoading();
        // Cleared before the request, so leaving meanwhile cannot submit a name save. Success
        // restores it from the answer, so a later exit still saves a name edit.
        currentName = "";
        // Sends only the file name; the server answers with the updated profile. On failure the
        // screen closes.
        AppRepository.INSTANCE.editAvatar(fileName)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<UserInfoBean>>() {
                    @Override
                    public void onFailure(String code, String message) {
                        // Skips UI work when the screen is already closing.
                        if (!isFinishing()) {
                            hideLoading();
                            showToast("头像修改失败！");
                            finish();
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoBean> data) {
                        if (!UserInfoActivity.this.isFinishing()) {
                            hideLoading();
                            uploading = false;
                            if (data.getData() != null) {
                                currentName = data.getData().getName();
                                // Reloads the avatar and also rewrites the name field with the
                                // server's name, replacing any text typed but not yet saved.
                                showUserInfo(data.getData());
                                PreferenceRepository.INSTANCE.setUserInfo(data.getData());
                                // Lets other screens listening on RxBus learn that the profile
                                // changed.
                                RxBus.getInstance().post(new RxMessages(RxMessages.USER_INFO_CHANGE));
                            }
                            showToast("头像修改成功！");
                        }
                    }
                });
    }

    /**
     * 修改名称
     */
    private void updateName(String newName) {
        showLoading();
        // With currentName empty, a second back press during the request finds it empty in
        // confirmExit and just calls finish instead of submitting again.
        currentName = "";
        AppRepository.INSTANCE.editName(newName)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<UserInfoBean>>() {
                    @Override
                    public void onFailure(String code, String message) {
                        if (!isFinishing()) {
                            hideLoading();
                            showToast("信息修改失败！");
                            // The screen closes on both outcomes; only success stores the new
                            // profile.
                            finish();
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoBean> data) {
                        if (!UserInfoActivity.this.isFinishing()) {
                            hideLoading();
                            if (data.getData() != null) {
                                // The server's name becomes the stored profile and is posted as a
                                // change on RxBus.
                                currentName = data.getData().getName();
                                PreferenceRepository.INSTANCE.setUserInfo(data.getData());
                                RxBus.getInstance().post(new RxMessages(RxMessages.USER_INFO_CHANGE));
                            }
                            showToast("信息修改成功！");
                            finish();
                        }
                    }
                });
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(List<LocalMedia> selectList) {
        // Ignores empty results and picks made while an upload is running. uploading is cleared
        // when the upload fails or the new avatar is saved.
        if (selectList != null && selectList.size() != 0 && !uploading) {
            uploading = true;
            showLoading();
            String fileName = buildAvatarFileName();
            // The object key is upload/avatar/ plus the generated name. The local file is the
            // compressed path the picker produced, because compress(true) is set in
            // openImagePicker.
            PutObjectRequest put = new PutObjectRequest(OssManager.bucketName, "upload/avatar/" + fileName, selectList.get(0).getCompressPath());
            OssManager.getInstance().getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    LogUtil.i("UploadSuccess");
                    // The image is stored, so the server is now told the file name; updateAvatar
                    // takes over the loading indicator and the flag.
                    updateAvatar(fileName);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        LogUtil.e("UploadFailure：表示向OSS发送请求或解析来自OSS的响应时发生错误。\n  *例如，当网络不可用时，这个异常将被抛出");
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        LogUtil.e("UploadFailure：表示在OSS服务端发生错误");
                        LogUtil.e("ErrorCode", serviceException.getErrorCode());
                        LogUtil.e("RequestId", serviceException.getRequestId());
                        LogUtil.e("HostId", serviceException.getHostId());
                        LogUtil.e("RawMessage", serviceException.getRawMessage());
                    }
                    // The flag and the loading indicator are reset only while the screen is still
                    // open. The SDK calls back on its own thread, so the screen is told on the main one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!UserInfoActivity.this.isFinishing()) {
                                uploading = false;
                                showToast("图片上传失败！");
                                hideLoading();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the avatar file name from the stored user id and the current time in milliseconds.
     * For example, id 42 at time 1000 gives "avatar42_1000.png", so uploads made in different
     * milliseconds get different keys.
     */
    private String buildAvatarFileName() {
        return "avatar"
                + PreferenceRepository.INSTANCE.getUserInfo().getId()
                + "_"
                + System.currentTimeMillis()
                + ".png";
    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        String cameraPath;
        // Camera shots go to the app's external Pictures directory when external storage is
        // mounted, and to the internal cache directory otherwise.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            cameraPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        } else {
            cameraPath = getCacheDir().getAbsolutePath();
        }
        // Opens a gallery of images with a camera button and a 1:1 crop, limited to one pick. The
        // result comes back to onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.getInstance())
                .maxSelectNum(1)// 最大图片选择数量 int
                .imageSpanCount(4)// 设置几列展示图片 int
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果默认true
                .compress(true)// 是否压缩 true or false
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .enableCrop(true)// 是否裁剪 true or false
                .withAspectRatio(1, 1)
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .setOutputCameraPath(cameraPath)
                .rotateEnabled(false)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the picker's request code is handled; a cancelled pick does
        // nothing.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            uploadAvatar(PictureSelector.obtainMultipleResult(data));
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through confirmExit so that a changed name is saved before the screen
        // closes.
        confirmExit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Falls through on purpose: both the avatar and the edit label open the picker.
            case R.id.ivUserAvatar:// 修改头像
            case R.id.tvEdit:
                openImagePicker();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_user_info);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        UserInfoBean userInfoBean = PreferenceRepository.INSTANCE.getUserInfo();
        // If the stored name is empty, currentName stays empty, and confirmExit will not submit a
        // name until an avatar save returns one.
        currentName = userInfoBean.getName();
        avatarImage = findViewById(R.id.ivUserAvatar);
        avatarImage.setOnClickListener(this);
        findViewById(R.id.tvEdit).setOnClickListener(this);
        nameInput = findViewById(R.id.etName);
        showUserInfo(userInfoBean);
    }

    /**
     * Saves only when currentName and the field are both non-empty and differ. For example, with
     * currentName "Tom", a field of "Tom" or an empty field just finishes. A field of "Ann" calls
     * updateName("Ann"), and the screen closes when that request ends.
     */
    protected void confirmExit() {
        String newName = nameInput.getText().toString();
        if (!TextUtils.isEmpty(currentName) &&
                !TextUtils.isEmpty(newName) &&
                !currentName.equals(newName)) {
            showLoading();
            updateName(newName);
        } else {
            finish();
        }
    }

    /**
     * Opens this screen only for a logged-in user; otherwise ensureLoggedIn has already started
     * the login screen.
     */
    public static void launch(Context context) {
        if (LoginActivity.ensureLoggedIn(context)) {
            context.startActivity(new Intent(context, UserInfoActivity.class));
        }
    }

    /**
     * 展示用户信息
     */
    public void showUserInfo(UserInfoBean data) {
        // 头像展示
        ImageLoaderUtils.loadUserAvatar(this, avatarImage, data.getImgUrl());
        // 名称展示
        if (!TextUtils.isEmpty(data.getName())) {
            nameInput.setText(data.getName());
            nameInput.setSelection(data.getName().length());
        }
    }
}
