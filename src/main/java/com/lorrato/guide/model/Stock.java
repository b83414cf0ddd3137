package com.lorrato.guide.model;

import java.util.List;

/**
 * 接单库存
 */
public class Stock {

//        "year": "2016",//年
    public String year;
//        "month": "2",//月
    public String month;
//        "list": [
//        {
//            "date": "2016-02-01",//日期
//            "day": "星期一",
//            "traffic_nums": "2",//接机个数
//            "car_nums": "1",//派车个数
//            "is_over": "0",//是否已补班 1是 0否
//            "is_restDay": "1"//是否已休息 1是 0否
//        }
//        ]
    public List<DayStock> list;
//        "rate_dates":["2016-01-01"],//休息日
    public List<String> rate_dates;
//            "if_open_stock":"0",//是否已开启接单库存功能    0没开 1 开
    public String if_open_stock;
//            "tip": "",//提示横幅
   public String tip;

    /**
     * Non-static inner class, so each DayStock holds a reference to its Stock. The is_over and
     * is_restDay flags are the strings "1" or "0".
     */
    public class DayStock{
        public String date;
        public String day;
        public String traffic_nums;
        public String car_nums;
        public String is_over;
        public String is_restDay;
    }
}
