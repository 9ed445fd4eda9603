/*
 * A plain serializable holder of an order's fields, with one getter and one setter per field and
 * no other logic. The field names keep the snake case of the keys they mirror. Being Serializable,
 * it can be put whole into a Bundle or Intent and read back.
 */
package com.l99.dovebox.common.data.dto;

import com.l99.bed.wxapi.payinfo.WXinfo;

import java.io.Serializable;

/**
 * A payment order as the pay dialog keeps it between creating the order and paying it.
 */
public class PayData implements Serializable {

    private long order_id;
    private long account_id;
    private long target_id;
    private long card_id;
    private double amount;
    private float obtain;
    private String order_no;
    /**
     * The raw creation time and its display form are held side by side; the setters do not keep
     * them in step.
     */
    private long add_time;
    private String format_add_time;
    /**
     * Like add_time, the raw paid time is independent of format_paid_time, and each must be set on
     * its own.
     */
    private long paid_time;
    private String format_paid_time;
    private int order_statu;
    private long payment_id;
    private String payment_type;
    private boolean returned;
    private String ip_address;
    /**
     * Serializing a PayData serializes this object too, so Java throws NotSerializableException if
     * a non-null WXinfo is not Serializable.
     */
    private WXinfo wxInfo;

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public long getAccount_id() {
        return account_id;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public long getTarget_id() {
        return target_id;
    }

    public void setTarget_id(long target_id) {
        this.target_id = target_id;
    }

    public long getCard_id() {
        return card_id;
    }

    public void setCard_id(long card_id) {
        this.card_id = card_id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public float getObtain() {
        return obtain;
    }

    public void setObtain(float obtain) {
        this.obtain = obtain;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public String getFormat_add_time() {
        return format_add_time;
    }

    public void setFormat_add_time(String format_add_time) {
        this.format_add_time = format_add_time;
    }

    public long getPaid_time() {
        return paid_time;
    }

    public void setPaid_time(long paid_time) {
        this.paid_time = paid_time;
    }

    public String getFormat_paid_time() {
        return format_paid_time;
    }

    public void setFormat_paid_time(String format_paid_time) {
        this.format_paid_time = format_paid_time;
    }

    public int getOrder_statu() {
        return order_statu;
    }

    public void setOrder_statu(int order_statu) {
        this.order_statu = order_statu;
    }

    public long getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(long payment_id) {
        this.payment_id = payment_id;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public boolean isReturned() {
        return returned;
    }

    public void setReturned(boolean returned) {
        this.returned = returned;
    }

    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public WXinfo getWxInfo() {
        return wxInfo;
    }

    /**
     * A null here is accepted and returned as null by getWxInfo.
     */
    public void setWxInfo(WXinfo wxInfo) {
        this.wxInfo = wxInfo;
    }
}
