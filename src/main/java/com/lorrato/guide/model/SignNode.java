/*
 * Wraps one name string; the sole constructor sets it, and there is no default constructor.
 */
package com.lorrato.guide.model;

public class SignNode {//出行地址实体
    public String nodeName;

    public SignNode(String nodeName){
        this.nodeName=nodeName;
    }
}
