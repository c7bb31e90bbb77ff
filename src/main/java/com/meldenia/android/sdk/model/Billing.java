/*
 * Models one payment order across its stages: the fields set before a purchase, those from the
 * billing callback, those set after payment, and those returned by order checks and queries. The
 * static parse methods turn server replies of the form {returnCode, returnMsg, returnObjs} into
 * Billing objects, copying returnCode and returnMsg into errorCode and errorInfo. parseOrders
 * handles an array of orders; the other parse methods handle a single object. The copy constructor
 * and setters let a caller derive a modified order while leaving the source unchanged.
 */
package com.meldenia.android.sdk.model;

import com.meldenia.android.sdk.internal.BillType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Billing {
    /**
     * Starts at 0. Only setStatus and the copy constructor change it; the parse methods leave it
     * at 0.
     */
    private int status = 0;
    private String serverId;
    private String gameRoleId;
    // 充值前参数
    private String productId;
    private String extraData;
    private BillType billType;
    // 计费回调参数
    private String productName; // 商品名称
    private String price;
    private String tdpOrderId;
    // 充值后参数
    private String errorCode;
    private String errorInfo;
    private String iabOrderId;

    // 检验订单参数
    private String orderId;
    private String isSandbox;
    private String spid;

    // 订单查询参数
    private String payMoney;
    /**
     * Set together with extraData by the five-argument constructor, and by parseBilling and
     * parseOrders, which both read the JSON key cparam, so on those paths the two fields hold the
     * same text.
     */
    private String cparam;
    private String currency;
    /**
     * An int read through optInt, kept separate from the String fields price and payMoney.
     */
    private int amount;
    private String productType;
    private long timestamp;

    public Billing(){}
    /**
     * Copies all 21 fields through the setters. Strings are immutable, so sharing them is
     * harmless, and billType ends up as the same BillType reference as in the source.
     */
    public Billing(Billing billing){
        setAmount(billing.getAmount());
        setBillType(billing.getBillType());
        setCparam(billing.getCparam());
        setCurrency(billing.getCurrency());
        setErrorCode(billing.getErrorCode());
        setErrorInfo(billing.getErrorInfo());
        setExtraData(billing.getExtraData());
        setGameRoleId(billing.getGameRoleId());
        setIabOrderId(billing.getIabOrderId());
        setIsSandbox(billing.getIsSandbox());
        setOrderId(billing.getOrderId());
        setPayMoney(billing.getPayMoney());
        setPrice(billing.getPrice());
        setProductId(billing.getProductId());
        setProductName(billing.getProductName());
        setProductType(billing.getProductType());
        setServerId(billing.getServerId());
        setSpid(billing.getSpid());
        setStatus(billing.getStatus());
        setTdpOrderId(billing.getTdpOrderId());
        setTimestamp(billing.getTimestamp());
    }

    /**
     * Pre-purchase constructor. extraData is also stored as cparam, so both getters return the
     * same value; price, the order ids and the other later-stage fields stay null, and status
     * stays 0.
     */
    public Billing(String serverId, String gameRoleId, String productId, String extraData,
            BillType billType) {
        super();
        this.serverId = serverId;
        this.gameRoleId = gameRoleId;
        this.productId = productId;
        this.extraData = extraData;
        this.cparam = extraData;
        this.billType = billType;
    }

    /**
     * Callback and verification constructor. extraData, cparam, currency, payMoney and the error
     * fields stay null, and amount and timestamp stay 0.
     */
    public Billing(String serverId, String gameRoleId, String productId, String productName,
            String price, String tdpOrderId, BillType billType, String orderId, String isSandbox,
            String spid) {
        super();
        this.serverId = serverId;
        this.gameRoleId = gameRoleId;
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.tdpOrderId = tdpOrderId;
        this.billType = billType;
        this.orderId = orderId;
        this.isSandbox = isSandbox;
        this.spid = spid;
    }

    /**
     * Reads a single-order reply. getJSONObject throws a JSONException when returnObjs is missing
     * or is not an object. Each optString yields "" and optInt and optLong yield 0 for absent
     * keys; e.g. {"returnCode":"0","returnObjs":{"orderId":"A1"}} gives orderId A1, amount 0 and
     * currency "".
     */
    public static Billing parseBilling(JSONObject jsonObject) throws Exception {
        Billing billing = new Billing();
        String errorCode = jsonObject.optString("returnCode");
        String errorInfo = jsonObject.optString("returnMsg");
        billing.setErrorCode(errorCode);
        billing.setErrorInfo(errorInfo);
        JSONObject object = jsonObject.getJSONObject("returnObjs");
        billing.setOrderId(object.optString("orderId"));
        billing.setProductType(object.optString("productType"));
        billing.setAmount(object.optInt("amount"));
        billing.setGameRoleId(object.optString("gameRoleId"));
        billing.setTimestamp(object.optLong("timestamp"));
        billing.setCurrency(object.optString("currency"));
        billing.setPayMoney(object.optString("payMoney"));
        billing.setCparam(object.optString("cparam"));
        // The reply has no separate extraData key, so cparam fills both fields.
        billing.setExtraData(object.optString("cparam"));
        return billing;
    }

    /**
     * Variant that reads only orderId, pay_money and currency. Note that it uses the underscore
     * key pay_money, whereas parseBilling reads payMoney.
     */
    public static Billing parseBilling2(JSONObject jsonObject)throws Exception{
        Billing billing = new Billing();
        String errorCode = jsonObject.optString("returnCode");
        String errorInfo = jsonObject.optString("returnMsg");
        billing.setErrorCode(errorCode);
        billing.setErrorInfo(errorInfo);
        // Any code other than "0" returns at once with only errorCode and errorInfo set. This
        // includes an absent returnCode, which optString turns into "". returnObjs is read only on
        // success.
        if(!"0".equals(errorCode)){
            return billing;
        }
        JSONObject object = jsonObject.optJSONObject("returnObjs");
        billing.setOrderId(object.optString("orderId"));
        billing.setPayMoney(object.optString("pay_money"));
        billing.setCurrency(object.optString("currency"));
        return billing;
    }

    /**
     * Reads the same fields as parseBilling2 but skips the success check, so returnObjs is
     * required whatever the returnCode, and getJSONObject throws when it is missing.
     */
    public static Billing parseBilling3(JSONObject jsonObject)throws Exception{
        Billing billing = new Billing();
        String errorCode = jsonObject.optString("returnCode");
        String errorInfo = jsonObject.optString("returnMsg");
        billing.setErrorCode(errorCode);
        billing.setErrorInfo(errorInfo);
        JSONObject object = jsonObject.getJSONObject("returnObjs");
        billing.setOrderId(object.optString("orderId"));
        billing.setPayMoney(object.optString("pay_money"));
        billing.setCurrency(object.optString("currency"));
        return billing;
    }

    /**
     * Parses the raw response text first, so malformed JSON throws a JSONException before any
     * order is built.
     */
    public static List<Billing> parseOrders(String response) throws Exception {
        return parseOrders(new JSONObject(response));
    }

    /**
     * Each array element becomes one Billing that carries the reply-level returnCode and
     * returnMsg, so every entry in the list shares the same errorCode and errorInfo. An empty
     * returnObjs array yields an empty list, and a missing one makes getJSONArray throw.
     */
    public static List<Billing> parseOrders(JSONObject jsonObject) throws Exception {
        List<Billing> billings = new ArrayList<Billing>();
        String errorCode = jsonObject.optString("returnCode");
        String errorInfo = jsonObject.optString("returnMsg");
        JSONArray array = jsonObject.getJSONArray("returnObjs");
        for (int i = 0; i < array.length(); i++) {
            Billing billing = new Billing();
            JSONObject object = array.getJSONObject(i);
            billing.setErrorCode(errorCode);
            billing.setErrorInfo(errorInfo);
            billing.setOrderId(object.optString("orderId"));
            billing.setProductType(object.optString("productType"));
            billing.setAmount(object.optInt("amount"));
            billing.setGameRoleId(object.optString("gameRoleId"));
            billing.setTimestamp(object.optLong("timestamp"));
            billing.setCurrency(object.optString("currency"));
            billing.setPayMoney(object.optString("payMoney"));
            billing.setCparam(object.optString("cparam"));
            billing.setExtraData(object.optString("cparam"));
            billings.add(billing);
        }
        return billings;
    }

    public int getAmount() {
        return amount;
    }

    public BillType getBillType() {
        return billType;
    }

    public String getCparam() {
        return cparam;
    }

    public String getCurrency() {
        return currency;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public String getIabOrderId() {
        return iabOrderId;
    }

    public String getIsSandbox() {
        return isSandbox;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductType() {
        return productType;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSpid() {
        return spid;
    }

    public int getStatus() {
        return status;
    }

    public String getTdpOrderId() {
        return tdpOrderId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBillType(BillType billType) {
        this.billType = billType;
    }

    public void setCparam(String cparam) {
        this.cparam = cparam;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public void setIabOrderId(String iabOrderId) {
        this.iabOrderId = iabOrderId;
    }

    public void setIsSandbox(String isSandbox) {
        this.isSandbox = isSandbox;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTdpOrderId(String tdpOrderId) {
        this.tdpOrderId = tdpOrderId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Prints one field per line and includes all 21 fields, with serverId last.
        return "Billing [status=" + status + ",\n" +
                "billType=" + billType + ",\n" +
                "productId=" + productId + ",\n" +
                "extraData=" + extraData + ",\n" +
                "productName=" + productName + ",\n" +
                "price=" + price + ",\n" +
                "tdpOrderId=" + tdpOrderId + ",\n" +
                "iabOrderId=" + iabOrderId + ",\n" +
                "orderId=" + orderId + ",\n" +
                "isSandbox=" + isSandbox + ",\n" +
                "spid=" + spid + ",\n" +
                "errorCode=" + errorCode + ",\n" +
                "errorInfo=" + errorInfo + ",\n" +
                "productType=" + productType +",\n"+
                "amount=" + amount + ",\n" +
                "gameRoleId=" + gameRoleId + ",\n" +
                "timestamp=" + timestamp + ",\n" +
                "currency=" + currency + ",\n"+
                "payMoney=" + payMoney + ",\n" +
                "cparam=" + cparam + ",\n" +
                "serverId=" + serverId + "]\n";
    }
}
