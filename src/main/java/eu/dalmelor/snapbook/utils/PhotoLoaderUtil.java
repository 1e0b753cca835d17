/*
 * Builds Glide requests for a photo item, taking the thumbnail URI for crop requests and the full
 * image URI otherwise. Sources that need a custom model get a source-specific stream loader. The
 * three-argument overload creates that source itself, and the four-argument one takes it from the
 * caller.
 */
package eu.dalmelor.snapbook.utils;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import eu.dalmelor.snapbook.data.photos.PhotosSource;
import eu.dalmelor.snapbook.data.photos.PhotosSourceFactory;
import eu.dalmelor.snapbook.models.PhotoItem;

import timber.log.Timber;

public class PhotoLoaderUtil {
    /**
     * source may be null only when the item's source needs no custom model; otherwise a loader is
     * read from it and a null source throws.
     */
    public static DrawableTypeRequest<Uri> requestPhoto(Context context, PhotoItem item, boolean requestCrop, PhotosSource source) {
        Uri requestUri=null;

        if(requestCrop){
            requestUri = item.getThumbnail();
        }else {
            requestUri = item.getFullImage();
        }

        // Crop requests pair the thumbnail loader with the thumbnail URI, and full requests pair
        // the file loader with the full image URI.
        return PhotosSourceFactory.needCustomModel(item.getSource())
                ? Glide.with(context)
                .using(requestCrop ?
                        source.getThumbnailStreamModelLoader() :
                        source.getFileStreamModelLoader())
                .load(requestUri)
                : Glide
                .with(context)
                .load(requestUri);
    }

    public static DrawableTypeRequest<Uri> requestPhoto(Context context, PhotoItem item, boolean requestCrop) {
        DrawableTypeRequest<Uri> request;
        if(PhotosSourceFactory.needCustomModel(item.getSource())){
            Timber.d("Create source");
            // A new source object is created on every call.
            PhotosSource source = PhotosSourceFactory.create(context, item.getSource());
            request = requestPhoto(context,item,requestCrop,source);
        }else{
            request = requestPhoto(context,item,requestCrop,null);
        }
        return request;
    }


}
