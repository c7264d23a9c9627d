package com.belritra.sixbuses.view.search;

/**
 * A recommended product: its logo and display name.
 */
public class ProductRecommendEntity {

    private String logo_url;
    private String display_name;

    public String getLogo_url() {
        return logo_url;
    }

    public String getDisplay_name() {
        return display_name;
    }
}
