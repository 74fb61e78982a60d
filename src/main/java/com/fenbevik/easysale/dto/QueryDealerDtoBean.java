/*
 * Holds a dealer query reply: a numeric code, a message and a success flag around a DataBean of
 * dealer details. Every field is a plain value with a getter and setter and no checks or
 * conversion, so whatever the parser fills in is returned as is. Data stays null when the reply
 * carries none, so callers must check it before reading dealer details.
 */
package com.fenbevik.easysale.dto;

public class QueryDealerDtoBean {

    /**
     * Numeric status of the reply, stored as an int; it is 0 when never set.
     */
    private int code;
    private String message;
    private boolean success;
    /**
     * Dealer details; null until setData is called or the parser fills it.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Dealer details from the reply. The int flags default to 0 and the String fields to null when
     * the reply omits them, and this class never checks or interprets their values.
     */
    public static class DataBean {

        /**
         * Kept as a String, unlike the other flag fields, which are ints.
         */
        private String isSure;
        private String duty;
        private String realName;
        /**
         * Spelled delaerId, and its getter and setter use the same spelling, so anything that maps
         * fields by name must use it too.
         */
        private String delaerId;
        /**
         * Int flag fields here and below hold whatever numbers the reply sends, with no range
         * check.
         */
        private int isSignContract;
        private String identityCard;
        private int isBankCard;
        private int isIdentifyChecked;
        private String dealerRoleCode;
        private int isDel;
        private int isPhoneChecked;
        private String dealerPhone;
        /**
         * Display name of the dealer, distinct from realName above.
         */
        private String dealerName;

        public String getDelaerId() {
            return delaerId;
        }

        public void setDelaerId(String delaerId) {
            this.delaerId = delaerId;
        }

        public String getDuty() {
            return duty;
        }

        public void setDuty(String duty) {
            this.duty = duty;
        }

        public String getIsSure() {
            return isSure;
        }

        public void setIsSure(String isSure) {
            this.isSure = isSure;
        }

        public int getIsDel() {
            return isDel;
        }

        public void setIsDel(int isDel) {
            this.isDel = isDel;
        }

        public String getDealerRoleCode() {
            return dealerRoleCode;
        }

        public void setDealerRoleCode(String dealerRoleCode) {
            this.dealerRoleCode = dealerRoleCode;
        }

        public String getDealerName() {
            return dealerName;
        }

        public void setDealerName(String dealerName) {
            this.dealerName = dealerName;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public int getIsIdentifyChecked() {
            return isIdentifyChecked;
        }

        public void setIsIdentifyChecked(int isIdentifyChecked) {
            this.isIdentifyChecked = isIdentifyChecked;
        }

        public int getIsPhoneChecked() {
            return isPhoneChecked;
        }

        public void setIsPhoneChecked(int isPhoneChecked) {
            this.isPhoneChecked = isPhoneChecked;
        }

        public int getIsSignContract() {
            return isSignContract;
        }

        public void setIsSignContract(int isSignContract) {
            this.isSignContract = isSignContract;
        }

        public int getIsBankCard() {
            return isBankCard;
        }

        public void setIsBankCard(int isBankCard) {
            this.isBankCard = isBankCard;
        }

        public String getIdentityCard() {
            return identityCard;
        }

        public void setIdentityCard(String identityCard) {
            this.identityCard = identityCard;
        }

        public String getDealerPhone() {
            return dealerPhone;
        }

        public void setDealerPhone(String dealerPhone) {
            this.dealerPhone = dealerPhone;
        }
    }
}
