/*
 * Lets the member whose number is stored in preferences invite others with a registration link
 * that carries that number as hid. onCreate registers with WeChat, wires four share entries plus a
 * row that opens SharedGiftActivity, and asks the server for the member's recommendation count
 * under giftRuleTag. The same link is built in three places: sent to a WeChat chat or timeline as
 * a web page, put into an SMS draft, or encoded as a QR code in a bottom dialog. memberId is
 * assigned at the end of onCreate, and the share handlers read it only on a click.
 */
package com.drarivel.books.ui.activity;

import com.drarivel.books.cache.ServerConfig;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lidroid.xutils.http.RequestParams;
import com.libs.zxing.QrCodeEncoder;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.RecommendGiftBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;

/**
 * 分享好友是介绍新华书店手机APP的地方，用户可以通过此活动向自己的通信录好友介绍自己的手机APP客户端
 */
public class SharedActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private TextView titleView;
    private RelativeLayout lookNumberLayout;//查看人数布局
    private TextView share1View, share2View, share3View, share4View;
    private TextView numberText;

    private String memberId;

    /**
     * Created and registered in onCreate; shareWebpage sends every WeChat request through it.
     */
    private IWXAPI wxApi;

    /**
     * onResult and onFailure act only on replies carrying this tag.
     */
    private String giftRuleTag = "recommend_gift";// 推荐有礼

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        initTitle();
        initViews();
        initListeners();
        loadRecommendData();
        // This stored number becomes the hid parameter of every share link.
        memberId = new PreferenceStore(SharedActivity.this).getString("key.account.mumber.number","");
    }

    private void initTitle() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("推荐有礼");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedActivity.this.finish();
            }
        });
    }

    private void initViews() {
        lookNumberLayout = (RelativeLayout) findViewById(R.id.rela_look_number);
        share1View = (TextView) findViewById(R.id.tv_share1);
        share2View = (TextView) findViewById(R.id.tv_share2);
        share3View = (TextView) findViewById(R.id.tv_share3);
        share4View = (TextView) findViewById(R.id.tv_share4);
        numberText = (TextView) findViewById(R.id.text_number);
    }

    private void initListeners() {
        lookNumberLayout.setOnClickListener(this);
        share1View.setOnClickListener(this);
        share2View.setOnClickListener(this);
        share3View.setOnClickListener(this);
        share4View.setOnClickListener(this);
    }

    private void loadRecommendData() {
        RequestParams params = new RequestParams();
        // The member number is read here directly, because memberId is assigned only after this
        // call returns.
        String memberNo = new PreferenceStore(SharedActivity.this).getString("key.account.mumber.number","");
        params.addBodyParameter("memberNo", memberNo);
        apiClient.getRecommendGifts(params, giftRuleTag, this);
        // The request goes out whether or not a network is present; the dialog appears only with a
        // network, and both callbacks dismiss it for this tag.
        if(NetworkUtils.isNetworkAvailable(SharedActivity.this)){
            showProgressDialog("");
        }
    }

    @Override
    public void onResult(Object result, String tag) {
        // The count text changes only for a successful reply that has rows; the dialog is
        // dismissed for any reply with this tag, including a null one.
        if(giftRuleTag.equals(tag)){
            if(result!=null){
                RecommendGiftBean giftBean = (RecommendGiftBean)result;
                if(giftBean.success){
                    if(giftBean.rows!=null){
                        RecommendGiftBean.RowsBean rows = giftBean.rows;
                        numberText.setText("已推荐人数："+rows.ytj);
                    }
                }
            }
            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String tag) {
        if(giftRuleTag.equals(tag)){
            dismissProgressDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Entries 1 and 2 share to a WeChat chat and the timeline, 3 opens an SMS draft and 4
        // shows the QR dialog. The toast appears after sendReq returns.
        switch (v.getId()){
            case R.id.rela_look_number:
                startActivity(new Intent(SharedActivity.this, SharedGiftActivity.class));
                break;

            case R.id.tv_share1:
                shareWebpage(SendMessageToWX.Req.WXSceneSession);
                CommonUtils.showToast(SharedActivity.this,"正在启动微信");
                break;

            case R.id.tv_share2:
                shareWebpage(SendMessageToWX.Req.WXSceneTimeline);
                CommonUtils.showToast(SharedActivity.this,"正在启动微信");
                break;

            case R.id.tv_share3:
                shareBySms();
                break;

            case R.id.tv_share4:
                showQrDialog();
                break;
        }
    }

    private void shareBySms() {
        // The body text is followed by the same register.php link that shareWebpage and
        // showQrDialog build.
        String smsbody="我正在浏览这个,觉得真不错,推荐给你哦~ 地址:"+ServerConfig.HOST + ":8083/reg/register.php?hid="+memberId;
        Uri smsToUri = Uri.parse("smsto:");
        // The message text travels in the sms_body extra, and the smsto: URI names no recipient.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", smsbody);
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivity(sendIntent);
    }

    private void shareWebpage(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The same link as in the SMS and QR shares, with memberId as hid.
        webpage.webpageUrl = ServerConfig.HOST + ":8083/reg/register.php?hid=" + memberId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "新华书店手机APP";
        // the same words as the SMS share
        msg.description = "我正在浏览这个,觉得真不错,推荐给你哦~";
        // The launcher icon is decoded again on each share and attached as the message thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_launcher);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Using the current time in milliseconds gives each request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Any scene other than WXSceneSession is sent as the timeline; onClick passes only these
        // two values.
        req.scene = scene == SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private void showQrDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.center_person_dialog_zhifu, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.erweima);
        TextView textView = (TextView) view.findViewById(R.id.tv_yin_hang_ka);
        QrCodeEncoder qrEncoder = new QrCodeEncoder();
        try {
            String registerUrl = ServerConfig.HOST + ":8083/reg/register.php?hid=" + memberId;
            // The QR code is a 250dp square converted to pixels. On a WriterException the image
            // view stays empty, but the dialog is still shown.
            Bitmap qrBitmap = qrEncoder.createQrBitmap(registerUrl, CommonUtils.dpToPx(250.0F), CommonUtils.dpToPx(250.0F));
            imageView.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        final Dialog dialog = new Dialog(SharedActivity.this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // With x at 0 and y set to the display height, the dialog sits at the bottom edge of the
        // screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Tapping this text in the dialog cancels it, in the same way as a touch outside.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
}
