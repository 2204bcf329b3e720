/*
 * Holds one inbox thumbnail group as a copy-on-write list of viewer items that can travel through
 * a Parcel, for example inside the Bundle the thumbnails fragment saves. writeToParcel writes the
 * item count and then each item. The Parcel constructor clears the list and reads that many items
 * back, so both sides must keep this order.
 */
package de.dorrotix.dictanet_1.components.data_lists;

import android.os.Parcel;
import android.os.Parcelable;

import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

import java.util.concurrent.CopyOnWriteArrayList;

public class Inbox_Thumbnail_Data extends CopyOnWriteArrayList<Viewer_Data_Item> implements Parcelable {

	private static final long serialVersionUID = 1L;

	public Inbox_Thumbnail_Data(Parcel in) {
		this();
		readFromParcel(in);
	}

	public Inbox_Thumbnail_Data() {
		super();
	}

	public static final Creator<Inbox_Thumbnail_Data> CREATOR = new Creator<Inbox_Thumbnail_Data>() {

		@Override
		public Inbox_Thumbnail_Data createFromParcel(Parcel source) {
			return new Inbox_Thumbnail_Data(source);
		}

		@Override
		public Inbox_Thumbnail_Data[] newArray(int size) {
			return new Inbox_Thumbnail_Data[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int size = this.size();
		dest.writeInt(size);

		for (int i = 0; i < size; i++) {
			// PARCELABLE_WRITE_RETURN_VALUE is passed as the flags for every item, whatever flags
			// this call received.
			dest.writeParcelable(this.get(i), PARCELABLE_WRITE_RETURN_VALUE);
		}
	}

	private void readFromParcel(Parcel in) {
		this.clear();
		int size = in.readInt();

		for (int i = 0; i < size; i++) {
			// The loader of Viewer_Data_Item is used so the parcel can find the item class when
			// reading it back.
			this.add((Viewer_Data_Item) in.readParcelable(Viewer_Data_Item.class
					.getClassLoader()));
		}
	}

}
