package com.lorrato.guide.model;

import java.io.Serializable;

public class WithDraw implements Serializable {
    public String id;
    public String type;
    public String fee;
//    "theme": "主题",
    public String theme;
//    "date": "2015-07-08",
    public String date;
//    "time": "11-15-20",
    public String time;
   /**
    * biz_type "1" marks a reward. remark and serial_number then identify it, and ordid may be
    * null.
    */
   public String biz_type;// "资金类型 1为打赏",
   public String ordid;// null, "订单号",
   public String remark;// "null, 打赏id",
  public String serial_number;// "打赏流水ID"
}
