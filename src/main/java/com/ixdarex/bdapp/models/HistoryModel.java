/*
 * A record filled by field name from a history child, which requires the public no-argument
 * constructor. All fields are strings, so amount and time must be parsed before arithmetic or
 * formatting. Helper.dateTime does this for time.
 */
package com.ixdarex.bdapp.models;

/**
 * A transaction under history/{time}; time is the epoch milliseconds as a string.
 */
public class HistoryModel {

    public String type, name, number, trxID, amount, status, time, uid;

    public HistoryModel() {
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getTrxID() {
        return trxID;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }
}
