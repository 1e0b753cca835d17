/*
 * Scans local storage for JPEG and PNG images larger than 500 pixels on both sides and exposes
 * them as one flat photo list plus a list of Folder groups. loadMorePhotos starts a single
 * LoadAsyncTask, which first walks a fixed set of camera folders under DCIM and then the whole
 * file tree from the root. Both passes share the visited-path and seen-file sets, so a directory
 * or identical file reached twice is taken only once. Each pass appends to photos and folders and
 * publishes progress, which reaches the listener as onMorePhotosLoaded, and the end of the task
 * adds onAllPhotosLoaded. Instances come from get, one shared instance, or from getForFolder, one
 * cached instance per folder key; get(true) drops both and starts a fresh scan.
 */
package eu.dalmelor.snapbook.data.photos;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import eu.dalmelor.snapbook.models.PhotoItem;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import timber.log.Timber;

public final class DiskGalleryPhotos extends PhotosSource {

    /**
     * Instance returned by get; replaced by a new, already scanning one on each rescan.
     */
    private static DiskGalleryPhotos diskGalleryPhotos;
    /**
     * Per-folder instances keyed by the string passed to getForFolder; emptied by get(true), so
     * later getForFolder calls build new, unscanned instances.
     */
    private static HashMap<String, DiskGalleryPhotos> cache = new HashMap<String, DiskGalleryPhotos>();

    /**
     * Identifiers of images already taken in the current scan, built from name, width, height and
     * name byte length, so a copy of the same image in another directory is skipped.
     */
    private HashSet<String> alreadyAddedFiles;
    /**
     * Canonical paths of directories already walked; since the camera pass runs first, the root
     * walk skips those folders and their photos are not added twice.
     */
    private HashSet<String> alreadyVisitedPaths;

    /**
     * Listener from the latest loadMorePhotos call; the task reads it each time it reports, so a
     * later call redirects the remaining notifications.
     */
    private PhotosSource.PhotoSourceListener mListener;

    /**
     * wereLoaded turns true as soon as a scan starts and wereFinished once it has ended; together
     * they let a later caller be told about work already done.
     */
    private boolean wereLoaded = false;
    private boolean wereFinished = false;

    /**
     * Folder key in the form timestamp_path, or null to take every folder.
     */
    private String limitToFolder;

    /**
     * One entry per directory that yielded at least one photo, in the order the two passes found
     * them.
     */
    private List<Folder> folders = new LinkedList<>();

    private DiskGalleryPhotos() {
        super();
        mServiceName = PhotosSourceFactory.Sources.GALLERY.name();
    }

    @Override
    public void limitToFolder(String folder) {
        super.limitToFolder(folder);
        this.limitToFolder = folder;
    }

    /**
     * Returns the cached instance for the folder, creating it unscanned on first use; its scan
     * starts only when loadMorePhotos is called.
     */
    public static DiskGalleryPhotos getForFolder(String folder) {
        if (!cache.containsKey(folder)) {
            DiskGalleryPhotos instance = new DiskGalleryPhotos();
            instance.limitToFolder(folder);
            cache.put(folder, instance);
        }
        return cache.get(folder);
    }

    /**
     * With rescan false, returns the shared instance, creating it without scanning if needed. With
     * rescan true, empties the folder cache and builds a new instance whose scan starts at once
     * with no listener; a later loadMorePhotos call then reports what has already been loaded.
     */
    public static DiskGalleryPhotos get(boolean rescan) {
        if (diskGalleryPhotos == null) {
            diskGalleryPhotos = new DiskGalleryPhotos();
        }
        if (rescan) {
            cache.clear();
            diskGalleryPhotos = new DiskGalleryPhotos();
            diskGalleryPhotos.preload();
        }
        return diskGalleryPhotos;
    }

    /**
     * Starts the scan with no listener, so progress and end notifications are skipped until a
     * later loadMorePhotos sets one.
     */
    private void preload() {
        loadMorePhotos(null);
    }

