package com.tt.nearbylocation.common;

/**
 * App-wide values: the Places API key, the place type codes
 * and the category labels in the order the home grid and the drawer show them.
 */
public class Constants {

    public static String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

    /**
     * System property naming the Places and Directions web service host; unset, the parsers use
     * their own API host.
     */
    public static final String API_HOST_SETTING = "nearbylocation.api.host";

    public enum Types {
        airport, atm, bakery, bank, bar, cafe, convenience_store, department_store, food, gym, health,
        hospital, lodging, meal_delivery, movie_theater, museum, night_club, pharmacy, police, spa,
        taxi_stand, train_station
    }

    public static final String[] TypeArray = {"Airport", "Atm", "Bakery", "Bank", "Bar", "Cafe",
            "Convenience Store", "Department Store", "Food", "Gym", "Health", "Hospital", "Hotel",
            "Meal Delivery", "Movie Theater", "Museum", "Night Club", "Pharmacy", "Police", "Spa",
            "Transportations"};
}
