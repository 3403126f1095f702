/*
 * Carries one past fuel entry as a set of string fields, one per value the server lists, each with
 * its own getter and setter. Every value stays a string, numbers included: odometer, km per litre,
 * quantity, price and amount. Any parsing or formatting therefore happens wherever an entry is
 * shown.
 */
package com.nordaren.wbambaestheticts.model;

/**
 * One past fuel entry as the server lists it.
 */
public class FuelEntry {
    private String fuelentryid;
    private String entrydate;
    private String kmpl;
    private String odo;
    private String bunk;
    private String paymode;
    private String qty;
    private String price;
    /**
     * Stored on its own and never compared with qty and price, so nothing here makes it equal
     * their product.
     */
    private String amount;

    public String getFuelentryid() {
        return fuelentryid;
    }

    public void setFuelentryid(String fuelentryid) {
        this.fuelentryid = fuelentryid;
    }

    public String getEntrydate() {
        return entrydate;
    }

    public void setEntrydate(String entrydate) {
        this.entrydate = entrydate;
    }

    public String getKmpl() {
        return kmpl;
    }

    public void setKmpl(String kmpl) {
        this.kmpl = kmpl;
    }

    public String getOdo() {
        return odo;
    }

    public void setOdo(String odo) {
        this.odo = odo;
    }

    public String getBunk() {
        return bunk;
    }

    public void setBunk(String bunk) {
        this.bunk = bunk;
    }

    public String getPaymode() {
        return paymode;
    }

    public void setPaymode(String paymode) {
        this.paymode = paymode;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
