// Stand-in for the Dropbox Core SDK v1 DropboxAPI (com.dropbox.client2 is not served): the user's
// Dropbox is a local folder, named by the Java system property "snapbook.dropbox.dir" (default
// "stubs/data/dropbox", relative to the working directory). delta lists its files in pages,
// and the file and thumbnail streams read them (a thumbnail is the file itself).
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {

    private static final int PAGE_SIZE = 4;

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /**
     * The cursor is the index of the next entry; "" starts from the first one. A missing folder
     * fails, like a Dropbox that can't be reached.
     */
    public DeltaPage<Entry> delta(String cursor) throws DropboxException {
        checkSignedIn();
        if (!root().isDirectory()) {
            throw new DropboxException("Not reachable: " + root());
        }
        List<File> files = listFiles();
        int start = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int end = Math.min(files.size(), start + PAGE_SIZE);
        List<DeltaEntry<Entry>> entries = new ArrayList<>();
        for (File file : files.subList(start, end)) {
            Entry entry = new Entry();
            String name = file.getName().toLowerCase(Locale.US);
            entry.mimeType = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                    : name.endsWith(".png") ? "image/png" : "application/octet-stream";
            entry.thumbExists = entry.mimeType.startsWith("image/");
            entries.add(new DeltaEntry<>(lcPath(file), entry));
        }
        return new DeltaPage<>(entries, String.valueOf(end), end < files.size());
    }

    public DropboxInputStream getThumbnailStream(String path, ThumbSize size, ThumbFormat format) throws DropboxException {
        return getFileStream(path, null);
    }

    /**
     * rev is ignored and the current file is always read, whereas in the real SDK a non-null rev
     * selects that revision of the file.
     */
    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        checkSignedIn();
        for (File file : listFiles()) {
            if (lcPath(file).equals(path.toLowerCase(Locale.US))) {
                try {
                    return new DropboxInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new DropboxException(e.getMessage());
                }
            }
        }
        throw new DropboxException("Not found: " + path);
    }

    /**
     * Without a token this throws a plain DropboxException, where the real SDK signals an unlinked
     * session with its DropboxUnlinkedException subclass.
     */
    private void checkSignedIn() throws DropboxException {
        if (session.getOAuth2AccessToken() == null) {
            throw new DropboxException("Not signed in");
        }
    }

    private static File root() {
        return new File(System.getProperty("snapbook.dropbox.dir", "stubs/data/dropbox")).getAbsoluteFile();
    }

    private static String lcPath(File file) {
        return file.getAbsolutePath().substring(root().getAbsolutePath().length()).toLowerCase(Locale.US);
    }

    private static List<File> listFiles() {
        List<File> files = new ArrayList<>();
        addFiles(root(), files);
        Collections.sort(files);
        return files;
    }

    /**
     * Only files become entries, so delta never reports folders and Entry.isDir stays false,
     * whereas the real delta lists folders too, with isDir set.
     */
    private static void addFiles(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    addFiles(child, files);
                } else {
                    files.add(child);
                }
            }
        }
    }

    public static class Entry {
        public boolean isDir;
        public boolean thumbExists;
        public String mimeType;
    }

    public static class DeltaEntry<MD> {
        public final String lcPath;
        public final MD metadata;

        public DeltaEntry(String lcPath, MD metadata) {
            this.lcPath = lcPath;
            this.metadata = metadata;
        }
    }

    public static class DeltaPage<MD> {
        public final List<DeltaEntry<MD>> entries;
        public final String cursor;
        public final boolean hasMore;

        public DeltaPage(List<DeltaEntry<MD>> entries, String cursor, boolean hasMore) {
            this.entries = entries;
            this.cursor = cursor;
            this.hasMore = hasMore;
        }
    }

    public enum ThumbSize {
        ICON_32x32, ICON_64x64, ICON_128x128, ICON_256x256,
        BESTFIT_320x240, BESTFIT_480x320, BESTFIT_640x480, BESTFIT_960x640, BESTFIT_1024x768
    }

    public enum ThumbFormat {
        JPEG
    }

    public static class DropboxFileInfo {
        private final long fileSize;

        DropboxFileInfo(long fileSize) {
            this.fileSize = fileSize;
        }

        public long getFileSize() {
            return fileSize;
        }
    }

    public static class DropboxInputStream extends FilterInputStream {
        private final DropboxFileInfo info;

        DropboxInputStream(File file) throws FileNotFoundException {
            super(new FileInputStream(file));
            info = new DropboxFileInfo(file.length());
        }

        public DropboxFileInfo getFileInfo() {
            return info;
        }

        /**
         * The real SDK's second parameter is a progress listener; the stand-in reports no progress.
         */
        public void copyStreamToOutput(OutputStream os, Object listener) throws IOException {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        }
    }
}
