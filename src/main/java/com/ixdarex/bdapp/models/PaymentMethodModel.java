package com.ixdarex.bdapp.models;

/**
 * A way to add money from the payment_method list, or a bank account named by methodName.
 */
public class PaymentMethodModel {

    public String logo, methodName, transactionType, number;

    public PaymentMethodModel() {
    }

    /**
     * For a bank account: only methodName is set, and logo, transactionType and number stay null.
     */
    public PaymentMethodModel(String methodName) {
        this.methodName = methodName;
    }

    public String getLogo() {
        return logo;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getNumber() {
        return number;
    }
}
