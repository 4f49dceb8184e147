/*
 * A parcelable record for one photo, holding icon and source paths, a caption, a cell colour and
 * flags that say whether each image comes from the network. writeToParcel and
 * CREATOR.createFromParcel must stay in step: six strings in a fixed order, then the colour int,
 * then two booleans. reqIconIndex and reqSrcIndex are not written, so a copy read from a parcel
 * has them at 0.
 */
package com.welmerex.gaea.client.html.customview;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable{;
	public int reqIconIndex;
	public int reqSrcIndex;
	public String photoId;
	public String photoIcon;
	public String photoSrc;
	public String photoCaption;
	public int photoCellColor;
	public String photoIconOriginal;
	public String photoSrcOriginal;
	public boolean isIconNetImage;
	public boolean isSrcNetImage;
	
	public Photo(){
		
	}
	
	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>(){

		@Override
		public Photo createFromParcel(Parcel source) {
			Photo photo = new Photo();
			// The array sizes 6 and 2 must equal the lengths writeToParcel writes, and the indexes
			// follow its order.
			String[] val= new String[6];
			source.readStringArray(val);
			photo.photoId = val[0];
			photo.photoCaption = val[1];
			photo.photoIcon = val[2];
			photo.photoSrc = val[3];
			photo.photoIconOriginal = val[4];
			photo.photoSrcOriginal = val[5];
			photo.photoCellColor = source.readInt();
			boolean []b = new boolean[2];
			source.readBooleanArray(b);
			photo.isIconNetImage = b[0];
			photo.isSrcNetImage = b[1];
			return photo;
		}

		@Override
		public Photo[] newArray(int size) {
			return new Photo[size];
		}
		
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		String[] strs = new String[]{this.photoId,this.photoCaption,this.photoIcon,this.photoSrc,this.photoIconOriginal,this.photoSrcOriginal};
		boolean[] b = new boolean[]{this.isIconNetImage,this.isSrcNetImage};
		dest.writeStringArray(strs);
		dest.writeInt(photoCellColor);
		dest.writeBooleanArray(b);
	}
}
