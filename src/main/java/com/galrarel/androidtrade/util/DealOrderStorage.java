/*
 * Holds one deal order's fields as strings, most of them stored as given. The commission, deal
 * price and lots setters reformat their number to decimalFormat digits after the point, so
 * setDecimalFormat must be called before them. A value that cannot be parsed leaves the field
 * unchanged, which is null if it was never set. The input date setter stores whatever
 * TimeUtils.dealDateFormat returns for the raw string.
 */
package com.galrarel.androidtrade.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DealOrderStorage {


    private String accountNo;                // 帐户
    private String inputUser;                // 交易员
    private String product;                   // 品种
    private int productId;                 // 品种ID
    private String stopPrice;                // 止损|止赢
    private String orderNo;                   // 订单编号
    private String amountOrigin;            // 订单金额
    private String sellbuy;                 // 买卖标识
    private String sellbuyName;             // 买卖名字
    private String lotsOrigin;                // 订单手数
    private String inputDate;             // 订单时间
    private String limitPrice;             // 触发价
    private String commission;           //佣金
    private String dealPrice;             // 交易价格
    private String rateToCustomer;         // 承保比例
    /**
     * Number of digits after the point for the three formatting setters. It is read only when they
     * run, so changing it later doesn't reformat values already stored. It defaults to 0.
     */
    private int decimalFormat;



    public String getAccountNo() {
        return accountNo;
    }

    public String getAmountOrigin() {
        return amountOrigin;
    }

    public String getCommission() {
        return commission;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public int getDecimalFormat() {
        return decimalFormat;
    }

    public String getInputDate() {
        return inputDate;
    }

    public String getInputUser() {
        return inputUser;
    }

    public String getLimitPrice() {
        return limitPrice;
    }

    public String getLotsOrigin() {
        return lotsOrigin;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getProduct() {
        return product;
    }

    public int getProductId() {
        return productId;
    }

    public String getRateToCustomer() {
        return rateToCustomer;
    }

    public String getSellbuy() {
        return sellbuy;
    }

    public String getSellbuyName() {
        return sellbuyName;
    }

    public String getStopPrice() {
        return stopPrice;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setAmountOrigin(String amountOrigin) {
        this.amountOrigin = amountOrigin;
    }

    /**
     * Example: with decimalFormat 2 the pattern is "0.00", so "12.3456" becomes "12.35" and "3"
     * becomes "3.00".
     */
    public void setCommission(String commission) {
        try {
            String dw = "";
            // Appends one "0" per required digit.
            for (int i = 0; i < getDecimalFormat(); i++) {
                dw += "0";//对结果进行的尾部拼0
            }
            // DecimalFormat built from a pattern uses the default locale's symbols, so under a
            // locale such as French the separator is a comma.
            DecimalFormat ddf = new DecimalFormat("0." + dw);
            // Parsing through BigDecimal from the string avoids binary floating-point error. A
            // null or non-numeric input throws here before the field is assigned.
            this.commission = ddf.format(new BigDecimal(commission));
        }catch (Exception e){
            // 无法解析时保留原值
        }
    }

    /**
     * Formats exactly like setCommission, with the same digit count.
     */
    public void setDealPrice(String dealPrice) {
        try {
            String dw = "";
            for (int i = 0; i < getDecimalFormat(); i++) {
                dw += "0";//对结果进行的尾部拼0
            }
            DecimalFormat ddf = new DecimalFormat("0." + dw);
            this.dealPrice = ddf.format(new BigDecimal(dealPrice));
        }catch (Exception e){
            // 无法解析时保留原值
        }
    }

    public void setDecimalFormat(int decimalFormat) {
        this.decimalFormat = decimalFormat;
    }

    public void setInputDate(String inputDate) {
        this.inputDate = TimeUtils.dealDateFormat(inputDate);
    }

    public void setInputUser(String inputUser) {
        this.inputUser = inputUser;
    }

    public void setLimitPrice(String limitPrice) {
        this.limitPrice = limitPrice;
    }

    /**
     * Lots are formatted with the same digit count as the prices.
     */
    public void setLotsOrigin(String lotsOrigin) {
        try {
            String dw = "";
            for (int i = 0; i < getDecimalFormat(); i++) {
                dw += "0";//对结果进行的尾部拼0
            }
            DecimalFormat ddf = new DecimalFormat("0." + dw);
            this.lotsOrigin = ddf.format(new BigDecimal(lotsOrigin));
        }catch (Exception e){
            // 无法解析时保留原值
        }
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setRateToCustomer(String rateToCustomer) {
        this.rateToCustomer = rateToCustomer;
    }

    public void setSellbuy(String sellbuy) {
        this.sellbuy = sellbuy;
    }

    public void setSellbuyName(String sellbuyName) {
        this.sellbuyName = sellbuyName;
    }

    public void setStopPrice(String stopPrice) {
        this.stopPrice = stopPrice;
    }
}
