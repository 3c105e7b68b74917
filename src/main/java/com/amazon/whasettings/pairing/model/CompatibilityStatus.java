/*
 * Plain holder for a status string and a tuple category string, both null until set. No check
 * limits either one to a fixed set of values.
 */
package com.amazon.whasettings.pairing.model;

public class CompatibilityStatus {
    private String status;
    private String tupleCategory;

    public CompatibilityStatus() {
    }

    public String getStatus() {
        return this.status;
    }

    public String getTupleCategory() {
        return this.tupleCategory;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTupleCategory(String tupleCategory) {
        this.tupleCategory = tupleCategory;
    }

}
