package com.evsara.snsutils;

/**
 * Result of the server's purchase check (SNSPaymentSendRequest), with the transaction info it was
 * given.
 */
public interface SNSPaymentSendListener {
	public void onVerifySuccess(boolean verified, String transactionInfo);

	public void onVerifyFailed(String transactionInfo);
}
