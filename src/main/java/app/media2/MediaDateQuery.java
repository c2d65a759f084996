/*
 * Reads media metadata from the Android MediaStore inside a coroutine body whose variant picks the
 * job. Variants 0 to 2 query the image table and then the video table for one date column, turn
 * each value into local date-time parts, and return a LinkedHashMap from row id to MediaDate.
 * Variant 3 returns image rows as a MediaItem list, and any other variant returns video rows the
 * same way. invoke builds a copy through create and runs invokeSuspend on it; the only shared
 * state is owner's context and the fixed variant. Each cursor is closed whether reading ends
 * normally or by a thrown error.
 */
package app.media2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import data.MediaRepository;

import kotlin.jvm.functions.Function2;

import app.model.MediaDate;
import app.model.MediaItem;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import kotlin.io.CloseableKt;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Coroutine body of arity two. create copies owner and variant into a new instance, so variant
 * must already be set when the first instance is built.
 */
public final class MediaDateQuery extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0: date added, 1: date modified, 2: date taken, 3: image list, other: video list
    public final int variant;
    /**
     * Source of the Context whose ContentResolver runs every query; each branch reads it at its
     * start.
     */
    public final MediaRepository owner;

    /**
     * The 2 passed to super is the arity of this lambda; completion is the continuation that
     * receives the returned map or list.
     */
    public MediaDateQuery(MediaRepository owner, Continuation completion, int variant) {
        super(2, completion);
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance through create and runs it at once with
        // Unit.INSTANCE, so no state carries over between calls.
        return ((MediaDateQuery) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The scope argument is not kept; only owner and variant carry into the new instance,
        // together with the given completion.
        return new MediaDateQuery(owner, completion, variant);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Each branch returns its result directly without suspending, so a call makes one pass and
        // needs no resume label. Cases 0, 1 and 2 differ only in the column they read and in how
        // its number becomes seconds.
        switch (variant) {
            case 0:
                {
                    Context context = owner.context;
                    // Rethrows if the incoming value is a failed Result; invoke always passes
                    // Unit.INSTANCE, so on that path it returns normally.
                    ResultKt.throwOnFailure(obj);
                    // Insertion order is kept, so iteration follows the query order: images by
                    // display name, then videos by display name. A video whose _id equals an
                    // image's replaces that entry's value but keeps its original position.
                    Map dateMap = new LinkedHashMap();
                    // On API 29 (Q) and above the URI is fetched by the "external" volume name;
                    // older releases use the fixed EXTERNAL_CONTENT_URI constant.
                    Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri("external")
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {"_id", "date_added"};
                    // With no selection or arguments, every row the resolver returns is read. A
                    // null result leaves this table out of the map.
                    Cursor cursorQuery = context.getContentResolver().query(contentUri, projection, null, null, "_display_name ASC");
                    if (cursorQuery != null) {
                        try {
                            // getColumnIndexOrThrow throws IllegalArgumentException if the column
                            // is absent; that goes through the catch below, which closes the
                            // cursor before rethrowing.
                            int idColumn = cursorQuery.getColumnIndexOrThrow("_id");
                            int dateColumn = cursorQuery.getColumnIndexOrThrow("date_added");
                            while (cursorQuery.moveToNext()) {
                                long id = cursorQuery.getLong(idColumn);
                                long dateAdded = cursorQuery.getLong(dateColumn);
                                Long key = Long.valueOf(id);
                                // MediaStore keeps date_added in whole seconds since the epoch,
                                // and the value reaches ofEpochSecond as seconds. The result is
                                // placed in the device's current default time zone, so the same
                                // row can give different hours on devices set to different zones.
                                ZonedDateTime dateTime = Instant.ofEpochSecond((dateAdded * 1000) / 1000).atZone(ZoneId.systemDefault());
                                // Only the six calendar fields are kept, so fractions of a second
                                // and the zone itself are dropped from the stored MediaDate.
                                dateMap.put(key, new MediaDate(dateTime.getYear(), dateTime.getMonthValue(), dateTime.getDayOfMonth(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond()));
                            }
                        } catch (Throwable e) {
                            // Closes the cursor through closeFinally with the error attached, then
                            // lets the same Throwable propagate, so a failed read ends the whole
                            // call and no partial map is returned.
                            try {
                                throw e;
                            } finally {
                                CloseableKt.closeFinally(cursorQuery, e);
                            }
                        }
                        // Reached only when the loop finishes without throwing; this is the
                        // normal-path close.
                        cursorQuery.close();
                    }
                    // The video table is read second into the same map, so for a shared id the
                    // video date wins.
                    Uri videoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Video.Media.getContentUri("external")
                            : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String[] videoProjection = {"_id", "date_added"};
                    Cursor cursorQuery2 = context.getContentResolver().query(videoUri, videoProjection, null, null, "_display_name ASC");
                    if (cursorQuery2 != null) {
                        try {
                            int idColumn = cursorQuery2.getColumnIndexOrThrow("_id");
                            int dateColumn = cursorQuery2.getColumnIndexOrThrow("date_added");
                            while (cursorQuery2.moveToNext()) {
                                long id = cursorQuery2.getLong(idColumn);
                                long dateAdded = cursorQuery2.getLong(dateColumn);
                                Long key = Long.valueOf(id);
                                ZonedDateTime dateTime = Instant.ofEpochSecond((dateAdded * 1000) / 1000).atZone(ZoneId.systemDefault());
                                dateMap.put(key, new MediaDate(dateTime.getYear(), dateTime.getMonthValue(), dateTime.getDayOfMonth(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond()));
                            }
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } finally {
                                CloseableKt.closeFinally(cursorQuery2, e);
                            }
                        }
                        cursorQuery2.close();
                    }
                    // An empty map comes back when both queries return null or have no rows.
                    return dateMap;
                }
            // Same two-table flow as case 0, reading date_modified instead.
            case 1:
                {
                    Context context = owner.context;
                    ResultKt.throwOnFailure(obj);
                    Map dateMap = new LinkedHashMap();
                    Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri("external")
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {"_id", "date_modified"};
                    Cursor cursorQuery = context.getContentResolver().query(contentUri, projection, null, null, "_display_name ASC");
                    if (cursorQuery != null) {
                        try {
                            int idColumn = cursorQuery.getColumnIndexOrThrow("_id");
                            int dateColumn = cursorQuery.getColumnIndexOrThrow("date_modified");
                            while (cursorQuery.moveToNext()) {
                                long id = cursorQuery.getLong(idColumn);
                                long dateModified = cursorQuery.getLong(dateColumn);
                                Long key = Long.valueOf(id);
                                // date_modified is also in seconds and goes through the same
                                // conversion as date_added in case 0.
                                ZonedDateTime dateTime = Instant.ofEpochSecond((dateModified * 1000) / 1000).atZone(ZoneId.systemDefault());
                                dateMap.put(key, new MediaDate(dateTime.getYear(), dateTime.getMonthValue(), dateTime.getDayOfMonth(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond()));
                            }
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } finally {
                                CloseableKt.closeFinally(cursorQuery, e);
                            }
                        }
                        cursorQuery.close();
                    }
                    Uri videoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Video.Media.getContentUri("external")
                            : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String[] videoProjection = {"_id", "date_modified"};
                    Cursor cursorQuery2 = context.getContentResolver().query(videoUri, videoProjection, null, null, "_display_name ASC");
                    if (cursorQuery2 != null) {
                        try {
                            int idColumn = cursorQuery2.getColumnIndexOrThrow("_id");
                            int dateColumn = cursorQuery2.getColumnIndexOrThrow("date_modified");
                            while (cursorQuery2.moveToNext()) {
                                long id = cursorQuery2.getLong(idColumn);
                                long dateModified = cursorQuery2.getLong(dateColumn);
                                Long key = Long.valueOf(id);
                                ZonedDateTime dateTime = Instant.ofEpochSecond((dateModified * 1000) / 1000).atZone(ZoneId.systemDefault());
                                dateMap.put(key, new MediaDate(dateTime.getYear(), dateTime.getMonthValue(), dateTime.getDayOfMonth(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond()));
                            }
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } finally {
                                CloseableKt.closeFinally(cursorQuery2, e);
                            }
                        }
                        cursorQuery2.close();
                    }
                    return dateMap;
                }
            // Same flow again for datetaken, which differs in unit and may be NULL.
            case 2:
                {
                    Context context = owner.context;
                    ResultKt.throwOnFailure(obj);
                    Map dateMap = new LinkedHashMap();
                    Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri("external")
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {"_id", "datetaken"};
                    Cursor cursorQuery = context.getContentResolver().query(contentUri, projection, null, null, "_display_name ASC");
                    if (cursorQuery != null) {
                        try {
                            int idColumn = cursorQuery.getColumnIndexOrThrow("_id");
                            int dateColumn = cursorQuery.getColumnIndexOrThrow("datetaken");
                            while (cursorQuery.moveToNext()) {
                                // A row with no datetaken (NULL) gets no entry, so it shows no date.
                                if (cursorQuery.isNull(dateColumn)) continue;
                                long id = cursorQuery.getLong(idColumn);
                                long dateTaken = cursorQuery.getLong(dateColumn);
                                Long key = Long.valueOf(id);
                                // datetaken is in milliseconds, so it is divided by 1000 first,
                                // and integer division drops the remainder: 1700000000123 becomes
                                // 1700000000 seconds.
                                ZonedDateTime dateTime = Instant.ofEpochSecond(dateTaken / 1000).atZone(ZoneId.systemDefault());
                                dateMap.put(key, new MediaDate(dateTime.getYear(), dateTime.getMonthValue(), dateTime.getDayOfMonth(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond()));
                            }
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } finally {
                                CloseableKt.closeFinally(cursorQuery, e);
                            }
                        }
                        cursorQuery.close();
                    }
                    Uri videoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Video.Media.getContentUri("external")
                            : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String[] videoProjection = {"_id", "datetaken"};
                    Cursor cursorQuery2 = context.getContentResolver().query(videoUri, videoProjection, null, null, "_display_name ASC");
                    if (cursorQuery2 != null) {
                        try {
                            int idColumn = cursorQuery2.getColumnIndexOrThrow("_id");
                            int dateColumn = cursorQuery2.getColumnIndexOrThrow("datetaken");
                            while (cursorQuery2.moveToNext()) {
                                // A row with no datetaken (NULL) gets no entry, so it shows no date.
                                if (cursorQuery2.isNull(dateColumn)) continue;
                                long id = cursorQuery2.getLong(idColumn);
                                long dateTaken = cursorQuery2.getLong(dateColumn);
                                Long key = Long.valueOf(id);
                                ZonedDateTime dateTime = Instant.ofEpochSecond(dateTaken / 1000).atZone(ZoneId.systemDefault());
                                dateMap.put(key, new MediaDate(dateTime.getYear(), dateTime.getMonthValue(), dateTime.getDayOfMonth(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond()));
                            }
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } finally {
                                CloseableKt.closeFinally(cursorQuery2, e);
                            }
                        }
                        cursorQuery2.close();
                    }
                    return dateMap;
                }
            // Lists image rows as MediaItem objects in display-name order, with no date attached.
            case 3:
                {
                    ResultKt.throwOnFailure(obj);
                    Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri("external")
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // These four columns set the fields each MediaItem gets. A column added here
                    // also needs a matching getColumnIndexOrThrow below.
                    String[] projection = {"_id", "_display_name", "width", "height"};
                    // Rows collect here and are copied into a new ArrayList once the cursor is
                    // fully read; a null cursor gives a new empty list instead.
                    ArrayList items = new ArrayList();
                    Cursor cursorQuery = owner.context.getContentResolver().query(contentUri, projection, null, null, "_display_name ASC");
                    ArrayList result;
                    if (cursorQuery != null) {
                        try {
                            int idColumn = cursorQuery.getColumnIndexOrThrow("_id");
                            int nameColumn = cursorQuery.getColumnIndexOrThrow("_display_name");
                            int widthColumn = cursorQuery.getColumnIndexOrThrow("width");
                            int heightColumn = cursorQuery.getColumnIndexOrThrow("height");
                            while (cursorQuery.moveToNext()) {
                                long id = cursorQuery.getLong(idColumn);
                                String name = cursorQuery.getString(nameColumn);
                                int width = cursorQuery.getInt(widthColumn);
                                int height = cursorQuery.getInt(heightColumn);
                                // The item URI is the queried content URI with the row id
                                // appended, so it points at this single image; id 42 gives the
                                // collection URI followed by /42.
                                Uri itemUri = ContentUris.withAppendedId(contentUri, id);
                                // The last argument is the duration slot, which is null for
                                // images.
                                items.add(new MediaItem(id, name, width, height, itemUri, null));
                            }
                            // The copy happens inside the try, so if the loop throws, result stays
                            // unset and the error propagates.
                            result = new ArrayList(items);
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } finally {
                                CloseableKt.closeFinally(cursorQuery, e);
                            }
                        }
                        cursorQuery.close();
                    } else {
                        // A null cursor gives an empty list rather than null, so callers can
                        // iterate without a null check.
                        result = new ArrayList();
                    }
                    return result;
                }
            // Every variant other than 0 to 3 lands here and lists video rows.
            default:
                {
                    ResultKt.throwOnFailure(obj);
                    Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Video.Media.getContentUri("external")
                            : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    // Adds duration to the image columns; it is read with getInt and boxed into
                    // the MediaItem's duration slot.
                    String[] projection = {"_id", "_display_name", "width", "height", "duration"};
                    ArrayList items = new ArrayList();
                    Cursor cursorQuery = owner.context.getContentResolver().query(contentUri, projection, null, null, "_display_name ASC");
                    ArrayList result;
                    if (cursorQuery != null) {
                        try {
                            int idColumn = cursorQuery.getColumnIndexOrThrow("_id");
                            int nameColumn = cursorQuery.getColumnIndexOrThrow("_display_name");
                            int widthColumn = cursorQuery.getColumnIndexOrThrow("width");
                            int heightColumn = cursorQuery.getColumnIndexOrThrow("height");
                            int durationColumn = cursorQuery.getColumnIndexOrThrow("duration");
                            while (cursorQuery.moveToNext()) {
                                long id = cursorQuery.getLong(idColumn);
                                String name = cursorQuery.getString(nameColumn);
                                int width = cursorQuery.getInt(widthColumn);
                                int height = cursorQuery.getInt(heightColumn);
                                // Unlike case 3, this URI is built on EXTERNAL_CONTENT_URI rather
                                // than on contentUri, whatever the API level.
                                Uri itemUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                                int duration = cursorQuery.getInt(durationColumn);
                                // Boxing the duration means videos carry a non-null value where
                                // images carry null.
                                items.add(new MediaItem(id, name, width, height, itemUri, Integer.valueOf(duration)));
                            }
                            result = new ArrayList(items);
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } finally {
                                CloseableKt.closeFinally(cursorQuery, e);
                            }
                        }
                        cursorQuery.close();
                    } else {
                        result = new ArrayList();
                    }
                    // An empty list comes back for a null cursor or for a table with no video
                    // rows.
                    return result;
                }
        }
    }
}
