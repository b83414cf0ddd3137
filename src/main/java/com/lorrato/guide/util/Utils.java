/*
 * Static Android helpers for the app: toasts, one shared loading dialog, activity launches, dp/px
 * conversion, alert dialogs, a connectivity check, a signed notification-count request, version
 * lookup, phone calls, number formatting and pinyin initials. The loading dialog is the only state
 * the helpers share. showProgressDialog stores it in a static field, and the dismiss methods or
 * the dialog's own dismiss listener clear that field, so a new dialog is built only after the old
 * one is gone. getNotificationCount writes its results into the application's shared counters
 * before it broadcasts them.
 */
package com.lorrato.guide.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorrato.guide.R;
import com.lorrato.guide.module.activity.ActivityCustom;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequestsNet;

import java.io.IOException;
import java.math.BigDecimal;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Action of the broadcast sent by getNotificationCount; receivers must register for this exact
     * value, including its spelling.
     */
    public static final String ACTION_NOTIFICATION_COUNT = "action_notificaition_count";

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    /*    progress bar style
    =============================================================*/
    private static Dialog mProgressDialog;

    /**
     * Does nothing while a dialog is already showing, so overlapping callers do not stack dialogs.
     * The layout's progressBar image must hold an AnimationDrawable or the cast throws, and the
     * animation starts only after show().
     */
    public static void showProgressDialog(Activity activity) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {

        }
        else {
            LinearLayout v = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.progressbar, null);
            mProgressDialog = new Dialog(activity, R.style.loading_dialog);
            ImageView mContentIv = (ImageView) v.findViewById(R.id.progressBar);
            AnimationDrawable anim = (AnimationDrawable) mContentIv.getDrawable();
            // Back dismisses it but outside touches do not. A dismissed dialog drops its
            // reference, so the next call builds a new one.
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The identity check stops a late dismiss of an older dialog from clearing the
                    // field after a newer dialog has replaced it.
                    if (mProgressDialog == dialog) {
                        mProgressDialog = null;
                    }
                }
            });
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mProgressDialog.show();
            anim.start();
        }

    }

    /**
     * For a caller that is still alive, dismisses the shared dialog, swallows any exception from
     * dismiss and clears the field in every case.
     */
    public static void dismissProgressDialog(Activity activity) {
        // Nothing is dismissed while the activity is finishing, but the reference to its own
        // dialog is dropped.
        if (mProgressDialog != null && activity != null && !activity.isFinishing()) {
            try {
                mProgressDialog.dismiss();
            }
            catch (Exception e) {
            }
            mProgressDialog = null;
        }
        else if (mProgressDialog != null && activity != null && mProgressDialog.getOwnerActivity() == activity) {
            mProgressDialog = null;
        }
    }

    /**
     * Variant with no activity check: it dismisses any non-null dialog, and an exception from
     * dismiss propagates before the field is cleared.
     */
    public static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    /**
     * Starts goal from the given context with no extras and no extra flags.
     */
    public static void skipActivity(Context context, Class<?> goal) {
        Intent intent = new Intent(context, goal);
        context.startActivity(intent);
    }

    /**
     * The bundle's entries are copied into the intent's extras before launch.
     */
    public static void skipActivity(Context context, Class<?> goal, Bundle bundle) {
        Intent intent = new Intent(context, goal);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The result comes back to this activity's onActivityResult under RequestCodes.
     */
    public static void skipActivity(Activity context, Class<?> goal, int RequestCodes) {
        Intent intent = new Intent(context, goal);
        context.startActivityForResult(intent, RequestCodes);
    }


    /**
     * Launching through the fragment sends the result to the fragment's onActivityResult. context
     * is used only to build the intent, and a null bundle means no extras.
     */
    public static void skipActivityForResutlAtFragment(Fragment fragment, Activity context, Class<?> goal, Bundle bundle, int RequestCodes) {
        Intent intent = new Intent(context, goal);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        fragment.startActivityForResult(intent, RequestCodes);
    }


    /**
     * Converts dp to px, rounded.
     *
     * @param context
     * @param px      dp value
     * @return px value
     */
    public static int convertDIP2PX(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 toward the sign before the int cast, which truncates toward zero, so halves
        // round away from zero. At density 1.5, 11 dp gives 16.5 + 0.5 = 17, and -11 dp gives -17.
        return (int) (px * scale + (px >= 0 ? 0.5f : -0.5f));
    }

    /**
     * Converts px to dp, rounded.
     *
     * @param context
     * @param dpValue px value
     * @return dp value
     */
    public static int convertPX2DIP(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        // Same rounding after dividing by density: at density 3, 50 px gives 16.67 + 0.5 = 17.17,
        // which is cast to 17.
        return (int) (dpValue / scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }


    /**
     * Shows a themed dialog with a positive and an optional negative button.
     *
     * @param context
     * @param title       dialog title
     * @param message     dialog message
     * @param sureBtnText positive button text
     * @param canBtnText  negative button text, or null for none
     * @return the shown dialog
     */
    public static Dialog showDialog(Context context, String title, String message, String sureBtnText, String canBtnText, DialogInterface.OnClickListener sureBtnOnClickListener, final DialogInterface.OnClickListener canBtnOnClickListener) {
        // The theme_dialog style is applied through a ContextThemeWrapper. A null canBtnText skips
        // the negative button and its listener. The dialog is returned already shown, so the
        // caller can dismiss it later.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.theme_dialog));
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(sureBtnText, sureBtnOnClickListener);
        if (canBtnText != null) {
            builder.setNegativeButton(canBtnText, canBtnOnClickListener);
        }
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
        return noticeDialog;
    }


    /**
     * Shows a dialog with positive, neutral and an optional negative button.
     *
     * @param context
     * @param title       dialog title
     * @param message     dialog message
     * @param sureBtnText positive button text
     * @param canBtnText  negative button text, or null for none
     */
    public static void showDialog(Context context, String title, String message, String sureBtnText, String txt, String canBtnText, DialogInterface.OnClickListener sureBtnOnClickListener, final DialogInterface.OnClickListener txtOnClickListener, final DialogInterface.OnClickListener canBtnOnClickListener) {
        // Unlike the variant above, this builder keeps the context's own theme, always adds a
        // neutral button from txt, and does not return the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(sureBtnText, sureBtnOnClickListener);
        if (canBtnText != null) {
            builder.setNegativeButton(canBtnText, canBtnOnClickListener);
        }
        builder.setNeutralButton(txt, txtOnClickListener);
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }


    /**
     * @return whether an active network is available
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo yields null when no network is active, which gives false; otherwise
        // the answer is isAvailable.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
    }


    /**
     * Opens the customer service screen.
     */
    public static void connectCustomerService(Context context) {
        skipActivity(context, ActivityCustom.class);
    }


    /**
     * Get the number of messages and modify the status bar display
     */
    public static void getNotificationCount(final Context context) {
        // The timestamp is read once and used both as the timeStamp field and as the signature
        // input, so the two always agree.
        String timeNow = DataUtil.getTimeNowForParams();
        JSONObject jobject = new JSONObject();
        int id = 0;
        // No request is sent without an account and a uid. An empty uid sends 0 as both UserId and
        // executorID, and a non-numeric uid makes parseInt throw NumberFormatException.
        if (LorratoApplication.account == null || LorratoApplication.account.uid == null) return;
        if (!LorratoApplication.account.uid.equals("")) {
            id = Integer.parseInt(LorratoApplication.account.uid);
        }
        try {
            jobject.put("version", "0.0.1");
            jobject.put("UserId", id);
            jobject.put("appKey", "YOUR_APP_KEY");
            jobject.put("timeStamp", timeNow);
            jobject.put("executorID", id);
            try {
                // If building the signature throws IOException, the exception is only printed and
                // the request still goes out without a Sign field.
                jobject.put("Sign", MD5.getSignature(timeNow, "YOUR_APP_SECRET"));
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestsNet.getInstance().getNotificationCountApi(context, jobject.toString(), new HttpRequestsNet.DonetRequestCallBack() {
            @Override
            public void onSuccess(Object json) {
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = null;
                    // Gson turns the callback's object back into JSON text so org.json can read
                    // it. A response without a models object throws JSONException here, which is
                    // caught, so nothing is stored or broadcast.
                    jsonObject = new JSONObject(gson.toJson(json));

                    JSONObject model = jsonObject.getJSONObject("models");
                    // optInt gives 0 for any key missing from models, so an absent category resets
                    // its counter to 0 instead of keeping the old value.
                    int zhong = model.optInt("\u4e2d\u6807");
                    int zhao = jsonObject.getJSONObject("models").optInt("\u62db\u6807\u8ba2\u5355\u63a8\u9001");
                    int zhongCancel = jsonObject.getJSONObject("models").optInt("\u4e2d\u6807\u8ba2\u5355\u53d6\u6d88");
                    int shenhe = jsonObject.getJSONObject("models").optInt("\u5ba1\u6838\u5bfc\u6e38");
                    int zhongbiao = jsonObject.getJSONObject("models").optInt("\u4e2d\u6807");
                    int news = jsonObject.getJSONObject("models").optInt("\u65b0\u95fb/\u6d3b\u52a8\u63a8\u9001");
                    int settlement = jsonObject.getJSONObject("models").optInt("\u8ba2\u5355\u7ed3\u7b97\u901a\u77e5");
                    int carpooling = jsonObject.getJSONObject("models").optInt("\u62fc\u8f66\u901a\u77e5");
                    int chengyuan = jsonObject.getJSONObject("models").optInt("\u6210\u5458\u4e2d\u6807");
                    int jiang = jsonObject.getJSONObject("models").optInt("\u53cd\u54fa\u8ba2\u5355");
                    int shun = jsonObject.getJSONObject("models").optInt("\u987a\u8def\u8f66\u8ba2\u5355\u63a8\u9001");
                    int shixi = jsonObject.getJSONObject("models").optInt("\u65b0\u624b\u5956\u52b1\u8ba2\u5355");
                    int zhanghu = jsonObject.getJSONObject("models").optInt("\u53f8\u5bfc\u8d26\u6237\u901a\u77e5");

                    Intent intent = new Intent(ACTION_NOTIFICATION_COUNT);
                    intent.putExtra("notification", jsonObject.toString());

                    // The shared counters are written before sendBroadcast, so receivers that read
                    // LorratoApplication.notificationCount see the new values. The intent also
                    // carries the whole response as a string in the notification extra.
                    LorratoApplication.notificationCount.carpooling = carpooling;
                    LorratoApplication.notificationCount.news = news;
                    LorratoApplication.notificationCount.settlement = settlement;
                    LorratoApplication.notificationCount.shenhe = shenhe;
                    LorratoApplication.notificationCount.zhong = zhongbiao;
                    LorratoApplication.notificationCount.zhongCancel = zhongCancel;
                    LorratoApplication.notificationCount.zhao = zhao;
                    LorratoApplication.notificationCount.chengyuan = chengyuan;
                    LorratoApplication.notificationCount.jiang = jiang;
                    LorratoApplication.notificationCount.shun = shun;
                    LorratoApplication.notificationCount.shixi = shixi;
                    LorratoApplication.notificationCount.zhanghu = zhanghu;
                    context.sendBroadcast(intent);

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failure is only logged under the jpush tag; the counters and the broadcast are
                // left untouched.
                Log.i("jpush", msg);
            }

            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * @return the app's version name
     */
    public static String getVersionName(Context context) {
        // Looks up the app's own package with no flags; versionName is the value declared for the
        // installed package.
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    /**
     * Places a phone call to the given number.
     */
    @SuppressLint("MissingPermission")
    public static void callPhone(Context context, String phoneNum) {
        // ACTION_CALL dials at once with no confirmation screen, so the CALL_PHONE permission must
        // be held at run time; the annotation only silences lint. The number goes into the tel:
        // URI exactly as given.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        context.startActivity(intent);
    }

    /**
     * Rounds to two decimal places and formats as a string.
     *
     * @param f
     * @return
     */
    public static String floatToString(float f) {
        // new BigDecimal(f) takes the float's exact binary value, so rounding works on the value
        // as stored: 3.14159f becomes 3.14 and prints "3.14". The result is turned back into a
        // float, so trailing zeros drop and 2.5f prints "2.5". NaN or infinite input makes
        // BigDecimal throw NumberFormatException.
        return f + "" == null ? "" : new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "";
    }

    /**
     * Returns the upper-case pinyin initial of the first character if it is Chinese,
     * the character itself if it is a digit or a Latin letter, otherwise an empty string.
     *
     * @param chines input text
     * @return pinYin
     */
    public static String getFirstLetter(String chines) {
        // Only the first character after trimming is examined. An empty or all-blank string has no
        // element 0 and throws ArrayIndexOutOfBoundsException, which the catch does not cover.
        char[] cl_chars = chines.trim().toCharArray();
        String hanyupinyin = "";
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);// upper case output
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// no tone marks
        try {
            String str = String.valueOf(cl_chars[0]);
            if (str.matches("[\u4e00-\u9fa5]+")) {
                // For a character with several readings the library returns each one; index 0 is
                // taken and cut to its first letter, so a reading such as "BEI" gives "B".
                hanyupinyin = PinyinHelper.toHanyuPinyinStringArray(cl_chars[0], defaultFormat)[0];
                hanyupinyin = hanyupinyin.substring(0, 1);
            }
            else {
                // Digits and ASCII letters are returned unchanged, keeping their case; any other
                // character leaves the result empty.
                if (str.matches("[0-9]+")) {
                    hanyupinyin += cl_chars[0];
                }
                else if (str.matches("[a-zA-Z]+")) {
                    hanyupinyin += cl_chars[0];
                }
            }
        }
        catch (BadHanyuPinyinOutputFormatCombination e) {
        }
        return hanyupinyin;
    }

}
