/*
 * Wraps the list of sites in one public field.
 */
package com.qualatec.recipes.models;

import java.util.List;

public class SiteList {

    public List<Site> sites;
}
