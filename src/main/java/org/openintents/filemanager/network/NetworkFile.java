/*
 * Models one remote file or folder as a plain data holder that can be built three ways: from the
 * public constructor, from a row of the network file listing cursor via fromCursor, or from a
 * Parcel. Most fields are public and also have getters and setters. The Parcel constructor and
 * writeToParcel must keep the same field order so that an instance survives being passed between
 * components. networkType is set only by fromCursor or a Parcel, and isBrowsable reads it.
 */
package org.openintents.filemanager.network;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class NetworkFile implements Parcelable {
	public String name;
	public String path;
	public boolean isFile;
	public long size;
	public long date;
	public int fileId;
	public String rights;
	public boolean shared;
	public int link; // 1 -> link, 0 -> else
	
	private int networkType;
	private int networkSubType;

	/**
	 * Never assigned in the shown code except from a Parcel, but still written back out so that
	 * its position in the Parcel stays aligned.
	 */
	private String extra;
	
	public NetworkFile(String name, String path, boolean isFile) {
		this.isFile = isFile;
		this.name = name;
		this.path = path;
	}
	
	/**
	 * Returns the raw name, which may carry "\0" and an id after the shown name; sessions need the
	 * whole of it.
	 */
	public final String getName() {
		return name;
	}

	/** Returns the name up to the first NUL character. */
	public final String getDisplayName() {
		int closeBracketPos = name.indexOf((char)0);
		if(closeBracketPos != -1) {
			return name.substring(0, closeBracketPos);
		}
		
		return name;
	}
	
	public final boolean isLink() {
		return link == 1;
	}

	/**
	 * Same result as isLink; both read the link field, where only the value 1 counts as a link.
	 */
	public final boolean hasLink() {
		return isLink();
	}

	public final void setHasLink(int link) {
		this.link = link;
	}

	public final String getPath() {
		return path;
	}

	public final boolean isFile() {
		return isFile;
	}

	public final long getSize() {
		return size;
	}

	public final void setSize(long size) {
		this.size = size;
	}

	public final long getDate() {
		return date;
	}

	public final void setDate(long date) {
		this.date = date;
	}

	public final String getPermissions() {
		return rights;
	}

	public final void setPermissions(String rights) {
		this.rights = rights;
	}

	public final int getFileId() {
		return fileId;
	}

	public final void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public final boolean isShared() {
		return shared;
	}

	public final void setShared(boolean shared) {
		this.shared = shared;
	}
	
	/**
	 * Returns false only for the type codes 2 and 7; an instance from the public constructor keeps
	 * networkType 0 and so counts as browsable.
	 */
	public final boolean isBrowsable() {
		return (networkType != 2)
				&& (networkType != 7);
	}
	
	/**
	 * Reads the current row without moving the cursor, so the caller positions it first; every
	 * named column must be in the projection. The parent path is stored as the file's path as is,
	 * without the name appended.
	 */
	public static NetworkFile fromCursor(Cursor ret, String parentPath) {

		int id = ret.getInt(ret.getColumnIndex(NetworkFileSystemProvider._ID));

		boolean isDir = ret.getInt(ret.getColumnIndex("is_directory")) == 0;

		String fileName = ret.getString(ret.getColumnIndex("_display_name"));
		long fileSize = ret.getLong(ret.getColumnIndex("_size"));
		long fileDate = ret.getLong(ret.getColumnIndex("date"));
		
		String rights = ret.getString(ret.getColumnIndex("rights"));
		
		int link = ret.getInt(ret.getColumnIndex("link"));
		
		int shared = ret.getInt(ret.getColumnIndex("is_shared"));
		
		int networkType = ret.getInt(ret.getColumnIndex("network_type"));
				
		NetworkFile file = new NetworkFile(fileName, parentPath, !isDir);
		file.fileId = id;
		file.size = fileSize;
		file.date = fileDate;
		file.rights = rights;
		file.link = link;
		// The cursor gives an int, and only 1 counts as shared.
		file.shared = shared == 1;
		file.networkType = networkType;

		return file;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; moving or adding a field in one
	 * without the other shifts every later value.
	 */
	public NetworkFile(Parcel in) {
		fileId = in.readInt();
		isFile = in.readByte() == 1;
		name = in.readString();
		path = in.readString();
		size = in.readLong();
		date = in.readLong();
		extra = in.readString();
		rights = in.readString();
		networkType = in.readInt();
		networkSubType = in.readInt();
		link = in.readInt();
		shared = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(fileId);
		dest.writeByte((byte) (isFile ? 1 : 0));
		dest.writeString(name);
		dest.writeString(path);
		dest.writeLong(size);
		dest.writeLong(date);
		dest.writeString(extra);
		dest.writeString(rights);
		dest.writeInt(networkType);
		dest.writeInt(networkSubType);
		dest.writeInt(link);
		dest.writeInt(shared ? 1 : 0);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public NetworkFile createFromParcel(Parcel in) {
			return new NetworkFile(in);
		}

		@Override
		public NetworkFile[] newArray(int size) {
			return new NetworkFile[size];
		}
	};
}
