/*
 * City response model. City wraps a CityData that holds one CityItem or an array with a total
 * count. CityItem carries the id, titles and geo flag shown in list cells. Items come either from
 * Jackson, which ignores unknown keys, or from the four-argument constructor, which sets
 * countryTitle to an empty string.
 */
package com.redmadrobot.geometria.api;

import com.redmadrobot.geometria.api.interfaces.ISimpleCell;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

public class City {
	private CityData data;

	public CityData getData() {
		return data;
	}

	@Override
	public String toString() {
		return "{City :[data:" + data + "]}";
	}

	public static class CityData {

		private CityItem item;
		private CityItem[] items;
		private int totalCount;

		public CityItem getItem() {
			return item;
		}

		public CityItem[] getItems() {
			return items;
		}

		public int getTotalCount() {
			return totalCount;
		}

		@Override
		public String toString() {
			return "{CityData :[items:" + Arrays.toString(items) + ", totalCount:" + totalCount + ", item:" + item
					+ "]}";
		}

	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CityItem  implements ISimpleCell {

		private boolean withRegion = false;
		private int id;
		@JsonProperty("title")
		private String title;
		private String regionTitle;
		@JsonProperty("isGeo")
		private boolean isGeo;
		private String countryTitle;
		
		/**
		 * No-argument constructor that Jackson needs in order to create the object before filling
		 * its fields.
		 */
		public CityItem() {

		};

		/**
		 * Manual construction path. countryTitle is set to empty rather than left null, so
		 * getSubtitle does not print "null" for the country.
		 */
		public CityItem(int id, String title, String regionTitle, boolean isGeo) {
			this.id = id;
			this.title = title;
			this.regionTitle = regionTitle;
			this.isGeo = isGeo;
			this.countryTitle = "";
		}

		public void setWithRegion(boolean with){
			withRegion = with;
		}
		
		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
		
		public String getRegionTitle() {
			return regionTitle;
		}

		public String getCountryTitle() {
			return countryTitle;
		}

		public boolean isGeo() {
			return isGeo;
		}

		@Override
		public String toString() {
			return "{City :{id:" + id + ", title:" + title + ", regionTitle:" + regionTitle +
					", countryTitle:" + countryTitle + ", isGeo:" + isGeo + "}}";
		}

		/**
		 * Joins region and country with one space. String.valueOf turns a null region into "null",
		 * and append prints a null country as "null" too. Example: region "Region" and country ""
		 * give "Region " with a trailing space.
		 */
		@Override
		public String getSubtitle() {
			return new StringBuilder(String.valueOf(regionTitle)).append(" ").append(countryTitle).toString();
		}

		@Override
		public String getImageUrl() {
			return null;
		}
	}
}
