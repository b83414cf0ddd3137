package com.lorrato.guide.model;

/**
 * The wallet summary of account/index, as CashActivity shows it.
 */
public class Cash {
    public String balance;// 账户余额
    public String amount;// 累计收入
    public String withdraw_cash;// 可提现金额
    public String no_withdraw_cash;// 不可提现金额
    public String rule;// 提现规则
    public String paymark;// 提现说明
}
