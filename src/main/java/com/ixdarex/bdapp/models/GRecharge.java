package com.ixdarex.bdapp.models;

/**
 * An operator from the global_recharge list.
 */
public class GRecharge {

    /**
     * Field names must match the database keys "name" and "logo".
     */
    public String name, logo;

    public GRecharge() {
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
