/*
 * Holds one place's fields as the parsers set them and the screens read them, and carries them
 * across intents and fragment arguments as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order and with the same types, because a Parcel is
 * read back by position. CREATOR is what Android uses to rebuild the object. Reviews are plain
 * nested objects, not Parcelable, so they go into the parcel field by field after a count.
 */
package com.tt.nearbylocation.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One place as the parsers fill it and the screens read it. Parcelable, since it travels in intents
 * and fragment arguments, reviews included.
 */
public class PlaceDetails implements Parcelable {

    private String name;
    private String id;
    private String placeId;
    private String icon;
    private String vicinity;
    /**
     * Written with writeParcelable, so a null position comes back as null.
     */
    private LatLng latLng;
    private String reference;
    private String internationalPhoneNumber;
    private int userRatingTotal;
    private String website;
    /**
     * Null and empty differ in the parcel: null is sent as count -1 and comes back null, while an
     * empty list is sent as 0 and comes back empty.
     */
    private List<Review> reviewList;

    public PlaceDetails() {
    }

    /**
     * Reads in the order writeToParcel writes; a field added in one place but not at the same spot
     * in the other makes every later field read the wrong bytes.
     */
    protected PlaceDetails(Parcel in) {
        name = in.readString();
        id = in.readString();
        placeId = in.readString();
        icon = in.readString();
        vicinity = in.readString();
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        reference = in.readString();
        internationalPhoneNumber = in.readString();
        userRatingTotal = in.readInt();
        website = in.readString();
        // A count of -1 marks a null list; a count of 2, for example, reads two blocks of author,
        // text, time and rating.
        int reviewCount = in.readInt();
        if (reviewCount >= 0) {
            reviewList = new ArrayList<Review>();
            for (int i = 0; i < reviewCount; i++) {
                Review review = new Review();
                review.setAuthorName(in.readString());
                review.setText(in.readString());
                // Time travels as a long, so the full value survives the parcel.
                review.setTime(in.readLong());
                review.setRating(in.readInt());
                reviewList.add(review);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(placeId);
        dest.writeString(icon);
        dest.writeString(vicinity);
        dest.writeParcelable(latLng, flags);
        dest.writeString(reference);
        dest.writeString(internationalPhoneNumber);
        dest.writeInt(userRatingTotal);
        dest.writeString(website);
        // The count goes first so the constructor knows how many four-field review blocks follow.
        dest.writeInt(reviewList == null ? -1 : reviewList.size());
        if (reviewList != null) {
            for (Review review : reviewList) {
                dest.writeString(review.getAuthorName());
                dest.writeString(review.getText());
                dest.writeLong(review.getTime());
                dest.writeInt(review.getRating());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each read is a fresh PlaceDetails built by the Parcel constructor.
     */
    public static final Creator<PlaceDetails> CREATOR = new Creator<PlaceDetails>() {
        @Override
        public PlaceDetails createFromParcel(Parcel in) {
            return new PlaceDetails(in);
        }

        @Override
        public PlaceDetails[] newArray(int size) {
            return new PlaceDetails[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getInternationalPhoneNumber() {
        return internationalPhoneNumber;
    }

    public void setInternationalPhoneNumber(String internationalPhoneNumber) {
        this.internationalPhoneNumber = internationalPhoneNumber;
    }

    public void setUserRatingTotal(int userRatingTotal) {
        this.userRatingTotal = userRatingTotal;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public List<Review> getReviewList() {
        return reviewList;
    }

    public void setReviewList(List<Review> reviewList) {
        this.reviewList = reviewList;
    }

    /**
     * One user review of the place; time is as the web service gives it.
     */
    public static class Review {
        private String authorName;
        private String text;
        private long time;
        private int rating;

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getRating() {
            return rating;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }
    }
}
