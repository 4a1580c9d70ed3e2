/*
 * A plain record with public fields and a no-argument constructor, which is the shape the Realtime
 * Database's getValue needs to fill each bank_method child by field name. Every value, timestamp
 * included, is a string.
 */
package com.ixdarex.bdapp.models;

/**
 * A bank account to pay into, from the bank_method list.
 */
public class BankMethod {

    public String name, accountHolder, accountNo, ibnNo, branch, country, bankLogo, timestamp;

    public BankMethod() {
    }

    public String getName() {
        return name;
    }

    public String getAccountHolder() {
        return accountHolder;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getIbnNo() {
        return ibnNo;
    }

    public String getBranch() {
        return branch;
    }

    public String getCountry() {
        return country;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
