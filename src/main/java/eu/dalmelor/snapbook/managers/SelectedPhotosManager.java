/*
 * Tracks which photos the user has selected and how many copies of each, up to a total limit. A
 * map from each photo's `hashCode` to its entry holds the data, and a linked list of the same
 * hashes keeps selection order. Every change recomputes `orderNr` as a running total of copies and
 * `allSelected` as the grand total. The readers then turn this state into ordered lists, a list
 * with repeated copies, an upload list with an optional cover first, or a shuffled list filtered
 * by orientation. The list readers overwrite each entry's `position`, so the last list built
 * decides it.
 */
package eu.dalmelor.snapbook.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import eu.dalmelor.snapbook.models.PhotoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SelectedPhotosManager {

    public enum Favor {
        NONE,
        HORIZONTAL,
        VERTICAL
    }

    private static SelectedPhotosManager instance = null;
    /**
     * Total copies across all selected photos, not the number of distinct photos.
     */
    private int allSelected = 0;
    private int max = 0;

    /**
     * Keyed by the photo's `hashCode`, so two photos with equal hash codes share one entry.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, SelectedPhotoItem> map = new HashMap<>();
    /**
     * Hashes in selection order. This order drives `orderNr`, and both this list and the map must
     * be changed together.
     */
    private LinkedList<Integer> list = new LinkedList<>();

    /**
     * Kept outside the map and list. It appears only in the upload list and is not reset by
     * `clear`.
     */
    private SelectedPhotoItem cover = null;

    public static class SelectedPhotoItem {

        public PhotoItem photo;
        public int copies;
        public int orderNr;
        public int position;

        public SelectedPhotoItem(PhotoItem photo, int copies, int orderNr, int position) {
            this.photo = photo;
            this.copies = copies;
            this.orderNr = orderNr;
            this.position = position;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality is by `orderNr` only. This matters to `removeAll` in the filtering step,
            // which removes entries by `equals`. `orderNr` values differ between stored entries
            // because each has at least one copy.
            return orderNr == ((SelectedPhotoItem) obj).orderNr;
        }
    }

    protected SelectedPhotosManager() {

    }

    public static SelectedPhotosManager getInstance() {
        if (instance == null)
            instance = new SelectedPhotosManager();
        return instance;
    }

    public int count() {
        return allSelected;
    }

    public int max() {
        return this.max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public boolean isSelected(PhotoItem photo) {
        return getItem(photo) != null;
    }

    public boolean isPossibleToSelect(PhotoItem photo) {
        // An already selected photo can always be toggled, and a new one only while one more copy
        // fits under `max`.
        return getItem(photo) != null || this.allSelected + 1 <= this.max;
    }

    public boolean isReadyToPublish() {
        return this.max == this.allSelected;
    }

    /**
     * The limit check uses the raw change. Example: `max` 10, `allSelected` 9 and change +2 is
     * refused, returning the current copies unchanged. Results below zero clamp to 0, which
     * deselects the photo.
     */
    public int changeCopies(PhotoItem photo, int change) {
        SelectedPhotoItem i = getItem(photo);
        int result = i != null ? i.copies : 0;
        if ((this.allSelected + change) <= this.max) {
            result = result + change < 0 ? 0 : result + change;
            setItemCardinality(photo, result);
        }
        return result;
    }

    public void clear() {
        allSelected = 0;
        map.clear();
        list.clear();
    }

    /**
     * Toggles between one copy and none.
     */
    public void changeItemCardinality(PhotoItem photo) {
        if (getItem(photo) == null)
            setItemCardinality(photo, 1);
        else
            setItemCardinality(photo, 0);
    }

    /**
     * Three cases: zero copies removes the entry and renumbers, a positive count on an existing
     * photo updates it and renumbers, and a positive count on a new photo appends it. A zero count
     * for an unselected photo does nothing.
     */
    private void setItemCardinality(PhotoItem photo, int copies) {
        int index = list.indexOf(photo.hashCode());
        if (index >= 0 && copies == 0) {
            list.remove(index);
            map.remove(photo.hashCode());

            recalculateOrder();

        } else if (index >= 0 && copies > 0) {

            SelectedPhotoItem sel = getItem(photo);
            if (sel != null) {
                sel.copies = copies;
            }
            recalculateOrder();

        } else if (copies > 0) {
            list.add(photo.hashCode());
            // A new photo's `orderNr` is the copy total before it is added.
            map.put(photo.hashCode(), new SelectedPhotoItem(photo, copies, allSelected, 0));
            allSelected += copies;
        }
    }

    /**
     * Example: photo a with 2 copies then b with 1 gives a `orderNr` 0, b `orderNr` 2, and
     * `allSelected` 3.
     */
    private void recalculateOrder() {
        int number = 0;
        for (Integer hash : list) {
            SelectedPhotoItem sel = map.get(hash);
            if (sel != null) {
                sel.orderNr = number;
                number = number + sel.copies;
            }
        }
        allSelected = number;
    }

    public SelectedPhotoItem getItem(PhotoItem photo) {
        return map.get(photo.hashCode());
    }

    public List<SelectedPhotoItem> getRandomPhotoList(@NonNull Context context, int howLong, @NonNull Favor favor) {

        LinkedList<SelectedPhotoItem> orderedPhotoList = getOrderedPhotoList();
        LinkedList<SelectedPhotoItem> randomPhotoList = new LinkedList<>();

        // The shuffle acts on a fresh list, so the stored selection order is unchanged.
        Collections.shuffle(orderedPhotoList);

        fillFavoredPhotoList(context, howLong, randomPhotoList, orderedPhotoList, favor);

        return randomPhotoList;
    }

    private void fillFavoredPhotoList(Context context, int howLong, List<SelectedPhotoItem> result, List<SelectedPhotoItem> toBeFiltered, Favor favor) {

        LinkedList<SelectedPhotoItem> toBeRemoved = new LinkedList<>();

        // Matches are collected first and removed afterwards, because removing while iterating
        // with for-each would throw.
        for (SelectedPhotoItem item : toBeFiltered) {
            if (misfitsFavor(item, favor)) {
                toBeRemoved.add(item);
            }
        }

        toBeFiltered.removeAll(toBeRemoved);

        fillPhotoList(context, howLong, result, toBeFiltered);

    }

    private void fillPhotoList(Context context, int howLong, List<SelectedPhotoItem> result, List<SelectedPhotoItem> randomPhotoList) {

        // With enough photos, it takes the first howLong. With fewer, it cycles through them. With
        // none left after the filter, it uses all selected photos, and with none selected the
        // result stays empty.
        if (randomPhotoList.size() >= howLong) {
            result.addAll(randomPhotoList.subList(0, howLong));
        } else if (randomPhotoList.size() > 0) {
            fillUpList(howLong, result, randomPhotoList);
        } else {
            // if can't cutting filter, try without filters
            randomPhotoList = getOrderedPhotoList();
            Collections.shuffle(randomPhotoList);
            fillUpList(howLong, result, randomPhotoList);

        }
    }

    private void fillUpList(int howLong, List<SelectedPhotoItem> toBeFilledUp, List<SelectedPhotoItem> randomPhotoList) {
        int contentIndex = 0;

        // Example: photos a, b, c with howLong 7 give a b c a b c a. No photos give nothing.
        for (int i = 0; i < howLong && !randomPhotoList.isEmpty(); i++) {
            toBeFilledUp.add(randomPhotoList.get(contentIndex));
            contentIndex++;
            if (contentIndex >= randomPhotoList.size()) {
                contentIndex = 0;
            }
        }
    }

    /**
     * NONE keeps every photo. HORIZONTAL and VERTICAL keep only photos with that exact
     * orientation, so any other orientation is dropped.
     */
    private boolean misfitsFavor(SelectedPhotoItem selectedPhotoItem, Favor favor) {

        switch (favor) {
            case NONE:

                return false;

            case HORIZONTAL:

                if (selectedPhotoItem.photo.getOrientation() == PhotoItem.Orientation.HORIZONTAL)
                    return false;
                else
                    return true;

            case VERTICAL:

                if (selectedPhotoItem.photo.getOrientation() == PhotoItem.Orientation.VERTICAL)
                    return false;
                else
                    return true;

            default:
                return true;
        }
    }

    /**
     * The cover, when set, takes `position` 0 and the selected photos follow from 1. The same
     * entry objects are returned, so positions persist on them.
     */
    public LinkedList<SelectedPhotoItem> getOrderPhotoListForUpload() {

        int pos = 0;

        LinkedList<SelectedPhotoItem> list = new LinkedList<>();

        if (cover != null) {
            cover.position = pos;
            pos++;
            list.add(cover);
        }

        for (Integer i : this.list) {
            SelectedPhotoItem photo = this.map.get(i);
            photo.position = pos;
            pos++;
            list.add(photo);
        }
        return list;
    }

    /**
     * Renumbers `position` from 0 in selection order on the shared entries, overwriting any
     * positions set by the upload list.
     */
    public LinkedList<SelectedPhotoItem> getOrderedPhotoList() {
        int pos = 0;
        LinkedList<SelectedPhotoItem> list = new LinkedList<>();
        for (Integer i : this.list) {
            SelectedPhotoItem photo = this.map.get(i);
            photo.position = pos;
            pos++;
            list.add(photo);
        }
        return list;
    }

    /**
     * Each photo repeats once per copy. Example: a with 2 copies then b with 1 gives a, a, b.
     */
    public List<PhotoItem> getOrderedPhotoListWithCopies() {

        List<PhotoItem> list = new ArrayList<>();

        for (Integer i : this.list) {
            SelectedPhotoItem photo = this.map.get(i);
            for (int j = 0; j < photo.copies; j++) {
                list.add(photo.photo);
            }
        }
        return list;
    }

    public void setCover(SelectedPhotoItem cover) {
        this.cover = cover;
    }


    public interface OnRandomPhotoList {
        void onListReady(List<SelectedPhotoItem> photos);
    }

}
