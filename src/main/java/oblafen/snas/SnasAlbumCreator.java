package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Creator for SnasAlbum parcels; newArray delegates to createAlbumArray.
 */
final class SnasAlbumCreator implements Parcelable.Creator<SnasAlbum> {
    public SnasAlbum createFromParcel(Parcel source) {
        return readAlbum(source);
    }

    public SnasAlbum[] newArray(int size) {
        return createAlbumArray(size);
    }

    /**
     * Recreate an SnasAlbum from the contents of the parcel.
     *
     * @param p The parcel containing the contents
     */
    public SnasAlbum readAlbum(Parcel p)
    {
        // Fields are read in the order SnasAlbum.writeToParcel writes them.
        SnasAlbum item = new SnasAlbum();
        item.id = p.readInt();
        item.title = p.readString();
        item.description = p.readString();
        item.coverUrl = p.readString();
        item.photoCount = p.readInt();
        item.ownerUri = p.readString();
        // The flag is read before the array to match the write order. A flag of 0 leaves photos
        // null even though an empty array is still consumed.
        boolean photosExist = p.readInt() == 1;
        Parcelable[] photoArray = p.readParcelableArray(SnasPhoto.class.getClassLoader());
        if (photosExist)
        {
            ArrayList<SnasPhoto> photoList = new ArrayList<SnasPhoto>(photoArray.length);
            for(Parcelable photo : photoArray)
            {
                // Each element must be a SnasPhoto, because any other Parcelable fails this cast.
                photoList.add((SnasPhoto)photo);
            }
            item.photos = photoList;
        }
        return item;
    }

    /**
     * Create an array of SnasAlbum objects.
     *
     * @param size The size of the desired array
     */
    public SnasAlbum[] createAlbumArray(int size) {
        return new SnasAlbum[size];
    }
}
