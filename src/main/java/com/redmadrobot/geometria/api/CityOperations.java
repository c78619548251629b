/*
 * Contract for city lookups: paged lists with optional search and a geo-only filter, free-text
 * search, lookup by id and lookup by coordinates.
 */
package com.redmadrobot.geometria.api;

public interface CityOperations {

	City getCities(String search, boolean onlyGeo, int limit, int offset);

	City getCities(boolean onlyGeo, int limit, int offset);

	City searchCities(String query);

	City.CityItem getCityById(int id);

	City getCityByCoords(double lat, double lon, boolean onlyGeo);
}
