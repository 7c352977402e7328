package com.quarotro.ballantinesgolfclub.model;

/**
 * A country name with its ISO code, as listed in golf_countries.json.
 */
public class CountryAndCode {
    String country;
    String countryCode;

    public CountryAndCode(String country, String countryCode) {
        this.country = country;
        this.countryCode = countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
