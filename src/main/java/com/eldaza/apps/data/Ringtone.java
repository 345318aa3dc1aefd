/*
 * Holds the fields of one ringtone row. Room builds it with the nine-argument constructor plus
 * setId and writes it back through the getters. It also travels between screens as a Parcelable:
 * writeToParcel and the Parcel constructor use the same field order, send the two booleans as 1 or
 * 0 ints and put id last. After construction, only the three shared-storage locations and id have
 * setters.
 */
package com.eldaza.apps.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One bundled ringtone, a row of the ringtones table. locationOriginal names the bundled raw
 * sound; the three locationFileSystem fields hold the uri of its copy in shared storage for each
 * sound type, "" until it is copied.
 */
@Entity(tableName = "ringtones")
public class Ringtone implements Parcelable {
    @NonNull
    private String fileName;
    @NonNull
    private String categoryName;
    private int categoryIndex;
    @NonNull
    private String locationOriginal;
    @NonNull
    private String locationFileSystemRingtone;
    @NonNull
    private String locationFileSystemNotification;
    @NonNull
    private String locationFileSystemAlarm;
    /**
     * Stored as 0 or 1, both in the INTEGER column and in the parcel.
     */
    private boolean isRewarded;
    private boolean isFavorite;
    /**
     * Stays 0 until the row is inserted; the insert binds 0 as NULL, so SQLite assigns the next
     * id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    public Ringtone(@NonNull String fileName, @NonNull String categoryName, int categoryIndex,
                    @NonNull String locationOriginal, @NonNull String locationFileSystemRingtone,
                    @NonNull String locationFileSystemNotification,
                    @NonNull String locationFileSystemAlarm, boolean isRewarded, boolean isFavorite) {
        this.fileName = fileName;
        this.categoryName = categoryName;
        this.categoryIndex = categoryIndex;
        this.locationOriginal = locationOriginal;
        this.locationFileSystemRingtone = locationFileSystemRingtone;
        this.locationFileSystemNotification = locationFileSystemNotification;
        this.locationFileSystemAlarm = locationFileSystemAlarm;
        this.isRewarded = isRewarded;
        this.isFavorite = isFavorite;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A change to one must be made to the other,
     * or every field after it shifts.
     */
    protected Ringtone(Parcel in) {
        this(in.readString(), in.readString(), in.readInt(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readInt() != 0, in.readInt() != 0);
        // id is read last and set separately, because the main constructor takes no id.
        id = in.readInt();
    }

    public static final Creator<Ringtone> CREATOR = new Creator<Ringtone>() {
        @Override
        public Ringtone createFromParcel(Parcel in) {
            return new Ringtone(in);
        }

        @Override
        public Ringtone[] newArray(int size) {
            return new Ringtone[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(categoryName);
        dest.writeInt(categoryIndex);
        dest.writeString(locationOriginal);
        dest.writeString(locationFileSystemRingtone);
        dest.writeString(locationFileSystemNotification);
        dest.writeString(locationFileSystemAlarm);
        // Booleans go as ints, and any nonzero int reads back as true.
        dest.writeInt(isRewarded ? 1 : 0);
        dest.writeInt(isFavorite ? 1 : 0);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        // Nothing written needs special handling such as a file descriptor, so no content flags
        // are set.
        return 0;
    }

    @NonNull
    public String getFileName() {
        return fileName;
    }

    @NonNull
    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    @NonNull
    public String getLocationOriginal() {
        return locationOriginal;
    }

    @NonNull
    public String getLocationFileSystemRingtone() {
        return locationFileSystemRingtone;
    }

    /**
     * Replaces the "" default once the copy for ringtone use exists. The object must still go
     * through the DAO's update for the stored row to change.
     */
    public void setLocationFileSystemRingtone(@NonNull String locationFileSystemRingtone) {
        this.locationFileSystemRingtone = locationFileSystemRingtone;
    }

    @NonNull
    public String getLocationFileSystemNotification() {
        return locationFileSystemNotification;
    }

    public void setLocationFileSystemNotification(@NonNull String locationFileSystemNotification) {
        this.locationFileSystemNotification = locationFileSystemNotification;
    }

    @NonNull
    public String getLocationFileSystemAlarm() {
        return locationFileSystemAlarm;
    }

    public void setLocationFileSystemAlarm(@NonNull String locationFileSystemAlarm) {
        this.locationFileSystemAlarm = locationFileSystemAlarm;
    }

    public boolean isRewarded() {
        return isRewarded;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public int getId() {
        return id;
    }

    /**
     * Room calls this after the constructor when it reads a row; the parcel constructor sets id
     * directly.
     */
    public void setId(int id) {
        this.id = id;
    }
}
