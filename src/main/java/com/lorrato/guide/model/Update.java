package com.lorrato.guide.model;

public class Update {
//        "needUpdate":true,
   public boolean needUpdate;
//        "guideGooglePlay": "market://details?id=com.lorrato.guide",
   public String guideGooglePlay;

//        "model":{
    public UpdateModel model;

    /**
     * Non-static inner class tied to its Update. versionId, appSystem and appProduct are ints, so
     * each reads 0 when missing.
     */
    public class UpdateModel{
//                "contents":"", //注意不要传错
        public String contents;
//    "versionId":"1",
        public int versionId;
//    "versionNo":"",
        public String versionNo;
//    "appSystem":"1",//0:IOS 1:Android
        public int appSystem;
//    "downLoadUri":"",
        public String downLoadUri;
//    "isForced":false,//是否强制更新true:强制更新 false:普通更新
        public boolean isForced;
//    "appProduct":"1"//1:司兔、途鸽
        public int appProduct;
    }

}