    @Override
    public void loadMorePhotos(PhotosSource.PhotoSourceListener listener) {
        this.mListener = listener;

        Timber.d("wereLoaded " + wereLoaded);

        // A scan has already started or finished: tell the new listener that photos exist, and
        // that all are in if the task has ended, since those events may have passed before it was
        // set.
        if (wereLoaded && this.mListener != null) { // Instance already preloaded
            this.mListener.onMorePhotosLoaded();
            if (wereFinished) {
                this.mListener.onAllPhotosLoaded();
            }
        }

        // Only the first call gets here, because wereLoaded is set before the task runs, so
        // repeated calls never start a second scan; the sets are reset so the scan begins with
        // nothing visited.
        if (isMorePages() && isAuthenticated()) {
            wereLoaded = true;
            alreadyVisitedPaths = new HashSet<>();
            alreadyAddedFiles = new HashSet<>();
            new LoadAsyncTask().execute();
        }
    }

    /**
     * Keeps the folder groups from each camera folder that pass the limitToFolder check and merges
     * all their photos into one TreeMap keyed by timestamp_path, so the flat list is ordered
     * across folders.
     */
    private void addGallery(File[] cameraFolders, final Callback callback) {
        TreeMap<String, PhotoItem> sortedGallery = new TreeMap<>();
        for (File file : cameraFolders) {
            final SortedMap<String, SortedMap<String, PhotoItem>> sortedFoldersOfSortedPhotoItems = getSortedFoldersOfSortedPhotoItems(file);
            for (Map.Entry<String, SortedMap<String, PhotoItem>> folder : sortedFoldersOfSortedPhotoItems.entrySet()) {
                if (limitToFolder != null) {
                    Timber.d("limitToFolder.folderFullPath " + limitToFolder + " - " + folder.getKey());
                    // The map key is "timestamp_path" and limitToFolder is "/" followed by such a
                    // key, e.g. "/1000_/DCIM/Camera". Only the parts from the "_" are compared, as
                    // a photo added to the folder changes its timestamp.
                    if (!folder.getKey().substring(folder.getKey().indexOf('_')).equals(limitToFolder.substring(limitToFolder.indexOf('_')))) {
                        continue; // not adding
                    }
                }
                LinkedList<PhotoItem> folderFiles = new LinkedList<>();
                for (Map.Entry<String, PhotoItem> photoItem : folder.getValue().entrySet()) {
                    sortedGallery.put(photoItem.getKey(), photoItem.getValue());
                    // addFirst reverses the ascending key order, so each Folder lists its newest
                    // file first when the timestamps have the same number of digits.
                    folderFiles.addFirst(photoItem.getValue());
                }
                // A directory holding only small, duplicate or non-image files leaves an empty map
                // and gets no Folder.
                if (!folderFiles.isEmpty()) {
                    Folder f = new Folder(new File(folder.getKey()), folderFiles);
                    this.folders.add(f);
                }
            }
        }

        // Add to main set of photos
        LinkedList<PhotoItem> sortedPhotoItems = new LinkedList<>();
        // Prepending from the merged map puts the newest camera photo first, e.g. keys
        // 100_/a/x.jpg and 200_/b/y.jpg give y then x.
        for (Map.Entry<String, PhotoItem> photoItem : sortedGallery.entrySet()) {
            sortedPhotoItems.addFirst(photoItem.getValue());
        }
        this.photos.addAll(sortedPhotoItems);
        // Reaches the listener as onMorePhotosLoaded on the main thread through the task's
        // progress update.
        callback.onPublishProgress();
    }

