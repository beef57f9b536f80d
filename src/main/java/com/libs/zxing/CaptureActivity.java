/*
 * Runs a camera barcode scanner whose camera lifetime follows both the activity and its preview
 * surface. onResume builds a fresh CameraManager and opens the camera either at once, when the
 * surface survived a pause, or later from surfaceCreated. initCamera then creates the decode
 * handler, and onPause tears these down again. A decoded result reaches onDecodeResult, which
 * returns the text to a calling activity or opens a follow-up screen chosen by the text's length
 * and content, then finishes. The hasSurface flag, the handler and the static torch flag are the
 * state these paths share.
 */
package com.libs.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.decode.BeepManager;
import com.google.zxing.client.android.decode.CaptureActivityHandler;
import com.google.zxing.client.android.decode.InactivityTimer;
import com.google.zxing.client.android.decode.ViewfinderView;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.Result;
import com.drarivel.books.R;
import com.drarivel.books.ui.activity.SearchBooksDetailsActivity;
import com.drarivel.books.ui.activity.WifiActivity;
import com.drarivel.books.util.PreferenceStore;
import com.solbetia.indoorlibrary.RangingActivity;

import java.io.IOException;
import java.util.Collection;

/**
 * This activity opens the camera and scans barcodes. It draws a viewfinder to
 * help the user place the barcode correctly and opens the matching screen
 * when a scan is successful.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();
    private CameraManager cameraManager;
    /**
     * Null whenever the camera is closed; set in initCamera and cleared in onResume and onPause.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; decides whether onResume opens the camera
     * directly or waits for the callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    ImageView flashButton;
    private TextView titleView;
    private ImageView backImage;
    // zxing data
    private Result lastResult;
    /**
     * Neither this nor characterSet is assigned in this class, so the decode handler is built with
     * null for both.
     */
    private Collection<BarcodeFormat> decodeFormats;
    private String characterSet;

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.capture);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        // 闪光灯
        flashButton = (ImageView) findViewById(R.id.button_openorcloseClick);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cameraManager != null) {
                    // The torch flag is static, so the choice carries over to later scanner
                    // instances.
                    TorchState.torchOn = !TorchState.torchOn;
                    if (TorchState.torchOn) {
                        flashButton
                                .setImageResource(R.mipmap.mzw_camera_close);
                    } else {
                        flashButton
                                .setImageResource(R.mipmap.mzw_camera_open);
                    }
                    cameraManager.getConfigManager().initializeTorch(
                            cameraManager.getCamera().getParameters(),
                            false);
                    // Pausing and resuming quits the decode handler and closes the driver, then
                    // builds a new CameraManager and, when the surface still exists, reopens the
                    // camera at once.
                    onPause();
                    onResume();
                }
            }
        });
        initViews();
    }
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backImage= (ImageView) findViewById(R.id.back_image);
        titleView.setText("扫描");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new manager each time, because onPause closed the previous driver.
        cameraManager = new CameraManager(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        // The decode handler is cleared here so initCamera builds a fresh one bound to the new
        // camera manager.
        handler = null;

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Beep settings are re-read on every resume.
        beepManager.updatePrefs();
        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        // The decode handler is stopped before the driver is closed, so decoding ends before the
        // camera goes away.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // Undoes the addCallback of onResume when surfaceCreated never fired, so a later surface
        // does not open the camera for a paused activity.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys switch the torch directly without changing TorchState or the button icon.
        // Focus and camera keys are swallowed. Back and all other keys get default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.setTorch(false);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.setTorch(true);
                break;
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * While no handler exists, a result is only stored. Once one exists, the new or stored result
     * is sent as decode_succeeded and the store is cleared. initCamera calls this with nulls,
     * which sends a result stored earlier and otherwise sends nothing.
     */
    private void sendDecodeSucceeded(Bitmap barcode, Result result) {
        if (handler == null) {
            lastResult = result;
        } else {
            if (result != null) {
                lastResult = result;
            }
            if (lastResult != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded, lastResult);
                handler.sendMessage(message);
            }
            lastResult = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged; initCamera then throws IllegalStateException for it.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Prevents a second camera open if the callback fires again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is reset; the camera itself is closed in onPause.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param rawResult The contents of the barcode.
     * @param barcode   The barcode image, or null
     */
    public void onDecodeResult(Result rawResult,
                               Bitmap barcode) {
        // Restarts the inactivity countdown.
        inactivityTimer.onActivity();
        ResultHandlerFactory.makeResultHandler(this, rawResult);
        // A null bitmap means no live preview frame, so there is no beep and no result image.
        boolean fromLiveScan = (barcode != null);

        if (fromLiveScan) {
            beepManager.playBeepSoundAndVibrate();
            viewfinderView.drawResultBitmap(barcode);
        }
        String result = rawResult.getText();
        Log.d(TAG, "result-->" + result);
        System.out.println(result);

        if (!TextUtils.isEmpty(result)) {
            // A scan started for a result (the park scan) hands the text back. Otherwise results
            // of one or two characters go to indoor book finding; longer ones go to a link
            // screen or a book search. Empty results do nothing and the scanner stays open.
            if (getCallingActivity() != null) {
                setResult(RESULT_OK, new Intent().putExtra("result", result));
            } else if (result.length() > 2) {
                // Any text containing http, for example a web address, opens the link screen with
                // it.
                if (result.contains("https") || result.contains("http")) {
                    Intent intent = new Intent(this, WifiActivity.class);
                    intent.putExtra("wifiUrl", result);
                    startActivity(intent);

                } else {

                    // Stores the scan time and text before the search screen opens.
                    PreferenceStore preferenceStore = new PreferenceStore(this);
                    preferenceStore.saveLong("jicun_begin_time", System.currentTimeMillis());
                    preferenceStore.saveString("jicun_info", result);


                    // 图书搜索
                    Intent intent = new Intent(this, SearchBooksDetailsActivity.class);
                    intent.putExtra("book_id", result);
                    startActivity(intent);
                }

            } else {

                // 室内寻书
                PreferenceStore preferenceStore = new PreferenceStore(this);
                // Muted when the receive-message preference (true when unset) is off.
                boolean setMute = !preferenceStore.getBoolean("is_receive_massage",true);
                // For example, a two-character scan such as A3 lands here; the flags are passed to
                // the ranging screen as given.
                Intent intent = new Intent(this, RangingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("function",2);
                bundle.putString("id",result);
                bundle.putBoolean("setPop",true);
                bundle.putBoolean("setMute",setMute);
                bundle.putBoolean("setSpeaker",true);
                intent.putExtras(bundle);
                startActivity(intent);


            }

            // Reached for every non-empty result, so the scanner closes after one successful scan.
            finish();
        }
    }
    /**
     * Throws for a null holder and returns early if the camera is already open. The handler is
     * created only when absent, then any stored result is flushed. An IOException shows a message
     * and finishes the activity; any other runtime failure shows a message but leaves the activity
     * open.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, viewfinderView,
                        decodeFormats, characterSet, cameraManager);
            }

            sendDecodeSucceeded(null, null);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            Toast.makeText(this, R.string.camera_problem, Toast.LENGTH_SHORT).show();
            finish();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            Toast.makeText(this, R.string.framwork_problem, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redraws the viewfinder overlay through its view.
     */
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }
}
