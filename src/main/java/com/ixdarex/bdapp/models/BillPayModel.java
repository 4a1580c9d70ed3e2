package com.ixdarex.bdapp.models;

/**
 * A biller from the bill_pay list.
 */
public class BillPayModel {

    /**
     * Field names must match the database keys, e.g. "bName".
     */
    public String bName, bLogo;

    public BillPayModel() {
    }

    public String getbName() {
        return bName;
    }

    public String getbLogo() {
        return bLogo;
    }
}
