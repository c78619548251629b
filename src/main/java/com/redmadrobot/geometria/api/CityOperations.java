package com.redmadrobot.geometria.api;

public interface CityOperations {

	City getCities(String query, boolean withRegions, int offset, int limit);

	City getCities(boolean withRegions, int offset, int limit);

	City searchCities(String query);

	/**
	 * Returns a single CityItem, unlike the other methods, which return the City wrapper.
	 */
	City.CityItem getCityById(int id);

	City getCityByCoords(double lat, double lon, boolean isGeo);
}