    private void addDisk(final Callback callback) {
        // Walks the whole tree from the root; the camera folders are already in
        // alreadyVisitedPaths, so here they return nothing.
        final SortedMap<String, SortedMap<String, PhotoItem>> sortedFoldersOfSortedPhotoItems = getSortedFoldersOfSortedPhotoItems(new File("/"));


        // Add to main set of photos
        LinkedList<PhotoItem> sortedPhotoItems = new LinkedList<>();
        for (Map.Entry<String, SortedMap<String, PhotoItem>> folder : sortedFoldersOfSortedPhotoItems.entrySet()) {
            if (limitToFolder != null) {
                Timber.d("limitToFolder.folderFullPath " + limitToFolder + " - " + folder.getKey());
                // Same suffix comparison as in addGallery.
                if (!folder.getKey().substring(folder.getKey().indexOf('_')).equals(limitToFolder.substring(limitToFolder.indexOf('_')))) {
                    continue; // not adding
                }
            }
            LinkedList<PhotoItem> folderFiles = new LinkedList<>();
            for (Map.Entry<String, PhotoItem> photoItem : folder.getValue().entrySet()) {
                // Unlike addGallery, the photos are not merged across folders: prepending folder
                // by folder yields folders in descending key order, each one newest first.
                sortedPhotoItems.addFirst(photoItem.getValue());
                folderFiles.addFirst(photoItem.getValue());
            }
            if (!folderFiles.isEmpty()) {
                Folder f = new Folder(new File(folder.getKey()), folderFiles);
                this.folders.add(f);
            }
        }

        // Appended after the camera photos added by the first pass.
        this.photos.addAll(sortedPhotoItems);

        callback.onPublishProgress();
    }

