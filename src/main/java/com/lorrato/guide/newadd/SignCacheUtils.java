/*
 * Tracks the orders whose signing runs in the background. It holds an in-memory list of CheckSign,
 * matched by mOrderId, and mirrors it as JSON under key_cache_list through PublicConfigUitls.
 * addCheckSign and removeCheckSign change the list, save it, call the OnBackListener start/stop
 * hooks and send BackService an intent, depending on LorratoApplication.runService. After a
 * restart, initSingList must run before any add or remove, because save() overwrites the stored
 * list with the in-memory one. When no context was set, LorratoApplication.sLorrato is used.
 */
package com.lorrato.guide.newadd;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.module.frame.LorratoApplication;

import java.util.ArrayList;
import java.util.List;

public class SignCacheUtils
{
    private String tag = "SignCacheUtils";
    /**
     * Entries are identified only by mOrderId; the scans in addCheckSign keep one entry per order.
     */
    private List<CheckSign>  checkSignList = new ArrayList<>();
    public static final String key_cache_list = "key_cache_list";
    OnBackListener onBackListener;
    OnCallBackClick onCallBackClick;

    private Context mContext;
    public  void  setmContext(Context context){
        mContext = context;
    }


    private SignCacheUtils() {

    }

    private static volatile SignCacheUtils singleton;

    public static SignCacheUtils getInstance() {
        if (singleton == null) {
            synchronized (SignCacheUtils.class) {
                if (singleton == null) {
                    singleton = new SignCacheUtils();
                }
            }
        }
        return singleton;
    }


    /**
     * Checks the stored JSON, not the in-memory list, for an entry with the same mOrderId; empty
     * storage gives false. addCheckSign uses it so that start() fires only for orders not already
     * saved.
     */
    private boolean isExistLocal(CheckSign checkSign){
        if (checkSignList==null){
            checkSignList = new ArrayList<>();
        }
        if (mContext==null){
            mContext = LorratoApplication.sLorrato;
        }
        List<CheckSign> cacheList = new ArrayList<>();
        Gson gson = new Gson();
        String json = PublicConfigUitls.getInstance().getStrValue(mContext,key_cache_list);
        Log.e(tag,"--isExistLocal---cacheList:"+json);
        if (TextUtils.isEmpty(json)){
            return false;
        }else {
            // Gson rebuilds the list from the stored JSON array; a stored "[]" gives an empty list
            // and so false.
            cacheList = gson.fromJson(json, new TypeToken<List<CheckSign>>() {}.getType());
        }

        boolean isExist = false;
        for (int i = 0; i < cacheList.size(); i++){
            if (cacheList.get(i).mOrderId.equals(checkSign.mOrderId)){
                isExist = true;
                break;
            }
        }
        return isExist;
    }


    /**
     * Replaces the whole stored value with the current in-memory list.
     */
    private void save(){
        if (checkSignList==null){
            checkSignList = new ArrayList<>();
        }
        if (mContext==null){
            mContext = LorratoApplication.sLorrato;
        }
        Gson gson = new Gson();     //将数据转换为Json字符串
        String json = gson.toJson(checkSignList);
        PublicConfigUitls.getInstance().setStrValue(mContext,key_cache_list,json);
        Log.e(tag,"--save---cacheList:"+json);
    }



    /**
     * True when nothing is cached, that is, the key is missing, stored as empty or holds an empty list.
     */
    public boolean  isHight(Context mContext){
        boolean isCache = true;
        String json = PublicConfigUitls.getInstance().getStrValue(mContext,key_cache_list);
        // Gson writes an empty list as "[]", which save() stores after the last order is removed,
        // so that string also counts as no cache.
        if (TextUtils.isEmpty(json) || "[]".equals(json)){
            isCache = true;
        }else {
            isCache = false;
        }
        return  isCache;
    }


    public void  initSingList(){

        if (checkSignList==null){
            checkSignList = new ArrayList<>();
        }
        if (mContext==null){
            mContext = LorratoApplication.sLorrato;
        }
        // After a restart the list starts empty: the orders saved before are loaded back.
        String json = PublicConfigUitls.getInstance().getStrValue(mContext,key_cache_list);
        // Loads only when memory is empty, so a later call after orders were added does not
        // replace them with the stored copy.
        if (checkSignList.isEmpty() && !TextUtils.isEmpty(json)){
            checkSignList = new Gson().fromJson(json, new TypeToken<List<CheckSign>>() {}.getType());
        }
        Log.e(tag,"---initSingList--size :"+checkSignList.size());
    }



