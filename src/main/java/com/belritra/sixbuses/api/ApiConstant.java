package com.belritra.sixbuses.api;

/**
 * Data handed between screens in memory.
 */
public class ApiConstant {

    /** The sites directory (home data siteList) as JSON, kept for the more-sites screens. */
    public static String more_sites_data;
}
