/*
 * A named place with category and coordinates that Android can pass between components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must handle the same fields in the same
 * order and types, since a parcel is read back strictly in sequence. toString, getName and
 * getAddress all return name.
 */
package com.l99.dovebox.common.data.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class Village implements Parcelable {

	public long local_id;
	public String name;
	public int cat_id;
	public String cat_name;
	public String cat_image;
	public double lng;
	public double lat;
	public String create_time;

	public Village(long local_id, String name, int cat_id, String cat_name, String cat_image, double lng, double lat, String create_time) {
		super();
		this.local_id = local_id;
		this.name = name;
		this.cat_id = cat_id;
		this.cat_name = cat_name;
		this.cat_image = cat_image;
		this.lng = lng;
		this.lat = lat;
		this.create_time = create_time;
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Converts with String.valueOf, so a latitude of 31.5 comes back as "31.5"; getLng works the
	 * same way.
	 */
	public String getLat() {
		return String.valueOf(lat);
	}

	public String getLng() {
		return String.valueOf(lng);
	}

	public long getId() {
		return local_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return name;
	}

	public String getCatImage() {
		return cat_image;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any field added here must be read at the same position in createFromParcel, or every
		// later read gets the wrong value.
		dest.writeLong(local_id);
		dest.writeString(name);
		dest.writeInt(cat_id);
		dest.writeString(cat_name);
		dest.writeString(cat_image);
		dest.writeDouble(lng);
		dest.writeDouble(lat);
		dest.writeString(create_time);
	}

	public static Parcelable.Creator<Village> CREATOR = new Parcelable.Creator<Village>() {
		@Override
		public Village createFromParcel(Parcel source) {
			// These constructor values are placeholders; every field is overwritten from the
			// parcel below.
			Village village = new Village(0, "", 0, "", "", 0, 0, "");
			village.local_id = source.readLong();
			village.name = source.readString();
			village.cat_id = source.readInt();
			village.cat_name = source.readString();
			village.cat_image = source.readString();
			village.lng = source.readDouble();
			village.lat = source.readDouble();
			village.create_time = source.readString();
			return village;
		}

		@Override
		public Village[] newArray(int size) {
			return new Village[size];
		}
	};
}
