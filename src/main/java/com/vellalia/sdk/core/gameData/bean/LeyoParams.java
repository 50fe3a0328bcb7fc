/*
 * Holds four text values and a real-name type number. The strings are final and fixed by the
 * constructor. The type is the only field that can change later, through its setter.
 */
package com.vellalia.sdk.core.gameData.bean;

public class LeyoParams {
    private final String mParam;
    private final String mInformation;
    private final String mQQ;
    private final String mEmail;
    /**
     * Unlike the other fields this one is not final, so setRealNameType can update an instance
     * after creation; the value gets no range check.
     */
    private int mRealNameType;

    public LeyoParams(String param, String information, String qq, String email, int realNameType) {
        this.mParam = param;
        this.mInformation = information;
        this.mQQ = qq;
        this.mEmail = email;
        this.mRealNameType = realNameType;
    }

    public String getParam() {
        return mParam;
    }


    public String getInformation() {
        return mInformation;
    }

    public String getQQ() {
        return mQQ;
    }

    public String getEmail() {
        return mEmail;
    }

    public int getRealNameType() {
        return mRealNameType;
    }

    public void setRealNameType(int realNameType) {
        this.mRealNameType = realNameType;
    }

    @Override
    public String toString() {
        // The printed label reads LeyoConfigs, not LeyoParams, so search logs for that text when
        // tracing these values.
        return "LeyoConfigs{" +
                "mParam='" + mParam + '\'' +
                ", mInformation='" + mInformation + '\'' +
                ", mQQ='" + mQQ + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mRealNameType=" + mRealNameType +
                '}';
    }
}
