/*
 * Gson fills companyList from the key of the same name; it stays null when absent.
 */
package com.zalvavik.zalvavik.module.onboarding.model;

import java.util.ArrayList;

/** The companies list. */
public class CompanyListResult {
    private ArrayList<CompanyListModel> companyList;

    public ArrayList<CompanyListModel> getCompanyList() { return companyList; }
}
