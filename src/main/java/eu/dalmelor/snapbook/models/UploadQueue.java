/*
 * Wraps a linked list of selected photos waiting to be uploaded. The list is handed out and
 * replaced as is, so callers add and remove items on it directly.
 */
package eu.dalmelor.snapbook.models;

import eu.dalmelor.snapbook.managers.SelectedPhotosManager;

import java.util.LinkedList;

public class UploadQueue {

    private LinkedList<SelectedPhotosManager.SelectedPhotoItem> photoQueue;

    public UploadQueue() {
        this.photoQueue = new LinkedList<>();
    }

    public UploadQueue(LinkedList<SelectedPhotosManager.SelectedPhotoItem> photoQueue) {
        this.photoQueue = photoQueue;
    }

    public LinkedList<SelectedPhotosManager.SelectedPhotoItem> getPhotoQueue() {
        return photoQueue;
    }

    public void setPhotoQueue(LinkedList<SelectedPhotosManager.SelectedPhotoItem> photoQueue) {
        this.photoQueue = photoQueue;
    }

    /**
     * True when at least one photo is queued; the list must be non-null, which the no-argument
     * constructor ensures.
     */
    public boolean isSomethingToUpload() {
        return photoQueue.size() > 0;
    }
}
