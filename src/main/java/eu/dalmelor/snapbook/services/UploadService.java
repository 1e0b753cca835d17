/*
 * Uploads the order's selected photos to Parse one after another. Start builds a queue from the
 * selected photos, persists it through UploadManager, reads it back and sets up an ongoing
 * notification; resume reads the persisted queue again without re-initialising the progress
 * totals. Each photo is polled from the queue, rendered by Glide on the main thread with rotation,
 * crop and label transformations, compressed to JPEG, stored as a ParseFile and then as an
 * "OrderDetailsPhoto" row linked to the order. The next photo starts only from that row's save
 * callback, so uploads run strictly in sequence. Progress and outcome reach the notification and
 * local broadcasts, and a static stop flag halts the chain between steps.
 */
package eu.dalmelor.snapbook.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;

import eu.dalmelor.snapbook.MainActivity;
import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager.SelectedPhotoItem;
import eu.dalmelor.snapbook.managers.UploadManager;
import eu.dalmelor.snapbook.models.Bleed;
import eu.dalmelor.snapbook.models.MatrixParams;
import eu.dalmelor.snapbook.models.ProductVariant;
import eu.dalmelor.snapbook.models.UploadQueue;
import eu.dalmelor.snapbook.utils.PhotoLoaderUtil;
import eu.dalmelor.snapbook.views.transformation.ConditionallyAddLabelTransformation;
import eu.dalmelor.snapbook.views.transformation.CropTransformation;
import eu.dalmelor.snapbook.views.transformation.EmptyTransformation;
import eu.dalmelor.snapbook.views.transformation.RotateIfNecessaryTransformation;
import eu.dalmelor.snapbook.views.transformation.RotateTransormation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

public class UploadService extends IntentService {

    private static final String ACTION_START_UPLOAD = "eu.dalmelor.snapbook.services.action.START";
    private static final String ACTION_STOP_UPLOAD = "eu.dalmelor.snapbook.services.action.STOP";
    private static final String ACTION_RESUME_UPLOAD = "eu.dalmelor.snapbook.services.action.RESUME";

    public static final String ACTION_UPLOAD_ERROR = "eu.dalmelor.snapbook.services.action.upload.ERROR";
    public static final String ACTION_UPLOAD_FINISH = "eu.dalmelor.snapbook.services.action.upload.FINISH";
    public static final String ACTION_UPLOAD_PROGRESS = "eu.dalmelor.snapbook.services.action.upload.PROGRESS";
    public static final String ACTION_UPLOAD_PROMPT = "eu.dalmelor.snapbook.services.action.upload.PROMPT";

    private UploadManager mUploadManager;
    private UploadQueue mUploadQueue;
    /**
     * Builder and manager are set only when an upload starts; resume, progress and finish reuse
     * them.
     */
    private static NotificationCompat.Builder mBuilder;
    private static NotificationManager mNotifyManager;
    public static final int NOTIFICATION_ID = 1;
    /**
     * Progress state: photo count, percent per queue position and the running sum of those
     * percents; the overall percentage is sum divided by count.
     */
    private static int allToUpload;
    private static ArrayList<Integer> mProgress;
    private static int mSum;
    /**
     * Attempts made per photo position, indexed by item.position; reset on start and on resume.
     */
    private int[] triesCountForPosition;

    /**
     * Static so a stop intent reaches callbacks still running from an earlier start; checked
     * before each photo, each send and each progress post.
     */
    private static boolean wasStopped = false;