    /**
     * Returns a map from directory key to that directory's photos for parentDir and everything
     * below it, both keyed by lastModified_absolutePath. Returns an empty map for a path already
     * seen, one under /sys or /proc, or one containing .thumbnails or cache in any letter case,
     * e.g. /sdcard/Android/data/app/cache.
     */
    private SortedMap<String, SortedMap<String, PhotoItem>> getSortedFoldersOfSortedPhotoItems(File parentDir) {
        SortedMap<String, SortedMap<String, PhotoItem>> sortedFoldersOfsortedPhotoItems = new TreeMap<String, SortedMap<String, PhotoItem>>();

        long parentDirTimestamp = parentDir.lastModified();
        String parentDirKey = parentDirTimestamp + "_" + parentDir.getAbsolutePath();

        SortedMap<String, PhotoItem> parentDirSortedPhotoItems = new TreeMap<String, PhotoItem>();

        // Canonical path, so a symlink or second mount point leading to a visited directory is
        // caught.
        String currentPath = getPath(parentDir);
        if (alreadyVisitedPaths.contains(currentPath) ||
                currentPath.toLowerCase().startsWith("/sys") ||
                currentPath.toLowerCase().startsWith("/proc") ||
                currentPath.toLowerCase().contains(".thumbnails") ||
                currentPath.toLowerCase().contains("cache")) {
            return sortedFoldersOfsortedPhotoItems;
        }


        alreadyVisitedPaths.add(currentPath);
        // listFiles gives null for a missing or unreadable directory, such as a camera folder the
        // device lacks, leaving the map empty.
        File[] inFiles = parentDir.listFiles();
        if (inFiles != null) {
            for (File file : inFiles) {
                if (file.isDirectory()) {
                    // Keys carry each directory's own absolute path, so merging results from
                    // different subdirectories does not overwrite entries.
                    sortedFoldersOfsortedPhotoItems.putAll(getSortedFoldersOfSortedPhotoItems(file));
                    continue;
                }

                String fileName = file.getName();
                String filePath = getPath(file);

                if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg") || fileName.toLowerCase().endsWith(".png")) {

                    // Gets photo dimensions without loading the whole photo
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
                    // building the bitmap; a file that cannot be decoded fails the size check
                    // below.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    // Both sides must exceed 500, so 501x2000 passes but 500x2000 does not.
                    if (options.outWidth > 500 && options.outHeight > 500) { // only photos larger than 500x500


                        // The identifier has no directory in it, so IMG_1.jpg at 1024x768 in two
                        // folders counts as one photo, the first one met.
                        String fileIdentifier = fileName + "_" + options.outWidth + "_" + options.outHeight + "_" + fileName.getBytes().length;

                        if (alreadyAddedFiles.contains(fileIdentifier)) {
                            continue;
                        } else {
                            Uri uri = Uri.fromFile(file);
                            // The key starts with the file's modification time, ordering photos by
                            // time inside the directory map.
                            parentDirSortedPhotoItems.put(file.lastModified() + "_" + file.getAbsolutePath(), new PhotoItem(uri, uri, options.outWidth, options.outHeight, mServiceName));
                            alreadyAddedFiles.add(fileIdentifier);
                        }
                    }
                }
                // The directory's entry is added once a non-directory file gets past the checks
                // above without a continue, and it may hold an empty map; a directory with only
                // subdirectories gets no entry of its own.
                sortedFoldersOfsortedPhotoItems.put(parentDirKey, parentDirSortedPhotoItems);
            }
        }
        return sortedFoldersOfsortedPhotoItems;
    }

    public List<Folder> getFolders() {
        return folders;
    }

    /**
     * Canonical path, falling back to the absolute path when resolving it throws an IOException.
     */
    private String getPath(File file) {
        String filePath;
        try {
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            filePath = file.getAbsolutePath();
        }
        return filePath;
    }

    @Override
    public boolean isMorePages() {
        return !wereLoaded;
    }

    @Override
    public void logout() {
    }

    /**
     * Lets the add methods report progress without depending on AsyncTask directly.
     */
    private interface Callback {
        void onPublishProgress();
    }

    /**
     * One directory's name, path and photos, newest first.
     */
    public static class Folder implements Serializable {
        public String folderName;
        public String folderFullPath;
        public LinkedList<PhotoItem> photos;

        Folder(File folder, LinkedList<PhotoItem> photos) {
            super();
            // The File is built from the map key, so folderName is its last path segment, e.g.
            // Camera for 1000_/DCIM/Camera.
            this.folderName = folder.getName();
            this.folderFullPath = folder.getAbsolutePath();
            this.photos = photos;
        }

        public int photoCount() {
            return photos.size();
        }

        @Override
        public String toString() {
            return "Folder{" +
                    "folderName='" + folderName + '\'' +
                    ", folderFullPath='" + folderFullPath + '\'' +
                    ", photos=" + photos +
                    '}';
        }
    }

    /**
     * Runs both scan passes off the main thread; AsyncTask delivers publishProgress to
     * onProgressUpdate and the result to onPostExecute on the main thread, where the listener is
     * called.
     */
    private class LoadAsyncTask extends AsyncTask<Void, Void, Boolean> implements Callback {

        public void onPublishProgress() {
            publishProgress();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Set before notifying, so any loadMorePhotos call from now on also reports
            // onAllPhotosLoaded.
            wereFinished = true;
            if (mListener != null) {
                mListener.onMorePhotosLoaded();
                mListener.onAllPhotosLoaded();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            File dcim = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);

            // Secondary storage root comes from the environment; any folder below it that does not
            // exist adds nothing.
            File secondaryDcim = new File(System.getenv("SECONDARY_STORAGE") + "/DCIM");


            // Known camera folders on primary and secondary storage
            File[] cameraFolders = {new File(dcim, "100MEDIA/"),
                    new File(dcim, "100ANDRO/"),
                    new File(dcim, "Camera/"),
                    new File(dcim, "external_sd/DCIM/Camera"),
                    new File(dcim, "external_sd/DCIM/100MEDIA"),
                    new File(dcim, "external_sd/DCIM/100ANDRO"),
                    new File(secondaryDcim, "100MEDIA/"),
                    new File(secondaryDcim, "100ANDRO/"),
                    new File(secondaryDcim, "Camera/")};

            // Camera folders go first so they are marked visited and the root walk below does not
            // add them again.
            addGallery(cameraFolders, LoadAsyncTask.this);

            addDisk(LoadAsyncTask.this);

            return true;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (mListener != null) {
                mListener.onMorePhotosLoaded();
            }
        }
    }
}
