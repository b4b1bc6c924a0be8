/*
 * Static helpers for streams and image files: copyStream pumps bytes from one stream into another,
 * and decodeFile reads a file into a Bitmap.
 */
package com.gallevel.games.cartados.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    /**
     * Copies to end of stream in 1024-byte chunks. A read or write error reaches the caller, and
     * neither stream is closed here.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size=1024;
        byte[] bytes=new byte[buffer_size];
        while(true)
        {
          int count=is.read(bytes, 0, buffer_size);
          // read gives -1 only at the end of the stream; a count of 0 just loops again.
          if(count==-1)
              break;
          os.write(bytes, 0, count);
        }
    }
    
    /**
     * Returns null when the file is missing or reading fails, logging under the ImageLoader tag;
     * BitmapFactory also gives null for data it cannot decode.
     */
    public static Bitmap decodeFile(File f){
        try {
        	FileInputStream fis = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, null);
            fis.close();
            return bitmap;
        } catch (FileNotFoundException e) {
        	Log.i("ImageLoader", "decodeFile FileNotFound: "+e.getLocalizedMessage());
        } catch (IOException e) {
        	Log.i("ImageLoader", "decodeFile IOException: "+e.getLocalizedMessage());
		}
        return null;
    }

}
