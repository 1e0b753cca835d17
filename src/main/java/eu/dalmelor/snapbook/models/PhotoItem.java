/*
 * Describes one photo the user picked: thumbnail and full-size URIs, pixel size, source name and
 * orientation. Crop, matrix and label data are attached later and stay null until set.
 * isSizeConforming decides whether the image is big enough in either orientation. hashCode depends
 * only on the two URIs.
 */
package eu.dalmelor.snapbook.models;

import android.net.Uri;

import eu.dalmelor.snapbook.data.photos.PhotosSourceFactory;

import java.util.List;

public class PhotoItem {
    private Uri fullImage;
    private Uri thumbnail;
    private int height;
    private int width;
    /**
     * Package-visible and unset by both constructors, so setLines must run before getLines is
     * called.
     */
    List<CharSequence> lines;

    private String source;
    /**
     * New items start as VERTICAL until setOrientation changes them.
     */
    private Orientation orientation = Orientation.VERTICAL;
    private CropParams cropParams = null;
    private MatrixParams matrixParams = null;
    private String label = null;

    public void setLines(List<CharSequence> lines) {
        this.lines = lines;
    }

    /**
     * Fails fast instead of returning null when setLines was never called.
     */
    public List<CharSequence> getLines() {
        if (lines == null) {
            throw new RuntimeException("Lines cannot be null");
        }
        return lines;
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL;
    }

    public PhotoItem(Uri thumbnail, Uri fullImage, int width, int height, String source) {
        this.height = height;
        this.width = width;
        this.fullImage = fullImage;
        this.thumbnail = thumbnail;
        this.source = source;
    }

    public PhotoItem(Uri thumbnail, Uri fullImage, String source) {
        // The default size of 600x900 passes isSizeConforming in either orientation.
        this(thumbnail, fullImage, 600, 900,source);
    }

    @Override
    public int hashCode() {
        // Combines the thumbnail and full-image hashes with the usual multiplier 31, counting a
        // null URI as 0; size, source and edit data do not change the hash.
        int result = thumbnail != null ? thumbnail.hashCode() : 0;
        result = 31 * result + (fullImage != null ? fullImage.hashCode() : 0);
        return result;
    }

    public Uri getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Uri thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Uri getFullImage() {
        return fullImage;
    }

    public void setFullImage(Uri fullImage) {
        this.fullImage = fullImage;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Photos from the INSTAGRAM source always pass. Others need at least 590x885 in either
     * orientation; for example, 600x800 fails because neither side reaches 885. source must be
     * non-null here.
     */
    public boolean isSizeConforming() {
        return source.equals(PhotosSourceFactory.Sources.INSTAGRAM.name()) || ((width >= 590 && height >= 885) || (width >= 885 && height >= 590));
    }

    public CropParams getCropParams() {
        return cropParams;
    }

    public void setCropParams(CropParams cropParams) {
        this.cropParams = cropParams;
    }

    public MatrixParams getMatrixParams() {
        return matrixParams;
    }

    public void setMatrixParams(MatrixParams matrixParams) {
        this.matrixParams = matrixParams;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }



    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
