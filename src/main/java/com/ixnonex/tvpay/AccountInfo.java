/*
 * Holds an account balance as an int, zero until set.
 */
package com.ixnonex.tvpay;

public class AccountInfo {
	private int balance = 0;

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}
}
