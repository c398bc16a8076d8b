/*
 * Static helpers read media from the app's main APK expansion zip for versionCode. Audio is
 * returned as a descriptor for a caller-given entry path. Images are decoded from entries under
 * photos/.
 */
package com.selbetro.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;
import java.io.InputStream;

public class Tools {
	private static ZipResourceFile expansionFile ;
	public static int versionCode = 13;
	public static String AUTHORITY = "com.selbetro.frontoccidental.zipfilecontentprovider";
	
	
	public static AssetFileDescriptor getAudioFromMedias(Context m_context, final String audio) throws IOException {
		// The zip is opened once and cached. On IOException the error is printed and rethrown, and
		// the field stays null, so the next call tries again.
		if(expansionFile == null){
			try {
				expansionFile = APKExpansionSupport.getAPKExpansionZipFile(m_context.getApplicationContext(), versionCode, 0);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}		
		}
		return expansionFile.getAssetFileDescriptor(audio);
	}
	public static Bitmap getImageFromMedias(Context m_context, final String nomImage) {
		Bitmap image = null;
		Log.d("MEDIAS", "IMAGE"+nomImage);
		try {
			// This reopens the zip on every call and overwrites the cached field. Any exception,
			// including a missing entry, is logged, and the method returns null.
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(m_context.getApplicationContext(), versionCode, 0);
			InputStream inputStream = expansionFile.getInputStream("photos/"+nomImage);

			image = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		}catch (Exception e){
			Log.d("MEDIAS", "IMAGE NOT FOUND "+nomImage);
		}
		return image;
	}

}
