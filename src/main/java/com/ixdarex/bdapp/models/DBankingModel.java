package com.ixdarex.bdapp.models;

/**
 * A bank from the direct_banking list.
 */
public class DBankingModel {

    /**
     * Field names must match the database keys, e.g. "dName".
     */
    public String dName, dLogo;

    public DBankingModel() {
    }

    public String getdName() {
        return dName;
    }

    public String getdLogo() {
        return dLogo;
    }
}
