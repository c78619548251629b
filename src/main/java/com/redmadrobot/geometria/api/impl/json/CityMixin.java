/*
 * Jackson mix-in that maps the JSON keys id, title, countryTitle, regionTitle and isGeo onto
 * same-named fields and skips unknown keys.
 */
package com.redmadrobot.geometria.api.impl.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class CityMixin {

    @JsonProperty("id")
    int id;

    @JsonProperty("title")
    String title;

    @JsonProperty("countryTitle")
    String countryTitle;

    @JsonProperty("regionTitle")
    String regionTitle;

    @JsonProperty("isGeo")
    boolean isGeo;

}
