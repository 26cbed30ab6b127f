/*
 * Holds one push or in-app campaign message and carries it between the messaging service, the job
 * services and the notification receivers as a Parcelable extra. writeToParcel and the Parcel
 * constructor must keep the same field order, because the parcel has no field names. The campaign
 * name's hash serves as the cache key and as the stored notification id.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class MixpanelNotification implements Parcelable {
	public enum DisplaySource {
		WebView, App, Popup, Card, OpenScreen;

		/**
		 * The match ignores case, so "popup" gives Popup. Null input or an unknown name gives null
		 * instead of throwing.
		 */
		public static DisplaySource getValue(String name) {
			if (name == null)
				return null;

			for (DisplaySource value : DisplaySource.values())
				if (value.name().equalsIgnoreCase(name))
					return value;

			return null;
		}
	}

	public enum ChannelSource {
		PushNotification("PushNotification"),
		InApp("InApp");

		/**
		 * Each constant's text equals its constant name, and toString returns it for storing in
		 * the channel field.
		 */
		public final String mName;

		public String toString() {
			return this.mName;
		}

		ChannelSource(String name) {
			this.mName = name;
		}
	}

	public String url;
	public String category;
	public String campaignName;
	public String title;
	public String message;
	public String trayImageUrl;
	public String popupImageUrl;
	public String popupButtonText;
	public String popupButtonValue;
	public DisplaySource displaySource;
	public boolean displayAppHeader;
	public String channel;
	public boolean displayNotification;
	public boolean checkLoginCompleted;

	public MixpanelNotification() {
	}

	/**
	 * Negative hash codes have their sign replaced: a hashCode of -123 gives "N123", while 456
	 * stays "456". Different campaign names with equal hash codes share one key.
	 */
	public String campaignHash() {
		// hash of the campaign name with the minus sign replaced by 'N'
		return campaignName == null ? null : Integer.toString(campaignName.hashCode()).replace('-', 'N');
	}

	@Override
	public String toString() {
		// The url is not part of this text, so logged notifications do not show it.
		return String.format(Locale.US, "campaignName=%s title=%s message=%s category=%s popupButtonText=%s popupButtonValue=%s displaySource=%s trayImageUrl=%s popupImageUrl=%s displayAppHeader=%b channel=%s displayNotification=%b checkLoginCompleted=%b",
				campaignName, title, message, category, popupButtonText, popupButtonValue, displaySource, trayImageUrl,
				popupImageUrl, displayAppHeader, channel, displayNotification, checkLoginCompleted);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.url);
		dest.writeString(this.category);
		dest.writeString(this.campaignName);
		dest.writeString(this.title);
		dest.writeString(this.message);
		dest.writeString(this.trayImageUrl);
		// A presence byte comes before displaySource so that null can be told apart. The enum is
		// written by name and restored with valueOf.
		if (this.displaySource == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeString(this.displaySource.name());
		}
		dest.writeString(this.popupImageUrl);
		dest.writeString(this.popupButtonText);
		dest.writeString(this.popupButtonValue);
		dest.writeByte((byte) (this.displayAppHeader ? 1 : 0));
		dest.writeString(this.channel);
		dest.writeByte((byte) (this.displayNotification ? 1 : 0));
		dest.writeByte((byte) (this.checkLoginCompleted ? 1 : 0));
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Any change to one side must be
	 * mirrored on the other, or every later field is misread.
	 */
	public MixpanelNotification(Parcel in) {
		this.url = in.readString();
		this.category = in.readString();
		this.campaignName = in.readString();
		this.title = in.readString();
		this.message = in.readString();
		this.trayImageUrl = in.readString();
		byte displaySourceByte = in.readByte();
		if (displaySourceByte == 1) {
			// valueOf throws if the stored name matches no DisplaySource constant.
			this.displaySource = DisplaySource.valueOf(in.readString());
		}
		this.popupImageUrl = in.readString();
		this.popupButtonText = in.readString();
		this.popupButtonValue = in.readString();
		this.displayAppHeader = in.readByte() != 0;
		this.channel = in.readString();
		this.displayNotification = in.readByte() != 0;
		this.checkLoginCompleted = in.readByte() != 0;
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild instances and arrays from a parcel.
	 */
	public static final Creator<MixpanelNotification> CREATOR = new Creator<MixpanelNotification>() {
		@Override
		public MixpanelNotification createFromParcel(Parcel source) {return new MixpanelNotification(source);}

		@Override
		public MixpanelNotification[] newArray(int size) {return new MixpanelNotification[size];}
	};
}
