/*
 * Account record of uid, gold, name and type, set once in the constructor; only uid and type can
 * be read back.
 */
package com.ixnonex.tvpay;

public class IxnonexAccount {
	private String uid;
	private String gold;
	private String name;
	private String type;

	public IxnonexAccount(String uid, String gold, String name, String type) {
		this.uid = uid;
		this.gold = gold;
		this.name = name;
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public String getType() {
		return type;
	}
}
