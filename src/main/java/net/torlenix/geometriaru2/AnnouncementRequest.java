/*
 * Holds the filters for one announcement query: city id, search text, sort, date, and three int
 * flags that default to 0. It passes these between screens as a Parcelable. writeToParcel and the
 * private Parcel constructor must use the same field order: the three strings first, then the city
 * id, then the friends-only, recommended-only and popular-only flags.
 */
package net.torlenix.geometriaru2;

import android.os.Parcel;
import android.os.Parcelable;

public class AnnouncementRequest implements Parcelable {

    /**
     * This default value is replaced by both public constructors and by unparcelling, so it only
     * survives if something else sets up the object.
     */
    int mCityID = 4400;
    String mSearch;//строка поиска анонса
    String mSort;//сортировка
    String mDate;//дата
    int mFriendsOnly = 0;//только анонсы, куда уже пошли друзья
    int mRecommendedOnly = 0;//только рекомендованные анонсы
    int mPopularOnly = 0;//только популярные анонсы

    public AnnouncementRequest(int cityId, String search, String sort, String date) {
        mCityID = cityId;
        mSearch = search;
        mSort = sort;
        mDate = date;
    }

    /**
     * Does the same as the four-argument constructor, but also sets the friends-only flag. The
     * recommended and popular flags stay 0 unless their setters are called.
     */
    public AnnouncementRequest(int cityId, int isFriendsOnly, String search, String sort, String date) {
        mCityID = cityId;
        mSearch = search;
        mSort = sort;
        mDate = date;
        mFriendsOnly = isFriendsOnly;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one method without the
     * other shifts every later field. Strings written as null are read back as null.
     */
    private AnnouncementRequest(Parcel in) {
        mSearch = in.readString();
        mSort = in.readString();
        mDate = in.readString();
        mCityID = in.readInt();
        mFriendsOnly = in.readInt();
        mRecommendedOnly = in.readInt();
        mPopularOnly = in.readInt();
    }

    public static final Creator<AnnouncementRequest> CREATOR = new Creator<AnnouncementRequest>() {
        @Override
        public AnnouncementRequest createFromParcel(Parcel in) {
            return new AnnouncementRequest(in);
        }

        @Override
        public AnnouncementRequest[] newArray(int size) {
            return new AnnouncementRequest[size];
        }
    };

    public String getSearch() {
        return mSearch;
    }

    public String getSort() {
        return mSort;
    }

    public String getDate() {
        return mDate;
    }

    public int getCityID() {
        return mCityID;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeString(mSearch);
        dest.writeString(mSort);
        dest.writeString(mDate);
        dest.writeInt(mCityID);
        dest.writeInt(mFriendsOnly);
        dest.writeInt(mRecommendedOnly);
        dest.writeInt(mPopularOnly);
    }

    public int getFriendsOnly() {
        return mFriendsOnly;
    }

    public void setFriendsOnly(int mFriendsOnly) {
        this.mFriendsOnly = mFriendsOnly;
    }

    public int getRecommendedOnly() {
        return mRecommendedOnly;
    }

    public void setRecommendedOnly(int mRecommendedOnly) {
        this.mRecommendedOnly = mRecommendedOnly;
    }

    public int getPopularOnly() {
        return mPopularOnly;
    }

    public void setPopularOnly(int mPopularOnly) {
        this.mPopularOnly = mPopularOnly;
    }
}
