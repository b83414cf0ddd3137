package com.lorrato.guide.model;

/**
 * 接单页顶部的广告
 */
public class AdResult {
    public String image;//图片地址
}
