/*
 * Wraps an announcement cell together with a header flag, so that one adapter collection can hold
 * both header rows and ordinary rows. Every element can still be used as an IAnnouncementCell.
 * Each interface getter forwards to the wrapped item, and the setters can replace both the flag
 * and the item after construction.
 */
package net.torlenix.geometriaru2;

import com.redmadrobot.geometria.api.Image;
import com.redmadrobot.geometria.api.Place;
import com.redmadrobot.geometria.api.interfaces.IAnnouncementCell;

import java.util.Date;

/**
 * Элемент коллекции, используемый в адаптере GLV_Announcements
 */
public class AnnounceLikeItem implements IAnnouncementCell {
    /**
     * Флаг уазанный является ли запись хедером списка
     */
    boolean mIsHeader = false;

    /**
     * Данные элемента
     */
    IAnnouncementCell mItem;

    /**
     * Конструктор элемента
     *
     * @param flag признак является ли элемент хедером (true) или обычным ребенком
     * @param item данные элемента
     */
    public AnnounceLikeItem(boolean flag, IAnnouncementCell item) {
        mIsHeader = flag;
        mItem = item;
    }

    public boolean isHeader() {
        return mIsHeader;
    }

    public void setHeaderFlag(boolean flag) {
        mIsHeader = flag;
    }

    public IAnnouncementCell getItem() {
        return mItem;
    }

    public void setItem(IAnnouncementCell item) {
        mItem = item;
    }

    /**
     * This method and every interface method below call mItem with no null check. If the item was
     * constructed with null, or later set to null, each of them throws NullPointerException, and
     * this holds for header entries too.
     */
    @Override
    public Image getCover() {
        return mItem.getCover();
    }

    @Override
    public int getVotes() {
        return mItem.getVotes();
    }

    @Override
    public Place.PlaceData getPlace() {
        return mItem.getPlace();
    }

    @Override
    public String getTitle() {
        return mItem.getTitle();
    }

    @Override
    public Date getDate() {
        return mItem.getDate();
    }

    @Override
    public int getId() {
        return mItem.getId();
    }

    @Override
    public int getAttendersCount() {
        return mItem.getAttendersCount();
    }

    @Override
    public int getFriendAttendersCount() {
        return mItem.getFriendAttendersCount();
    }

    @Override
    public boolean showCover() {
        return mItem.showCover();
    }

    @Override
    public int getDistance() {
        return mItem.getDistance();
    }
}
