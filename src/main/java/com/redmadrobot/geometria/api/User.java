/*
 * Models a user response read from JSON by Jackson: a data wrapper with either one user item or an
 * array of items and a total count. Each user item keeps profile fields, a nested avatar image and
 * a city. It adapts them to the simple list-cell interface as a login title, a full-name subtitle
 * and an avatar URL. Setters let callers change the login, the names, the avatar or the item after
 * mapping.
 */
package com.redmadrobot.geometria.api;

import com.redmadrobot.geometria.api.interfaces.ISimpleCell;

import java.util.Arrays;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Class stores information about users */
public class User {
    private UserObj data;

    public UserObj getData() {
        return data;
    }
    public void setData(UserObj data) {
        this.data = data;
    }
    
    public String toString() {
        return "{User "
          +":"
          +"[data:"+data+"]"
        +"}";
    }

    /**
     * The listed profile fields are dropped during mapping and have no Java fields here;
     * ignoreUnknown also drops any other unexpected property.
     */
    @JsonIgnoreProperties(value = {
            "hideAge", "hideEmail", "hidePhone", "note", "picture", "homePage", "votes",
            "rating", "icq", "skype", "phone", "location", "country"
        }, ignoreUnknown = true)
    public static class UserItem implements ISimpleCell {
        private int id;
        private String login;
        private String email;
        // The names default to empty strings, so the subtitle does not read null when the JSON
        // omits them; an explicit null in the JSON or from a setter still replaces the default.
        private String firstName = "";
        private String lastName = "";
        private Image avatar;
        private int sex;
        private City.CityData city;
        private String status;
        private Date birth;

        public int getId() {
            return id;
        }
        public String getLogin() {
            return login;
        }
        public void setLogin(String login) {
            this.login = login;
        }
        public String getEmail() {
            return email;
        }
        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }
        public void setLastName(String lastName) {
            this.lastName = lastName;
        }
        public String getFirstName() {
            return firstName;
        }
        public String getLastName() {
            return lastName;
        }
        public Image getAvatar() {
          return avatar;
        }
        public void setAvatar(Image image) {
            avatar = image;
        }
        public int getSex() {
            return sex;
        }
        public City.CityData getCity() {
            return city;
        }
        public String getStatus() {
            return status;
        }
        public Date getBirth() {
            return birth;
        }
        
        public String toString() {
            return "{UserItem "
                    +":"
                    +"[id:"+id+", login:"+login+", email:"+email+", firstName:"+firstName+", lastName:"+lastName+", avatar:"+avatar+", sex:"+sex+", city:"+city+", status:"+status+", birth:"+birth+"]"
                +"}";
        }
        @Override
        public String getTitle() {
            return login;
        }
        // Joins the first and last name with one space; with both at their defaults the result is
        // a single space, and first name Ann with an empty last name gives "Ann ".
        @Override
        public String getSubtitle() {
            return firstName+" "+lastName;
        }
        // Uses the URL of the avatar's original-size image, returning null when there is no avatar
        // or no original image.
        @Override
        public String getImageUrl() {
            return (avatar == null || avatar.getOriginal() == null) ? null : avatar.getOriginal().getUrl();
        }
    }

    public static class UserObj {
        private UserItem item;
        private UserItem[] items;
        private int totalCount;

        public UserItem getItem() {
            return item;
        }
        public UserItem[] getItems() {
            return items;
        }
        public int getTotalCount() {
            return totalCount;
        }
        
        public String toString() {
            return "{UserObj "
                    +":"
                    +"[item:"+item+", items:"+Arrays.toString(items)+", totalCount:"+totalCount+"]"
                +"}";
        }

        public void setItem(UserItem item) {
            this.item = item;
        }
    }
}
