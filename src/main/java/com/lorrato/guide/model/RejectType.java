/*
 * Serializable holder of a string id and name, nothing more.
 */
package com.lorrato.guide.model;

import java.io.Serializable;

/**
 * 退单接口返回的订单信息
 */
public class RejectType implements Serializable {
    public String id;
    public String name;
}
