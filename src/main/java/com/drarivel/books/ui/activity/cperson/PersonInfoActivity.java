/*
 * Shows and edits the signed-in member's profile rows: avatar, nickname, ID number, phone, sex,
 * birthday, area, hobby and signature. onCreate fills the rows from PreferenceStore, then asks
 * apiClient for member info, and onResult overwrites rows with non-empty server fields. Tapping a
 * row opens either a picker dialog or a sub-screen started with a request code; the sub-screens
 * write to shared preference keys, and onActivityResult rereads the matching key into its row. The
 * avatar runs through camera or gallery (11 or 12), then a crop (13), then a resampled save whose
 * path is kept in preferences.
 */
package com.drarivel.books.ui.activity.cperson;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.entity.gson.MemberInfos;
import com.drarivel.books.entity.gson.SignBean;
import com.drarivel.books.ui.activity.place.FindPlaceActivity;
import com.drarivel.books.ui.timepicker.WheelViewDialog;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.DateUtils;
import com.drarivel.books.util.ImageUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.dialog.ListDialogBuilder;

import java.io.File;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout iconLayout, nicknameLayout, identityLayout, phoneLayout,
            sexLayout, dateLayout, addressLayout, hobbyLayout, signatureLayout;
    private ImageView backImage, iconImage;
    private TextView titleView, titleRightView, nicknameView, identityView, phoneView,
            sexView, birthdayView, addressView, hobbyView, signatureView;

    /**
     * birthday keeps the last date formatted from the wheel dialog; capturePath is the camera's
     * output file, replaced on each takePhoto and read back when request 11 returns.
     */
    private String birthday, capturePath;
    private Bitmap croppedBitmap;
    private PreferenceStore prefs;
    /**
     * Set by cropPhoto and read when request 13 returns, because the crop is written to this file
     * rather than returned in the intent.
     */
    private String cropPath;
    /**
     * Built on first use by showPhotoPicker and reused afterwards.
     */
    private Dialog photoDialog = null;
    private String photoDir;
    private int photoIndex = 0;
    /**
     * "1" after choosing the first sex item and "2" after the second; while it is null or empty,
     * showSexPicker checks no item.
     */
    private String sexCode = null;
    /**
     * The two tags let onResult and onFailure tell the save request from the load request.
     */
    private String editInfoTag = "edit_person_info";
    private String personInfoTag = "person_infos";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info_activity);

        prefs = new PreferenceStore(this);
        // The trailing slash lets the path builders append a file name directly.
        photoDir = Environment.getExternalStorageDirectory().toString()+"/XiHua/";

        initTitleBar();
        bindViews();
        bindClickListeners();
        // Stored values are shown first so the rows are filled while the member-info request is
        // pending.
        loadSavedInfo();

        RequestParams params = new RequestParams();
        params.addBodyParameter("memberNo", prefs.getString("key.account.mumber.number", ""));
        // The reply comes back through onResult or onFailure with personInfoTag.
        apiClient.getMemberInfo(params, personInfoTag, this);

        // The progress dialog only opens when the network is up, yet the request is sent either
        // way; onResult or onFailure must dismiss it.
        if(NetworkUtils.isNetworkAvailable(this)){
            showProgressDialog("");
        }
    }

    private void initTitleBar() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("个人信息");
        titleRightView = (TextView) findViewById(R.id.tv_title_right);
        titleRightView.setText("保存");
        titleRightView.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                finish();
            }
        });
        titleRightView.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                // The save payload is built from the labels as displayed, so whatever text a row
                // shows is what gets sent; zjId and memberName come from the preferences.
                RequestParams params = buildEditParams();
                apiClient.editMember(params, editInfoTag, PersonInfoActivity.this);

                if(NetworkUtils.isNetworkAvailable(PersonInfoActivity.this)){
                    showProgressDialog("");
                }
            }
        });
    }

    /**
     * zjId is the ID as loaded or as saved by PersonInfoIdentityActivity and memberName the
     * stored login name. getCurrentAccount().rows is dereferenced without a null check, so this
     * needs a logged-in account.
     */
    private RequestParams buildEditParams() {
        RequestParams params = new RequestParams();
        String memberNo = AccountManager.getInstance(this).getCurrentAccount().rows.memberNo;
        String aliasName = nicknameView.getText().toString().trim();
        String sex = sexView.getText().toString().trim();
        String date = birthdayView.getText().toString().trim();
        String address = addressView.getText().toString().trim();
        String hobby = hobbyView.getText().toString().trim();
        String memberName = prefs.getString("key.account.mumber.name", "");

        params.addBodyParameter("memberNo", memberNo);
        params.addBodyParameter("aliasName", aliasName);
        // zjId is read from preferences rather than identityView, because the view only holds a
        // masked form.
        params.addBodyParameter("zjId", prefs.getString("key.person.info.identity", ""));
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("birthday", date);
        params.addBodyParameter("area", address);
        params.addBodyParameter("love", hobby);
        params.addBodyParameter("memberName", memberName);

        return params;
    }

    private void bindViews() {
        iconLayout = (RelativeLayout) findViewById(R.id.rela_user_info_icon);
        nicknameLayout = (RelativeLayout) findViewById(R.id.rela_nickname);
        identityLayout = (RelativeLayout) findViewById(R.id.rela_user_info_identity);
        phoneLayout = (RelativeLayout) findViewById(R.id.rela_user_info_phone);
        sexLayout = (RelativeLayout) findViewById(R.id.rela_user_info_sex);
        dateLayout = (RelativeLayout) findViewById(R.id.rela_user_info_date);
        addressLayout = (RelativeLayout) findViewById(R.id.rela_user_info_address);
        hobbyLayout = (RelativeLayout) findViewById(R.id.rela_user_info_hobby);
        signatureLayout = (RelativeLayout) findViewById(R.id.rela_user_info_signature);

        iconImage = (ImageView) findViewById(R.id.iv_user_info_icon);

        nicknameView = (TextView) findViewById(R.id.tv_user_info_nickname);
        identityView = (TextView) findViewById(R.id.tv_user_info_identity);
        phoneView = (TextView) findViewById(R.id.tv_user_info_phone);
        sexView = (TextView) findViewById(R.id.tv_user_info_sex);
        birthdayView = (TextView) findViewById(R.id.tv_user_info_date);
        addressView = (TextView) findViewById(R.id.tv_user_info_address);
        hobbyView = (TextView) findViewById(R.id.tv_user_info_hobby);
        signatureView = (TextView) findViewById(R.id.tv_user_info_signature);
    }

    private void bindClickListeners() {
        iconLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        identityLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        hobbyLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
    }

    private void loadSavedInfo() {
        String iconPath = prefs.getString("key.person.info.photo", "");
        if (!TextUtils.isEmpty(iconPath)) {
            // decodeFile gives null for an unreadable file, in which case the icon keeps its
            // layout image.
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
            if(bitmap != null)
                iconImage.setImageBitmap(bitmap);
        }

        String nickname = prefs.getString("key.person.info.nickname", "");
        if (!TextUtils.isEmpty(nickname)) {
            nicknameView.setText(nickname);
        }

        String sex = prefs.getString("key.person.info.sex", "");
        if (!TextUtils.isEmpty(sex)) {
            sexView.setText(sex);
        }

        String date = prefs.getString("key.person.info.birthday", "");
        if (!TextUtils.isEmpty(date)) {
            birthdayView.setText(date);
        }

        String sign = prefs.getString("key.person.info.signature", "");
        if (!TextUtils.isEmpty(sign)) {
            signatureView.setText(sign);
        }

        String hobby = prefs.getString("key.person.info.hobby", "");
        if (!TextUtils.isEmpty(hobby)) {
            hobbyView.setText(hobby);
        }

        // The stored ID is masked: for an 18-character value the row shows characters 0-3, then
        // "***", then characters 14-17.
        String identity = prefs.getString("key.person.info.identity", "");
        if (!TextUtils.isEmpty(identity)) {
            String head = identity.substring(0, 4);
            String tail = identity.substring(14);
            identityView.setText(head + "***" + tail);
        }

        // The phone row uses the login name and masks it: for an 11-character value it shows the
        // first three characters, "***" and the last four.
        String phone = prefs.getString("key.account.login.name", "");
        if (!TextUtils.isEmpty(phone)) {
            String head = phone.substring(0, 3);
            String tail = phone.substring(7);
            phoneView.setText(head + "***" + tail);
        }

        String address = prefs.getString("key.person.info.address", "");
        if (!TextUtils.isEmpty(address)) {
            addressView.setText(address);
        }
    }

    /**
     * Each sub-screen gets its own request code (14-17, 19, 100), which onActivityResult maps back
     * to the single row it refreshes.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.rela_user_info_icon:// 头像
                showPhotoPicker();
                break;
            case R.id.rela_nickname:// 昵称
                // PersonInfoSignatureActivity edits nickname, hobby and signature; the editInfo
                // extra chooses the field, and the result branch then rereads that field's key.
                Intent nicknameIntent = new Intent(this, PersonInfoSignatureActivity.class);
                nicknameIntent.putExtra("editInfo", "nickname");
                startActivityForResult(nicknameIntent, 14);
                break;
            case R.id.rela_user_info_identity:// 身份证
                startActivityForResult(new Intent(this, PersonInfoIdentityActivity.class), 17);
                break;
            case R.id.rela_user_info_sex:// 性别
                showSexPicker();
                break;
            case R.id.rela_user_info_date:// 出生日期
                // The wheel dialog returns the chosen time as a back_time long, handled under
                // request code 100.
                startActivityForResult(new Intent(this, WheelViewDialog.class)
                        .putExtra("old_date", "sBirthday"), 100);
                break;
            case R.id.rela_user_info_address:// 地区
                startActivityForResult(new Intent(this, FindPlaceActivity.class), 19);
                break;
            case R.id.rela_user_info_hobby:// 爱好
                Intent hobbyIntent = new Intent(this, PersonInfoSignatureActivity.class);
                hobbyIntent.putExtra("editInfo", "hobby");
                startActivityForResult(hobbyIntent, 16);
                break;
            case R.id.rela_user_info_signature:// 签名
                Intent signIntent = new Intent(this, PersonInfoSignatureActivity.class);
                signIntent.putExtra("editInfo", "signature");
                startActivityForResult(signIntent, 15);
                break;
        }
    }

    private void showPhotoPicker() {
        if (photoDialog == null) {
            ListDialogBuilder builder = new ListDialogBuilder(this);
            builder.setItems(R.array.arr_vcard_select_photo,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Positions follow the order of arr_vcard_select_photo: 0 starts the
                            // camera and 1 the gallery.
                            switch (position) {
                                case 0:// 拍照
                                    takePhoto();
                                    break;
                                case 1:// 相册
                                    pickPhoto();
                                    break;
                            }
                        }
                    });
            photoDialog = builder.create();
        }
        photoDialog.show();
    }

    private void showSexPicker() {
        // A new builder is made on every tap, so the checked item always reflects the current
        // sexCode.
        ListDialogBuilder builder = new ListDialogBuilder(this);
        if(!TextUtils.isEmpty(sexCode)) {
            if("1".equals(sexCode)) {
                builder.setChecked(0);
            } else if("2".equals(sexCode)) {
                builder.setChecked(1);
            }
        }
        builder.setItems(R.array.sex, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                sexView.setText(null);

                // Position 0 gives "男" with code "1" and any other position gives "女" with code
                // "2"; only the label is saved, so after a restart sexCode is null again.
                if (position == 0) {
                    sexView.setText("男");
                    sexCode = "1";
                    prefs.saveString("key.person.info.sex", "男");
                } else {
                    sexView.setText("女");
                    sexCode = "2";
                    prefs.saveString("key.person.info.sex", "女");
                }
            }
        });

        builder.create().show();
    }

    /**
     * 拍照, 照片写入新建的临时文件
     */
    public void takePhoto() {
        File dir = new File(photoDir);
        if (dir.exists() == false) {
            try {
                dir.mkdir();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The previous capture is deleted before a new timestamped path is made, so only the
        // latest capture file is kept.
        if (!TextUtils.isEmpty(capturePath))
            deleteLocalFile(capturePath);

        capturePath = newCapturePath();

        File capture = new File(capturePath);
        try {
            // An empty file is created up front so the camera has an existing target at
            // capturePath.
            if (!capture.exists())
                capture.createNewFile();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Uri uri = Uri.fromFile(new File(capturePath));
        Intent intent = new Intent();
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        // With EXTRA_OUTPUT the camera writes the image to that file, so request 11 reads
        // capturePath instead of the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("autofocus", true);
        intent.putExtra("fullScreen", false);
        intent.putExtra("showActionIcons", false);
        startActivityForResult(intent, 11);
    }

    /**
     * The gallery returns a content Uri in the result intent, which request 12 passes to
     * cropPhoto.
     */
    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 12);
    }

    /**
     * Missing files and empty paths are ignored, and deletion errors are only printed.
     */
    private void deleteLocalFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            try {
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks for a 1:1 crop of the given image, written to a new cropPath because return-data is
     * false; the result arrives as request 13.
     */
    public void cropPhoto(Uri uri) {
        cropPath = newCropPath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("crop", "true");
        File dir = new File(photoDir);
        if (dir.exists() == false) {
            try {
                // mkdirs also creates any missing parent directories of photoDir.
                dir.mkdirs();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                cropPath)));
        startActivityForResult(intent, 13);
    }

    private String newCapturePath() {
        // Paths are photoDir + "useImagePath" + current milliseconds + ".imgj", so each call made
        // in a later millisecond gives a new file name.
        return photoDir + "useImagePath"+ System.currentTimeMillis() + ".imgj";
    }

    private String newCropPath() {
        return photoDir + "useImagePath"+ System.currentTimeMillis() + ".imgj";
    }

    public String buildImagePath(int index) {
        return photoDir + "useImagePath"+ System.currentTimeMillis() + ".imgj";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Text-row codes 14-19 reread preferences whatever the resultCode, since the sub-screens
        // store their values themselves; an empty stored value leaves the row as it is.
        switch (requestCode) {
            case 100://生日选择
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("back_time")) {
                        long time = data.getLongExtra("back_time", 0L);
                        // The long millisecond value is formatted by DateUtils, shown, and stored
                        // so loadSavedInfo restores it.
                        birthday = DateUtils.formatDate(time);
                        birthdayView.setText(birthday);
                        prefs.saveString("key.person.info.birthday", birthday);
                    }
                }
                break;
            case 14:
                String nickname = prefs.getString("key.person.info.nickname", "");
                if (!TextUtils.isEmpty(nickname)) {
                    nicknameView.setText(nickname);
                }
                break;
            case 15:
                String sign = prefs.getString("key.person.info.signature", "");
                if (!TextUtils.isEmpty(sign)) {
                    signatureView.setText(sign);
                }
                break;
            case 16:
                String hobby = prefs.getString("key.person.info.hobby", "");
                if (!TextUtils.isEmpty(hobby)) {
                    hobbyView.setText(hobby);
                }
                break;
            case 17:
                String identity = prefs.getString("key.person.info.identity", "");
                if (!TextUtils.isEmpty(identity)) {
                    // Here an 18-character ID shows characters 0-4, then "***", then characters
                    // 14-17.
                    String head = identity.substring(0, 5);
                    String tail = identity.substring(14);
                    identityView.setText(head + "***" + tail);
                }
                break;
            case 18:
                String phone = prefs.getString("key.account.login.name", "");
                if (!TextUtils.isEmpty(phone)) {
                    String head = phone.substring(0, 2);
                    String tail = phone.substring(7);
                    phoneView.setText(head + "***" + tail);
                }
                break;
            case 19:
                String address = prefs.getString("key.person.info.address", "");
                if (!TextUtils.isEmpty(address)) {
                    addressView.setText(address);
                }
                break;
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    File dir = new File(photoDir);
                    if (dir.exists() == false) {
                        try {
                            dir.mkdir();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // capturePath was set by takePhoto before the camera started, and the camera
                    // has filled that file.
                    Uri uri = Uri.fromFile(new File(capturePath));
                    if (uri != null) {
                        cropPhoto(uri);
                    }
                }
                break;
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                        cropPhoto(selectedImageUri);
                    }
                }
                break;
            case 13:// 返回的头像图片
                if (resultCode == Activity.RESULT_OK) {
                    // The crop is decoded at about 500x500 to limit memory, then saved to a fresh
                    // path; only when that save succeeds is it shown and its path stored for
                    // loadSavedInfo.
                    croppedBitmap = ImageUtils.decodeSampledBitmap(
                            cropPath, 500, 500);

                    String filePath = buildImagePath(photoIndex);
                    if (saveBitmap(croppedBitmap, filePath)) {

                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        iconImage.setImageBitmap(bitmap);

                        prefs.saveString("key.person.info.photo", filePath);
                    }
                }
                break;
        }// end switch
    }

    /**
     * Returns false for a null bitmap, an empty path or a failed save, and true when the save
     * helper returns an existing file.
     */
    private boolean saveBitmap(Bitmap bitmap, String filePath) {
        // Returns false without touching the disk when there is no bitmap or no path.
        if (bitmap == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            // photoDir is created first so the save helper has a directory to write into; any
            // exception along the way yields false.
            File filedir = new File(photoDir);
            if (!filedir.exists()) {
                filedir.mkdirs();
            }
            File result = ImageUtils.saveBitmapToFile(bitmap, filePath);
            if (result != null && result.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void onResult(Object result, String tag) {
        // The tag decides the result type: SignBean for the save request and MemberInfos for the
        // load request; the progress dialog is dismissed for either tag even when the result is
        // null.
        if(this.editInfoTag.equals(tag)) {

            if(result != null){
                SignBean bean = (SignBean) result;
                CommonUtils.showToast(this, bean.message);
            }

            dismissProgressDialog();
        }

        if(this.personInfoTag.equals(tag)) {
            if(result != null){
                MemberInfos infos = (MemberInfos) result;

                if(infos.success && infos.rows != null){
                    // The server ID is stored before display so the save request and
                    // PersonInfoIdentityActivity use the unmasked value.
                    prefs.saveString("key.person.info.identity", infos.rows.zjId);
                    if(!TextUtils.isEmpty(infos.rows.aliasName))
                        nicknameView.setText(infos.rows.aliasName);
                    // The length guard keeps substring(14) in range: an 18-character ID shows
                    // characters 0-4, "***", then characters 14-17.
                    if(!TextUtils.isEmpty(infos.rows.zjId) && infos.rows.zjId.length() > 14) {
                        String head = infos.rows.zjId.substring(0, 5);
                        String tail = infos.rows.zjId.substring(14);
                        identityView.setText(head + "***" + tail);
                    }
                    if(!TextUtils.isEmpty(infos.rows.sex))
                        sexView.setText(infos.rows.sex);
                    if(!TextUtils.isEmpty(infos.rows.birthday))
                        birthdayView.setText(infos.rows.birthday);
                    if(!TextUtils.isEmpty(infos.rows.areaName))
                        addressView.setText(infos.rows.areaName);
                    if(!TextUtils.isEmpty(infos.rows.love))
                        hobbyView.setText(infos.rows.love);
                }

                // The server message is toasted whether or not success is set.
                CommonUtils.showToast(this, infos.message);
            }

            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String tag) {
        // Only failures of this screen's two requests are reported.
        if(this.editInfoTag.equals(tag) || this.personInfoTag.equals(tag)) {
            CommonUtils.showToast(this, "请求失败，请稍后再试");

            dismissProgressDialog();
        }
    }
}
