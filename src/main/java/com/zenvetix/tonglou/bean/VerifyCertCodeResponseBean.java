/*
 * Carries a single verifyNum count on top of the fields inherited from ResponseBean.
 */
package com.zenvetix.tonglou.bean;

public class VerifyCertCodeResponseBean extends ResponseBean {

    /**
     * Primitive int, so it reads 0 when the value was never set.
     */
    private int verifyNum;

    public int getVerifyNum() {
        return verifyNum;
    }

    public void setVerifyNum(int verifyNum) {
        this.verifyNum = verifyNum;
    }
}
