/*
 * Holds one goods entry as plain mutable fields with getters and setters. It implements Parcelable
 * so it can be passed in a Parcel, for example as an Intent extra between screens. The Parcel
 * constructor and writeToParcel form a pair: they must handle the same fields in the same order
 * with the same types, or every field after a mismatch comes back shifted.
 */
package com.dordara.shoporder.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsItem implements Parcelable {
    private int id;
    private String name;
    private String unit;
    private float price;
    private String description;
    private String state;
    private String picture;
    /**
     * Amount that one plus or minus press adds or removes on the order screens; the tests use 0.5
     * and 0.1.
     */
    private float step;
    private int count;

    public GoodsItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, because a Parcel carries no
     * field names. Adding or reordering a field therefore means changing both methods together.
     */
    protected GoodsItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        unit = in.readString();
        price = in.readFloat();
        description = in.readString();
        state = in.readString();
        picture = in.readString();
        step = in.readFloat();
        count = in.readInt();
    }

    /**
     * The platform looks up this static CREATOR to rebuild single items and arrays when
     * unparcelling; without it, reading a GoodsItem from a Parcel fails.
     */
    public static final Creator<GoodsItem> CREATOR = new Creator<GoodsItem>() {
        @Override
        public GoodsItem createFromParcel(Parcel in) {
            return new GoodsItem(in);
        }

        @Override
        public GoodsItem[] newArray(int size) {
            return new GoodsItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(unit);
        dest.writeFloat(price);
        dest.writeString(description);
        dest.writeString(state);
        dest.writeString(picture);
        dest.writeFloat(step);
        dest.writeInt(count);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public float getStep() {
        return step;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
