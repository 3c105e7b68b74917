/*
 * Response carrying a list of candidate visibilities and a display flag. toString renders both as
 * Gson JSON.
 */
package com.amazon.whasettings.pairing.model;

import com.google.gson.Gson;

import java.util.List;

public class RetrieveBondedCandidatesResponse {
    private List<CandidateVisibility> visibilityList;
    /**
     * Starts false, so a response that never sets it reads false. Being a primitive, Gson always
     * writes it in toString, even when the list is null.
     */
    private boolean doNotDisplay2025EFDs = false;

    public RetrieveBondedCandidatesResponse() {
    }

    public boolean getDoNotDisplay2025EFDs() {
        return this.doNotDisplay2025EFDs;
    }

    public List<CandidateVisibility> getVisibilityList() {
        return this.visibilityList;
    }

    public void setDoNotDisplay2025EFDs(boolean doNotDisplay2025EFDs) {
        this.doNotDisplay2025EFDs = doNotDisplay2025EFDs;
    }

    public void setVisibilityList(List<CandidateVisibility> list) {
        this.visibilityList = list;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
