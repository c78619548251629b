/*
 * Jackson mix-ins for a user response. The outer field takes the "data" object, UserObjMixin takes
 * its "item", and UserItemMixin maps that item's id, names, email, login, sex and nested city.
 */
package com.redmadrobot.geometria.api.impl.json;

import com.redmadrobot.geometria.api.City;
import com.redmadrobot.geometria.api.User;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@SuppressWarnings("unused")
public abstract class UserMixin {

    @JsonProperty("data")
    User.UserObj data;

    /**
     * The listed keys are ignored on reading, so their presence does not fail deserialization.
     */
    @JsonIgnoreProperties({"hideAge", "hideEmail"})
    public static class UserItemMixin {

        @JsonProperty("id")
        int id;

        @JsonProperty("\ufffcstatus")
        String status;

        @JsonProperty("firstName")
        String firstName;

        @JsonProperty("\ufffclastName")
        String lastName;

        @JsonProperty("\ufffcbirth")
        String birth;

        @JsonProperty("email")
        String email;

        @JsonProperty("login")
        String login;

        // JsonIgnore applies despite the property name, so this field is left out of JSON binding.
        @JsonProperty("\ufffcavatar")
        @JsonIgnore
        Object avatar;

        @JsonProperty("sex")
        int sex;

        @JsonProperty("city")
        City city;
    }

    public static class UserObjMixin {
        @JsonProperty("item")
        User.UserItem item;
    }
}
