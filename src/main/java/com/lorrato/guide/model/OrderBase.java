package com.lorrato.guide.model;

import java.util.List;

/**
 * Base for order detail types. Flags are "1"/"0" strings.
 */
public class OrderBase {
    public String pick_up_card;//是否需要接机牌，1需要0不需要
    public String child_seat;//是否需要婴儿座椅，1需要0不需要
    public String baby_seat;//是否需要儿童座椅，1需要0不需要
    public List<TitleItem> expense_standard;
    public List<TitleItem> quit_rule;
    public String unprice_reason;//实际价格无法估算原因
    public List<String> order_tags;

    /**
     * 是否显示竞价按钮：1显示0不显示
     */
    public String show_bid_btn;

    /**
     * 服务语言：英语
     */
    public String service_language;

    /**
     * 是否需要晋升兼导游，业务端使用，导游端无需使用，只做存储
     */
    public  String appoint_car ;
    /**
     *
     * 是否任命导游，业务端使用，导游端无需使用，只做存储
     */
    public String appoint_guide;
    /**
     *转单数量(如果没有转单，就返回0) 1：拼车 2：其他
     */
    public String transference_nums;
    /**
     * 类型(1:拼车 2:其他)
     */
    public String type;
    /**
     * 以下是取消上传截图时需要填充的数据
     * if_show_addservice：是否显示上传截图按钮 1：显示 0或者空：不显示
     * is_cannel：是否已取消：0:未取消 1：已取消
     * cannel_reason:取消原因（type:0:其他原因，1:有空不出工，2:司机事务 3:家事，学习 4:身体健康  5:不知道）
     * cannel_tip:取消提示
     */
    public String if_show_addservice;
    /**
     * "1" means cancelled and "0" not cancelled. For if_show_addservice, an empty value counts the
     * same as "0".
     */
    public String is_cannel;
    public List<String> cannel_reason;
    public String cannel_tip;

    /**
     * 是否已经上传过接机牌照片1是0否
     */
    public String is_upload_letter_of_confirmation;
    /**
     * 用户选择的接机牌照片
     */
    public List<String> letter_of_confirmation;

    /**
     * 是否能更换领队
     * 1是0否
     */
    public String is_change_guide;
    /**
     * 订单类型
     * singlecar  跟车
     */
    public  String bidtype;
    /**
     * 是否为顺路接
     * 1是0否
     */
    public String isbytheway;
    /**
     *如果是散客接送机和酒店接送机,有个对应的拼车订单编号
     */
    public String bytheway_match_ordid;
    /**
     * 供应商自己更改的备注，存入数据库
     */
    public String uremarks;

    /**
     * Static nested class, so a TitleItem is created without an OrderBase. It backs
     * expense_standard and quit_rule.
     */
    public static class TitleItem {
        public String title;
        public List<String> child;
    }


}
