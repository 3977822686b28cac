/*
 * Rebuilds a FileInfo from a Parcel. It reads an int flag, then a serialized File when the flag is
 * non-zero (null otherwise), then an int passed as the second constructor argument.
 */
package com.mirovik.star.filemanager.adapter;

import android.os.Parcel;

import java.io.File;

final class FileInfoCreator
    implements android.os.Parcelable.Creator
{

    FileInfoCreator()
    {
    }

    public final Object createFromParcel(Parcel parcel)
    {
        if (parcel.readInt() == 0)
        {
            return new FileInfo(null, parcel.readInt());
        } else
        {
            return new FileInfo((File)parcel.readSerializable(), parcel.readInt());
        }
    }

    public final Object[] newArray(int i)
    {
        return new FileInfo[i];
    }
}
