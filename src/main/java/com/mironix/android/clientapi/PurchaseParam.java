package com.mironix.android.clientapi;

public class PurchaseParam {

    public static final PurchaseParam COUNTRY = new PurchaseParam("country");
    public static final PurchaseParam MY_ID = new PurchaseParam("myid");
    public static final PurchaseParam PRODUCT_NAME= new PurchaseParam("productname");
    public static final PurchaseParam SERVICE_NAME = new PurchaseParam("servicename");
    public static final PurchaseParam EXTERNAL_UID = new PurchaseParam("externaluid");

    private final String name;

    private PurchaseParam(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PurchaseParam that = (PurchaseParam) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return name;
    }
    
}
