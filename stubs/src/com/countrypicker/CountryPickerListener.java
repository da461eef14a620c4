/*
 * Stand-in for countrypicker's CountryPickerListener (com.countrypicker), which no registry serves:
 * hears the country chosen in a CountryPicker (its display name and ISO 3166 code).
 */
package com.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code);
}