    /**
     * Starts this service to perform action Start Upload.
     *
     * @see IntentService
     */
    public static void startUpload(Context context) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(UploadService.ACTION_START_UPLOAD);
        context.startService(intent);
    }

    public static void resumeUpload(Context context) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(UploadService.ACTION_RESUME_UPLOAD);
        context.startService(intent);
    }

    /**
     * Start returns from onHandleIntent as soon as the first photo is posted to the main thread,
     * so a stop intent is handled while the callbacks carry on; they see the flag and go no
     * further.
     */
    public static void stopUpload(Context context) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(UploadService.ACTION_STOP_UPLOAD);
        context.startService(intent);
    }

    public UploadService() {
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_START_UPLOAD.equals(action)) {
                wasStopped = false;
                handleActionStartUpload();
            } else if (ACTION_STOP_UPLOAD.equals(action)) {
                wasStopped = true;
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes the upload notification, since no more progress will be posted to it.
                notificationManager.cancel(NOTIFICATION_ID);
                stopSelf();
            } else if (ACTION_RESUME_UPLOAD.equals(action)) {
                wasStopped = false;
                handleActionResumeUpload();
            }
        }
    }

    /**
     * Handle action Start Upload in the background thread.
     */
    private void handleActionStartUpload() {
        // The queue is saved and then read back through a fresh manager, so the upload works on
        // the persisted copy that resume also reads.
        UploadQueue uq = new UploadQueue(SelectedPhotosManager.getInstance().getOrderPhotoListForUpload());
        (new UploadManager(this)).save(uq);
        mUploadManager = new UploadManager(this);
        mUploadQueue = mUploadManager.get();

        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.upload_notification_title))
                .setContentText(getString(R.string.upload_notification_desc))
                .setSmallIcon(R.drawable.ic_upload)
                .setOngoing(true);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, tapping the notification brings back an existing
        // MainActivity rather than stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        mBuilder.setContentIntent(intent);
        startUpload();
    }

    private void handleActionResumeUpload() {
        triesCountForPosition = new int[100];
        mUploadManager = new UploadManager(this);
        mUploadQueue = mUploadManager.get();
        uploadNextPhoto();
    }

    private void handleImageUpDownLoadError(SelectedPhotoItem selectedPhotoItem) {
        // The count already includes the failed attempt, because uploadNextPhoto increments it
        // before fetching. First failure: 1, photo is re-queued; second failure: 2, the user is
        // prompted. Each photo therefore gets two attempts, after which the chain waits for a new
        // start or resume.
        int failCounter = triesCountForPosition[selectedPhotoItem.position];
        Timber.e(failCounter + ". time failed to upDownLoad Picture " + selectedPhotoItem.photo.getFullImage().toString());
        if (failCounter < 2) {
            // try again -> add to the first place in queue
            mUploadQueue.getPhotoQueue().addFirst(selectedPhotoItem);
            uploadNextPhoto();
        } else {
            broadcastPrompt();
        }
    }

    private void startUpload() {
        triesCountForPosition = new int[100];
        initProgress(mUploadQueue.getPhotoQueue().size());
        // Shows 0% in the notification and broadcast before any upload progress arrives.
        updateProgress(0, 0);
        uploadNextPhoto();
    }

    private void finishedUpload() {
        mUploadManager.clear();

        // Replaces the progress bar with the success text and lets the user dismiss the
        // notification.
        mBuilder.setContentText(getString(R.string.upload_notification_success))
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);

        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());

        broadcastFinish();
        OrderManager.getInstance().
                updateOrderStatus(OrderManager.STATUS_UPLOADED);
    }

    private void uploadNextPhoto() {
        // Once stopped, nothing further runs; the queue stays as it was last saved.
        if (! wasStopped) {
            if (mUploadQueue.getPhotoQueue().size() > 0) {
                SelectedPhotoItem item = mUploadQueue.getPhotoQueue().poll();

                // Counted before the fetch, so failures in loading and in uploading both use up an
                // attempt.
                triesCountForPosition[item.position]++;

                fetchPhoto(item);
            } else {
                finishedUpload();
            }
        }
    }

    private void fetchPhoto(final SelectedPhotoItem item) {

        // Glide requests are started on the main thread; their callbacks, and so sendPhoto, begin
        // there too.
        Handler mainHandler = new Handler(this.getMainLooper());

        Runnable loadPhotoTask = new Runnable() {
            @Override
            public void run() {
                ProductVariant productVariant = OrderManager.getInstance().getOrder().getProductVariant();
                Point aspectRatio = productVariant.getPageAspectRatio(true);
                Transformation<Bitmap> cropTransformation;

                // Without stored crop parameters the photo is cropped to the page aspect ratio;
                // with them, to the user's crop.
                if ( item.photo.getCropParams() == null) {
                    cropTransformation = new CropTransformation(UploadService.this, aspectRatio,new Bleed());
                } else {
                    cropTransformation = new CropTransformation(UploadService.this, item.photo.getCropParams(),new Bleed());
                }

                // Exclusive variants skip cropping altogether.
                if( productVariant.isExclusive()) {
                    cropTransformation = new EmptyTransformation(UploadService.this);
                }

                MatrixParams params = item.photo.getMatrixParams();

                // Transformations run in this order: rotate to match the page orientation if
                // needed, apply the user's rotation, crop, then add the label.
                PhotoLoaderUtil.requestPhoto(UploadService.this, item.photo, false)
                        .bitmapTransform(
                                new RotateIfNecessaryTransformation(UploadService.this, aspectRatio.x, aspectRatio.y),
                                params != null ? new RotateTransormation(UploadService.this, params.getRotation()) : new EmptyTransformation(UploadService.this),
                                cropTransformation,
                                new ConditionallyAddLabelTransformation(UploadService.this, item.photo.getLabel())
                        )
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                Bitmap bitmap = ((GlideBitmapDrawable) resource.getCurrent()).getBitmap();

                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // JPEG at quality 85; the whole encoded image is held in memory
                                // for the upload.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);

                                byte[] bitmapdata = stream.toByteArray();

                                sendPhoto(item, bitmapdata);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                e.printStackTrace();
                                super.onLoadFailed(e, errorDrawable);
                                // A failed load is handled like a failed upload: retried once,
                                // then the user is prompted.
                                handleImageUpDownLoadError(item);
                            }
                        });
            }
        };
        mainHandler.post(loadPhotoTask);
    }

    private void sendPhoto(final SelectedPhotoItem item, final byte[] bytearray) {
        if (! wasStopped) {

            final int pos = item.position;
            // Position names the file and fills the "order" column, e.g. position 3 gives "3.jpg"
            // and order 3.
            String path = pos + ".jpg";

            // A pointer to the existing OrderDetails row by its id, without fetching it.
            final ParseObject order = ParseObject.createWithoutData("OrderDetails", OrderManager.getInstance().getOrder().getOrderId());
            final ParseObject orderPhoto = new ParseObject("OrderDetailsPhoto");

            orderPhoto.put("copies", item.copies);
            orderPhoto.put("order", pos);
            orderPhoto.put("parent", order);

            final ParseFile file = new ParseFile(path, bytearray);

            // The row is saved only after its file is stored, so every saved row points to an
            // uploaded file.
            file.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {

                        orderPhoto.put("photo", file);
                        // The next photo starts once the photo's row is stored too.
                        orderPhoto.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    // Saving the queue after each stored photo lets a resume skip
                                    // photos that are already uploaded.
                                    mUploadManager.save(mUploadQueue);
                                    uploadNextPhoto();
                                } else {
                                    handleImageUpDownLoadError(item);
                                }
                            }
                        });
                    } else {
                        handleImageUpDownLoadError(item);
                    }
                }
            }, new ProgressCallback() {
                @Override
                public void done(Integer percentDone) {
                    // The percentage is per file, 0 to 100. A stopped upload posts no more of it.
                    if (! wasStopped) {
                        updateProgress(pos, percentDone);
                    }
                }
            });
        }
    }

    private void initProgress(int size) {
        allToUpload = size;
        // Starts every position at 0%, e.g. size 4 gives [0, 0, 0, 0] and a sum of 0.
        mProgress = new ArrayList<>(Collections.nCopies(size, 0));
        mSum = 0;
    }

    public void updateProgress(int pos, int percent) {
        // Positions outside the list are ignored.
        if (mProgress != null && pos < mProgress.size()) {
            // Swaps the position's old percent for the new one in the running sum. With 4 photos,
            // photo 0 at 100 and photo 1 moving from 0 to 50: sum 150, overall 150 / 4 = 37 by
            // integer division.
            mSum = mSum - mProgress.get(pos) + percent;
            mProgress.set(pos, percent);
            int perc = mSum / allToUpload;
            updateProgressViews(perc);
        }
    }

    private void updateProgressViews(int perc) {
        // A determinate bar out of 100 that matches the broadcast percentage.
        mBuilder.setProgress(100, perc, false);
        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
        broadcastProgress(perc);
    }

    private void broadcastProgress(int perc) {
        Intent localIntent = new Intent(ACTION_UPLOAD_PROGRESS)
                        .putExtra("progress", perc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    /**
     * Carries no extras; receivers only learn that a photo failed twice and the upload is paused.
     */
    private void broadcastPrompt() {
        Intent localIntent = new Intent(ACTION_UPLOAD_PROMPT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    private void broadcastError(String text) {
        // Receivers read the message from the "error" extra.
        Intent localIntent = new Intent(ACTION_UPLOAD_ERROR)
                .putExtra("error", text);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    private void broadcastFinish() {
        // Sent after the notification shows success and before the order status changes to
        // uploaded.
        Intent localIntent = new Intent(ACTION_UPLOAD_FINISH);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

}
