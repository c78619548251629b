/*
 * Models a promo group as JSON read by Jackson: an outer object holds a data wrapper, which holds
 * one item with an id and a title. Report items embed the wrapper directly through their
 * promoGroup field. The classes only expose getters and toString output for logging.
 */
package com.redmadrobot.geometria.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Class stores information about announcements promo group */
public class PromoGroup {
    private PromoGroupData data;

    public PromoGroupData getData() {
        return data;
    }
    
    public String toString() {
        return "{PromoGroup "
                +":"
                +"[data:"+data+"]"
            +"}";
    }

    /**
     * Wrapper matching the data object of the response; it carries a single item and no list.
     */
    public static class PromoGroupData {
        private PromoGroupItem item;

        public PromoGroupItem getItem() {
            return item;
        }
        
        public String toString() {
            return "{PromoGroupData "
                    +":"
                    +"[item:"+item+"]"
                +"}";
        }
    }

    /** Announcement promo group. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PromoGroupItem {
        private int id;
        private String title;

        public int getId() {
            return id;
        }
        public String getTitle() {
            return title;
        }
        
        public String toString() {
            return "{PromoGroupItem "
                    +":"
                    +"[id:"+id+", title:"+title+"]"
                +"}";
        }
    }
}
