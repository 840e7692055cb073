/*
 * Sound effect model that Gson maps by the names in @SerializedName and that Android passes
 * between components as a Parcelable. writeToParcel, the Parcel constructor and readFromParcel all
 * handle the same five fields in the same order: id, soundname, urlname, fenlei, duration.
 * getUrlPath builds the mp3 address from fenlei and urlname, and getRemoveSpacesSoundName gives
 * the name with spaces dropped.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class SoundEffectBean implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("soundname")
    private String soundname;
    @SerializedName("urlname")
    private String urlname;
    @SerializedName("fenlei")
    private String fenlei;
    @SerializedName("duration")
    private int duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSoundname() {
        return soundname;
    }

    public void setSoundname(String soundname) {
        this.soundname = soundname;
    }

    public String getUrlname() {
        return urlname;
    }

    public void setUrlname(String urlname) {
        this.urlname = urlname;
    }

    public String getFenlei() {
        return fenlei;
    }

    public void setFenlei(String fenlei) {
        this.fenlei = fenlei;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Built by plain concatenation, so a null fenlei or urlname becomes the text "null" in the
     * path. The system property fishes.backend, when set, is the host (as in ApiConfig).
     */
    public String getUrlPath() {
        return System.getProperty("fishes.backend", "https://sounds.example") + "/voice/" + fenlei + "/" + urlname + ".mp3";
    }

    /**
     * Throws NullPointerException when soundname is null; trims both ends, then removes every
     * inner space, so " Rain Drop " becomes "RainDrop" while inner tabs stay.
     */
    public String getRemoveSpacesSoundName() {
        String soundName = soundname.trim();
        soundName = soundName.replace(" ", "");

        return soundName;
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so 0.
        return 0;
    }

    /**
     * Reads in the exact order writeToParcel wrote; changing one order without the other assigns
     * values to the wrong fields.
     */
    public void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.soundname = in.readString();
        this.urlname = in.readString();
        this.fenlei = in.readString();
        this.duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.soundname);
        parcel.writeString(this.urlname);
        parcel.writeString(this.fenlei);
        parcel.writeInt(this.duration);
    }

    /**
     * Required by Parcelable; Android uses it to rebuild single instances and arrays.
     */
    public static final Creator<SoundEffectBean> CREATOR = new Creator<SoundEffectBean>() {
        @Override
        public SoundEffectBean createFromParcel(Parcel source) {
            return new SoundEffectBean(source);
        }

        @Override
        public SoundEffectBean[] newArray(int size) {
            return new SoundEffectBean[size];
        }
    };


    /**
     * Same reads as readFromParcel; keep both in step with writeToParcel.
     */
    protected SoundEffectBean(Parcel in) {
        this.id = in.readInt();
        this.soundname = in.readString();
        this.urlname = in.readString();
        this.fenlei = in.readString();
        this.duration = in.readInt();
    }

    /**
     * Keeps a no-argument constructor, since declaring the Parcel one removes the implicit
     * default.
     */
    public SoundEffectBean() {
    }
}
