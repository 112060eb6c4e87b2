/*
 * Mutable bean for one purchase: ids, token, payload, type, package, amount, upgrade flag,
 * quantity, state, time, expiry period and payment mode, each stored and returned exactly as
 * given. No setter validates or converts, so whatever a caller sets, including null, is what the
 * getters report. Every field starts at the Java default (null, false or 0) until it is set.
 */
package com.brabebex.digikab.meter.android.vo.ff;

/**
 * Purchase record sent to the backend for payment processing.
 */
public class Transaction {
	/**
	 * Ready-made value for setExpiryPeriod; nothing here applies it, so expiryPeriod stays null
	 * unless a caller passes it in.
	 */
	public static final String EXPIRY_PERIOD_NA = "NA";
	/**
	 * Ready-made value for setModeOfPayment, which likewise only callers apply.
	 */
	public static final String MODE_OF_PAYMENT_GOOGLE_WALLET = "GOOGLE_WALLET";

	private String orderId;
	private String userName;
	private String productId;
	private String purchaseToken;
	private String developerPayload;
	private String itemType;
	private String packageName;
	/**
	 * Kept as text, so parsing, currency and rounding of the price are left to whoever reads it.
	 */
	private String amount;
	private boolean upgrade;
	/**
	 * No range check: zero or a negative quantity is stored as given.
	 */
	private int quantity;
	private int purchaseState;
	private long purchaseTime;
	private String expiryPeriod;
	private String modeOfPayment;
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getPurchaseToken() {
		return purchaseToken;
	}
	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
	public String getDeveloperPayload() {
		return developerPayload;
	}
	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}
	public String getItemType() {
		return itemType;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public boolean isUpgrade() {
		return upgrade;
	}
	public void setUpgrade(boolean upgrade) {
		this.upgrade = upgrade;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public int getPurchaseState() {
		return purchaseState;
	}
	public void setPurchaseState(int purchaseState) {
		this.purchaseState = purchaseState;
	}
	public long getPurchaseTime() {
		return purchaseTime;
	}
	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}
	public String getExpiryPeriod() {
		return expiryPeriod;
	}
	public void setExpiryPeriod(String expiryPeriod) {
		this.expiryPeriod = expiryPeriod;
	}
	public String getModeOfPayment() {
		return modeOfPayment;
	}
	public void setModeOfPayment(String modeOfPayment) {
		this.modeOfPayment = modeOfPayment;
	}
}
