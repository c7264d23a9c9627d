package com.belritra.sixbuses.entity;

/**
 * One user switch: option_key (for example "home_adult") and option_value ("1" on, "0" off).
 */
public class SettingAdultEntity {

    private String option_key;
    private String option_value;

    public String getOption_key() {
        return option_key;
    }

    public String getOption_value() {
        return option_value;
    }
}
