package com.ixdarex.bdapp.models;

/**
 * A mobile-banking service from the mobile_banking list.
 */
public class MBankingModal {

    /**
     * Field names must match the database keys, e.g. "mName".
     */
    public String mName, mLogo;

    public MBankingModal() {
    }

    public String getmName() {
        return mName;
    }

    public String getmLogo() {
        return mLogo;
    }
}
