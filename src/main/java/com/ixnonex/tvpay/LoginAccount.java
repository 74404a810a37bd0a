/*
 * Pairs an account name with its uid; only the name has a getter.
 */
package com.ixnonex.tvpay;

public class LoginAccount {
	private String name;
	private String uid;

	public LoginAccount(String name, String uid) {
		this.name = name;
		this.uid = uid;
	}

	public String getName() {
		return name;
	}
}
