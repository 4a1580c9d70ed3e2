package com.ixdarex.bdapp.models;

/**
 * A drive offer from the drive_offers list. regularPrice and discount are whole numbers kept as
 * strings; isRegular tells regular offers from drive offers.
 */
public class DriveModel {

    /**
     * regularPrice and discount are strings, so parse them before any arithmetic.
     */
    public String offerName, operator, division, duration, regularPrice, discount;
    /**
     * Read from the "isRegular" key and compared in DB.fetchData. A missing key reads as false.
     */
    public boolean isRegular;

    public DriveModel() {
    }

    public String getOfferName() {
        return offerName;
    }

    public String getOperator() {
        return operator;
    }

    public String getDivision() {
        return division;
    }

    public String getDuration() {
        return duration;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public String getDiscount() {
        return discount;
    }
}