    public void removeCheckSign(CheckSign checkSign){
        Log.e(tag,"---removeCheckSign--");
        if (mContext==null){
            mContext = LorratoApplication.sLorrato;
        }
        // Removes only the first matching entry. stop(), save() and the service intent run only on
        // a match, so an unknown order leaves storage untouched.
        for (int i = 0; i < checkSignList.size(); i++){
            if (checkSignList.get(i).mOrderId.equals(checkSign.mOrderId)){
                checkSignList.remove(i);
                stop();
                save();
                // When the last order is removed and runService is set, BackService gets an
                // intent: on Android O and later it is started with action "201", and on older
                // versions it is stopped. Exceptions are printed and swallowed.
                if (checkSignList.size()==0){
                    if (LorratoApplication.runService){
                        try {
                            Intent intent = new Intent(LorratoApplication.sLorrato, BackService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent.setAction("201");
                                LorratoApplication.sLorrato.startForegroundService(intent);
                            }else {
                                LorratoApplication.sLorrato.stopService(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.e(tag,"---removeCheckSign--checkSignList size :"+checkSignList.size());
                break;
            }
        }
    }



    public boolean  isExist(CheckSign checkSign){
        boolean isExist = false;
        for (int i = 0; i < checkSignList.size(); i++){
            if (checkSignList.get(i).mOrderId.equals(checkSign.mOrderId)){
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    public void  addCheckSign(CheckSign checkSign){
        Log.e(tag,"---addCheckSign--");
        if (mContext==null){
            mContext = LorratoApplication.sLorrato;
        }

        // Checks memory for a duplicate. A duplicate is not added again, but save() and the
        // service start below still run.
        boolean isExist = false;
        for (int i = 0; i < checkSignList.size(); i++){
            if (checkSignList.get(i).mOrderId.equals(checkSign.mOrderId)){
                isExist = true;
                break;
            }
        }
        Log.e(tag,"---addCheckSign-- isExist ="+isExist);
        if (!isExist){
            // start() fires only when the order is also missing from storage. Example: after a
            // restart without initSingList, adding an order that was saved before skips start()
            // but still puts the order into memory.
            boolean isTure = isExistLocal(checkSign);
            if (!isTure){
                start();
            }
            checkSignList.add(checkSign);
        }
        save();
        try {
            // BackService is started with action "200" only when LorratoApplication.runService is
            // false. From Android O it is started as a foreground service.
            if (!LorratoApplication.runService){
                Intent intent = new Intent(LorratoApplication.sLorrato, BackService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction("200");
                    LorratoApplication.sLorrato.startForegroundService(intent);
                }else {
                    LorratoApplication.sLorrato.startService(intent);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The listener gets start() when an order is newly tracked and stop() each time one is
     * removed.
     */
    public void setOnBackListener(OnBackListener listener){
        onBackListener = listener;
    }


    public void start(){
        if (onBackListener!=null){
            onBackListener.start();
        }
    }

    public void stop(){
        if (onBackListener!=null){
            onBackListener.stop();
        }
    }

    public void setOnCallBackClick(OnCallBackClick callBackClick){
        onCallBackClick = callBackClick;
    }

    public interface OnCallBackClick{
        void start(String orderId);
        void stop(String orderId);
        abstract  void  stopService();
    }


   public interface OnBackListener{
        abstract  void  start();
        abstract  void  stop();
    }

    /**
     * Returns the live list, not a copy, so changes made by callers are not saved until the next
     * save().
     */
    public List<CheckSign> getCheckSignList() {
        return checkSignList;
    }


    /**
     * Returns false only for exactly "0". Any other string, including "", returns true, and null
     * throws NullPointerException.
     */
    public boolean isRun(String isSupportQian){
        if (isSupportQian.equals("0")){
            return false;
        }else {
            return true;
        }
    }
}
