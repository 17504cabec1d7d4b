/*
 * One entry of ResponseBean.getScores: a rule name and the int coin amount it carries.
 */
package com.zenvetix.tonglou.bean;

public class ScoreRecordBean {

	private String ruleName;
	private int coin;

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}
}
