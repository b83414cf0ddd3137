/*
 * The camera button asks for the camera permission when needed and then starts a capture, while
 * the gallery button starts a pick. onActivityResult turns either answer into a Bitmap, stamps the
 * watermark when asked, writes a JPEG into the cache directory and hands the file to upload, which
 * signs the user fields and sends it. The caller gets RESULT_OK only after the upload answers with
 * a non-empty url. The cancel button returns RESULT_CANCELED, and failures along the way show a
 * toast and leave the screen open.
 */
package com.lorrato.guide.module.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.WatermarkData;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.newadd.PublicConfigUitls;
import com.lorrato.guide.newadd.PublicParams;
import com.lorrato.guide.newadd.SingnParams;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 选择照片: from the camera or the gallery; with "key_watermark" the time/place watermark is drawn
 * on it; then it is uploaded (upload/done) and its "url" is handed back with RESULT_OK.
 */
public class ActivityChoosePic extends BaseActivity {

    /**
     * Request codes tell the camera, gallery and permission answers apart in the callbacks below;
     * they only need to differ from one another.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 3;
    /**
     * Longest side, in pixels, that a gallery picture is decoded to at most; camera results aren't
     * scaled.
     */
    private static final int MAX_SIDE = 1280;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pic);
        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist from API 23; on older versions the manifest grant is
                // enough and the camera opens at once.
                if (Build.VERSION.SDK_INT >= 23
                        && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                } else {
                    openCamera();
                }
            }
        });
        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void openCamera() {
        // No output file is passed, so the camera app returns only a small bitmap in the "data"
        // extra, which is what onActivityResult reads.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults, as when the request is interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Utils.showToast(this, "请允许使用相机");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture, or an answer with no intent, ends here without a message
        // and the screen stays open.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            bitmap = decode(data.getData());
        }
        // Covers a missing extra, a missing uri and a failed decode alike.
        if (bitmap == null) {
            Utils.showToast(this, "图片读取失败");
            return;
        }
        // Uses the shared watermark data when SingnParams has some; otherwise only the time text
        // the caller passed in key_watermark_text is drawn.
        if (getIntent().getBooleanExtra(PublicConfigUitls.key_watermark, false)) {
            WatermarkData watermark = SingnParams.getInstance().getWatermarkData();
            if (watermark == null) {
                watermark = new WatermarkData();
                watermark.time = getIntent().getStringExtra(PublicConfigUitls.key_watermark_text);
            }
            bitmap = PublicParams.drawCenterLable(this, bitmap, watermark);
        }
        // The millisecond timestamp in the name keeps repeated picks from overwriting one
        // another's files.
        File file = new File(getCacheDir(), "pic_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream os = new FileOutputStream(file);
            // JPEG at quality 85 gives up a little detail for a smaller upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
            os.close();
        } catch (IOException e) {
            Utils.showToast(this, "图片保存失败");
            return;
        }
        upload(file);
    }

    /** Reads the picked picture, scaled down so its longer side is at most MAX_SIDE. */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. A 4000×3000 picture tries 1
            // (4000) and 2 (2000), then stops at 4 (1000) and decodes at about 1000×750. If the
            // size could not be read, outWidth and outHeight are negative and the factor stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            // The stream is opened a second time because the bounds pass has already consumed the
            // first one.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            // Any read or decode failure returns null, which onActivityResult reports as a failed
            // read.
            return null;
        }
    }

    private void upload(File file) {
        Utils.showProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        // Prefers the in-memory account and falls back to the stored one. With neither, no user
        // fields are sent and only the nonce is signed.
        Account account = LorratoApplication.account != null ? LorratoApplication.account : UserStore.loadUserInfo();
        if (account != null) {
            params.put("username", account.username);
            params.put("token", account.token);
        }
        // The account's nonce feeds the signature when there is one, otherwise a fixed default
        // does; as in the log-in call, it is removed before sending.
        params.put("nonce", account != null && account.nonce != null ? account.nonce : "lorrato.xyz~");
        try {
            // A failure to sign is only logged, and the upload still goes ahead.
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.getInstance().uploadImageApi(this, params, file, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                String url = "";
                try {
                    url = new JSONObject(json).optString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply without a url counts as a failure: a toast is shown and the screen stays
                // open for another try.
                if (TextUtils.isEmpty(url)) {
                    Utils.showToast(ActivityChoosePic.this, "上传失败");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("url", url);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(ActivityChoosePic.this, msg);
            }

            @Override
            public void onComplete() {
                // Dismisses the progress dialog opened at the start of upload.
                Utils.dismissProgressDialog(ActivityChoosePic.this);
            }
        });
    }
}
