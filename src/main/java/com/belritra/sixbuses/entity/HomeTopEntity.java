package com.belritra.sixbuses.entity;

/**
 * The first row of the home list (item type 1): the search box with the optional top banner.
 */
public class HomeTopEntity extends BaseMultiEntity {

    private BannerEntity bannerEntity;

    public HomeTopEntity() {
        super(1);
    }

    public BannerEntity getBannerEntity() {
        return bannerEntity;
    }

    public void setBannerEntity(BannerEntity bannerEntity) {
        this.bannerEntity = bannerEntity;
    }
}
