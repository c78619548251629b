/*
 * Place response model. Place and PlaceData are two wrapper layers around one PlaceItem, which
 * holds the venue's id, title, type id, address, coordinates and distance. Other models embed
 * PlaceData and unwrap it with getItem, which returns null when the item is absent.
 */
package com.redmadrobot.geometria.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

public class Place {
    private PlaceData data;

    public PlaceData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "{Place :[data:" + data + "]}";
    }

    public static class PlaceData {

    	private PlaceItem item;
    	public PlaceItem getItem() {
			return item;
		}
		@Override
		public String toString() {
			return "{PlaceData :[item:" + item + "]}";
		}
		
    }

    /**
     * Unknown keys are ignored. Latitude and longitude are floats, so they keep only about seven
     * significant digits.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PlaceItem {
		
		private int id;
		private String title;
		private int typeId;
		private String address;
		private float latitude;
		private float longitude;
		/**
		 * Defaults to 0 when the JSON has no distance key.
		 */
		private int distance;
		public int getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public int getTypeId() {
			return typeId;
		}
		public String getAddress() {
			return address;
		}
		public float getLatitude() {
			return latitude;
		}
		public float getLongitude() {
			return longitude;
		}
		public int getDistance() {
			return distance;
		}
		@Override
		public String toString() {
			return "{PlaceItem :[id:" + id + ", title:" + title + ", typeId:" + typeId + ", address:"
					+ address + ", latitude:" + latitude + ", longitude:" + longitude + ", distance:" + distance + "]}";
		}

		
    	
    	
    }


}
