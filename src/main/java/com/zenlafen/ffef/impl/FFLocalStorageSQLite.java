/*
 * Persists two kinds of data in one SQLite file per name: an OPERATIONS queue of pending object,
 * blob, grab-bag and permission operations, and a CACHE of byte arrays keyed by query name and
 * user GUID. Storing an operation serializes its method-specific part into JSON in the OBJECT
 * column. It also writes any pending member blobs to temp files, records their paths, and keeps
 * the returned rowid on the operation. Loading reverses this row by row in timestamp order, and
 * removal deletes the blob files before the row. Cache writes delete the matching entry first, and
 * reads return data only when the stored tag equals the requested one.
 */
package com.zenlafen.ffef.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFLocalStorage;
import com.zenlafen.ffef.FFMetaData;
import com.zenlafen.ffef.FFQueuedOperation;
import com.zenlafen.ffef.FFQueuedOperation.GrabBagData;
import com.zenlafen.ffef.FFQueuedOperation.PermissionData;
import com.zenlafen.ffef.ZenlaFen;
import com.zenlafen.ffef.json.FFBeanSerializer;
import com.zenlafen.ffef.json.FFObjectMapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Concrete implementation of a FFLocalStorage that uses SQLite for persistent storage
 */
public class FFLocalStorageSQLite extends SQLiteOpenHelper implements FFLocalStorage {

    /**
     * Schema version handed to SQLiteOpenHelper; since onUpgrade only logs, raising it would leave
     * existing tables as they are.
     */
    private static int VERSION = 1;
    
    /**
     * Prefix of the database file name; databaseName appends the caller's name and ".db" to it.
     */
    private static String SQL_DB_FILENAME = "FFLocalStorageSQLite";

    /* These are the constant keys into the SQLite DB - table and field names */
    private static String SQL_QUEUE_TABLE = "OPERATIONS";
    /**
     * Cache table; storeDataToCache deletes any row for the same key and user before inserting, so
     * it normally holds one row per key and user pair.
     */
    private static String SQL_CACHE_TABLE = "CACHE";
    /**
     * Queue column holding the SSL URI of the ZenlaFen that queued the row; loading filters on it,
     * so several app URIs can share the queue table.
     */
    private static String SQL_APP_URI_FIELD = "APPURI";
    private static String SQL_SESSIONID_FIELD = "SESSIONID";
    private static String SQL_USERGUID_FIELD = "USERGUID";
    /**
     * Column name used to read the rowid back from queries that select ROWID explicitly, since
     * SELECT * does not return it.
     */
    private static String SQL_ROWID_FIELD = "rowid";
    /**
     * Milliseconds since the epoch from Date.getTime, used by both tables; cache and queue reads
     * sort on it.
     */
    private static String SQL_TIMESTAMP_FIELD = "TIMESTAMP";
    private static String SQL_QUEUE_METHOD_FIELD = "METHOD";
    private static String SQL_QUEUE_URI_FIELD = "URI";
    /**
     * JSON text of the operation's payload: the object map with its metadata for object and blob
     * methods, or serialized GrabBagData or PermissionData for the other methods.
     */
    private static String SQL_QUEUE_OBJ_FIELD = "OBJECT";
    /**
     * JSON map from member name to the absolute path of a temp file holding that member's pending
     * blob bytes; NULL when the object had no pending blobs.
     */
    private static String SQL_QUEUE_OBJBLOBS_FIELD = "OBJBLOBS";
    /**
     * Length of the BLOB column; loading restores the blob, MIME type and member name only when
     * this is above zero.
     */
    private static String SQL_QUEUE_BLOB_SIZE_FIELD = "BLOBSIZE";
    private static String SQL_QUEUE_BLOB_FIELD = "BLOB";
    private static String SQL_QUEUE_MIME_FIELD = "MIME";
    private static String SQL_QUEUE_MEMBERNAME_FIELD = "MEMBERNAME";
    private static String SQL_CACHE_KEY_FIELD = "QUERY_NAME";
    private static String SQL_CACHE_SIZE_FIELD = "CACHED_SIZE";
    private static String SQL_CACHE_DATA_FIELD = "CACHED_DATA";
    /**
     * Tag stored with cached data; loadDataFromCache returns the data only if the caller's tag
     * equals this value.
     */
    private static String SQL_CACHE_TAG_FIELD = "CACHED_TAG";
    
    /**
     * Application context, used to find the cache directory where pending blob files are written.
     */
    private Context context;
    /**
     * When true, most steps log to standard output; table creation, blob file writes and load
     * counts log regardless.
     */
    private boolean debug;
    
    /**
     * Default constructor
     * @param name String name of the database file
     * @param ctx Context to get the database from
     */
    public FFLocalStorageSQLite(String name, Context ctx) {
        // The file name is derived in a static method because it must be ready before super runs;
        // for example the name "abc" opens "FFLocalStorageSQLite_abc.db", so different names get
        // separate databases.
        super(ctx, databaseName(name), null, VERSION);
        this.context = ctx;
    }
    
    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public FFLocalStorage setDebug(boolean debug) {
        this.debug = debug;
        // Returns this so the call can be chained.
        return this;
    }

    /**
     * Build the database tables used to store queued operations and cached data.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first created; wipeAllData
        // rebuilds through createTables directly.
        createTables(db);
    }

    /**
     * Creates both tables and their indexes on the given handle. The tables use IF NOT EXISTS but
     * the indexes do not, so callers must make sure the indexes are absent: it runs on a new
     * database, or after dropTables, where SQLite drops the indexes along with their tables.
     */
    private void createTables(SQLiteDatabase db) {
        // SQLite gives the INT columns integer affinity, so the long timestamp and the blob sizes
        // are stored as 64-bit integers.
        String sql = "" +
                "CREATE TABLE IF NOT EXISTS " + SQL_QUEUE_TABLE
                + " ("
                + SQL_TIMESTAMP_FIELD + " INT, "
                + SQL_QUEUE_METHOD_FIELD + " TEXT, "
                + SQL_QUEUE_OBJ_FIELD + " TEXT, "
                + SQL_QUEUE_OBJBLOBS_FIELD + " TEXT, "
                + SQL_QUEUE_URI_FIELD + " TEXT, "
                + SQL_QUEUE_BLOB_SIZE_FIELD + " INT, "
                + SQL_QUEUE_BLOB_FIELD + " BLOB, "
                + SQL_QUEUE_MIME_FIELD + " TEXT, "
                + SQL_QUEUE_MEMBERNAME_FIELD + " TEXT, "
                + SQL_SESSIONID_FIELD + " TEXT, "
                + SQL_USERGUID_FIELD + " TEXT, "
                + SQL_APP_URI_FIELD + " TEXT)";
        System.out.println("FFLocalStorageSQLite.createTables: executing SQL statement: " + sql);
        db.execSQL(sql);
        
        // Index on APPURI backs the WHERE filter in loadQueuedOperationsFromLocalStorage.
        sql = "CREATE INDEX Index_AppUri ON " + SQL_QUEUE_TABLE + "(" + SQL_APP_URI_FIELD +")";
        System.out.println("FFLocalStorageSQLite.createTables: executing SQL statement: " + sql);
        db.execSQL(sql);

        sql = "" +
                "CREATE TABLE IF NOT EXISTS " + SQL_CACHE_TABLE
                + " ("
                + SQL_TIMESTAMP_FIELD + " INT, "
                + SQL_CACHE_KEY_FIELD + " TEXT, "
                + SQL_CACHE_SIZE_FIELD + " INT, "
                + SQL_CACHE_DATA_FIELD + " BLOB, "
                + SQL_CACHE_TAG_FIELD + " TEXT, "
                + SQL_USERGUID_FIELD + " TEXT )";
        System.out.println("FFLocalStorageSQLite.onCreate: executing SQL statement: " + sql);
        db.execSQL(sql);

        // Composite index matching the key-and-user WHERE clause used by every cache read and
        // delete.
        sql = "CREATE INDEX Index_CacheKey_UserGuid ON " + SQL_CACHE_TABLE + "(" + SQL_CACHE_KEY_FIELD +", " + SQL_USERGUID_FIELD +")";
        System.out.println("FFLocalStorageSQLite.onCreate: executing SQL statement: " + sql);
        db.execSQL(sql);
    }

    /**
     * Drops both tables, which in SQLite also drops their indexes; the database has no tables
     * until createTables runs again.
     */
    private void dropTables() {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "DROP TABLE " + SQL_QUEUE_TABLE;
        if(isDebug()) System.out.println("FFLocalStorageSQLite.dropTables: executing SQL statement: " + sql);
        db.execSQL(sql);
        sql = "DROP TABLE " + SQL_CACHE_TABLE;
        if(isDebug()) System.out.println("FFLocalStorageSQLite.dropTables: executing SQL statement: " + sql);
        db.execSQL(sql);
    }

    /**
     * No migration is performed; the call is only logged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("FFLocalStorageSQLite.onUpgrade called!!!");
    }

    /**
     * Derive a unique name for the SQLite db file
     * @param appURI String
     * @return String
     */
    private static String databaseName(String appURI) {
        String dbName = SQL_DB_FILENAME + "_" + appURI + ".db";
        System.out.println("Database name is " + dbName);
        return dbName;
    }

    @Override
    public void wipeAllData() {
        // Dropping and recreating rather than deleting rows also rebuilds the indexes, since
        // createTables needs them gone.
        dropTables();
        this.createTables(this.getReadableDatabase());
    }

    @Override
    public void wipeQueuedOperations() throws FFException {
        SQLiteDatabase db = getReadableDatabase();
        if(db == null) throw new FFException("loadQueuedOperationsFromLocalStorage: Error: database is null!");
        // Removes queued rows for every app URI, not just the current ZenlaFen's.
        db.execSQL("DELETE FROM " + SQL_QUEUE_TABLE);
    }

    @Override
    public void wipeCache() throws FFException {
        SQLiteDatabase db = getReadableDatabase();
        if(db == null) throw new FFException("loadQueuedOperationsFromLocalStorage: Error: database is null!");
        // Clears cached entries for every key and every user.
        db.execSQL("DELETE FROM " + SQL_CACHE_TABLE);
    }

    // cache key and user guid are bound as arguments, see getCacheWhereArgs
    private String getCacheWhereClause() {
        // Shared by loadDataFromCache and removeDataFromCache so reads and deletes match exactly
        // the same rows.
        return SQL_CACHE_KEY_FIELD + " = ? AND " +
                SQL_USERGUID_FIELD + " = ?";
    }

    /**
     * String.valueOf turns a null argument into the text "null", so the array never holds a null
     * bind value.
     */
    private String[] getCacheWhereArgs(String cacheKey, String userGuid) {
        return new String[] { String.valueOf(cacheKey), String.valueOf(userGuid) };
    }

    /**
     * Replaces each single quote with "%27"; for example "it's" becomes "it%27s". The result has
     * no quote left, so escaping twice changes nothing. This matters because storeDataToCache
     * escapes the key and then passes it to removeDataFromCache, which escapes it again. Null
     * passes through as null.
     */
    private String escapeSingleQuotes(String string) {
        String safeString = string;
        
        if(string == null) {
            safeString = null;
        } else if(string.contains("'")) {
            safeString = string;
            // One replace already substitutes every occurrence, so the loop ends after its first
            // pass.
            while(safeString.contains("'")) {
                safeString = safeString.replace("'", "%27");
            }
            if(isDebug()) System.out.println("escapeSingleQuotes: " + string + " changed to: " + safeString);
        }
        
        return safeString;
    }
    
    @Override
    public byte[] loadDataFromCache(String cacheKey,
                                    String tag,
            String userGuid) throws FFException {
        byte [] cachedData = null;

        SQLiteDatabase db = getReadableDatabase();
        if(db == null) throw new FFException("loadDataFromCache: Error: database is null!");
        // Keys are stored escaped, so lookups must escape the same way to match the stored text.
        cacheKey = escapeSingleQuotes(cacheKey);

        // Sorting by timestamp puts the oldest matching row first, and only that first row is
        // inspected below.
        String sql =
                "SELECT *, ROWID FROM " + SQL_CACHE_TABLE + " WHERE " +
                        getCacheWhereClause() +
                        " ORDER BY " + SQL_TIMESTAMP_FIELD;
        
        if(isDebug()) System.out.println("loadDataFromCache : " + sql);
        Cursor cur = db.rawQuery(sql, getCacheWhereArgs(cacheKey, userGuid));
        // An empty result leaves the cursor after the last row, so the check below skips and null
        // is returned for a cache miss.
        cur.moveToFirst();

        if(isDebug()) System.out.println("columns = " + Arrays.asList(cur.getColumnNames()));
        if(cur.isAfterLast() == false) {
            String cachedTag = cur.getString(cur.getColumnIndex(SQL_CACHE_TAG_FIELD));
            // tag must not be null, since equals is called on it. A tag mismatch is treated as a
            // miss and returns null, but the row stays until the next store or remove for that key
            // and user.
            if(!tag.equals(cachedTag)) {
                if(isDebug()) System.out.println("loadDataFromCache: Cache hit for key: " + cacheKey + " userGuid: " + userGuid + " but returning null because cached tag " + cachedTag + " different from required tag " + tag);
            } else {
                if(isDebug()) System.out.println("loadDataFromCache: Cache hit for key: " + cacheKey + " userGuid: " + userGuid + " tag: " + tag);
                cachedData = cur.getBlob(cur.getColumnIndex(SQL_CACHE_DATA_FIELD));
            }
        }
        cur.close();
        
        return cachedData;
    }

    @Override
    public void storeDataToCache(byte[] data,
                                 String cacheKey, String tag, String userGuid) throws FFException {
        if(isDebug()) System.out.println("storeDataToCache - cacheKey: " + cacheKey + " userGuid: " + userGuid);
        cacheKey = escapeSingleQuotes(cacheKey);
        // Deleting first keeps one row per key and user; the already-escaped key is escaped again
        // with no effect.
        removeDataFromCache(cacheKey, userGuid);

        SQLiteDatabase db = getReadableDatabase();
        if(db == null) throw new FFException("saveDataToCache: Error: database is null!");

        Date date = new Date();

        ContentValues values = new ContentValues();

        values.put(SQL_TIMESTAMP_FIELD, date.getTime());
        values.put(SQL_USERGUID_FIELD, userGuid);
        values.put(SQL_CACHE_KEY_FIELD, cacheKey);
        values.put(SQL_CACHE_DATA_FIELD, data);
        // data must be non-null, as its length is read for CACHED_SIZE.
        values.put(SQL_CACHE_SIZE_FIELD, data.length);
        values.put(SQL_CACHE_TAG_FIELD, tag);

        db.insert(SQL_CACHE_TABLE, null, values);
    }


    @Override
    public void removeDataFromCache(String cacheKey, String userGuid) throws FFException {
        if(isDebug()) System.out.println("removeDataFromCache - cacheKey: " + cacheKey + " userGuid: " + userGuid);
        String sqlSafeCacheKey = escapeSingleQuotes(cacheKey);

        SQLiteDatabase db = getReadableDatabase();
        if(db == null) throw new FFException("removeDataFromCache: Error: database is null!");

        // Deletes every row for the key and user pair; a pair with no rows makes this a no-op.
        db.delete(SQL_CACHE_TABLE, getCacheWhereClause(), getCacheWhereArgs(sqlSafeCacheKey, userGuid));
    }

    /**
     * Build the List&lt;FFQueuedOperation&gt; that contains all of the queued operations for
     * the app URI of the supplied ZenlaFen.
     * @return List&lt;FFQueuedOperation&gt; containing all of the operations in the
     * local queue
     * @throws FFException if something bad happens
     */
    @Override
    public List<FFQueuedOperation> loadQueuedOperationsFromLocalStorage(ZenlaFen zenlaFen) throws FFException {
        SQLiteDatabase db = getReadableDatabase();
        if(db == null) throw new FFException("loadQueuedOperationsFromLocalStorage: Error: database is null!");

        List <FFQueuedOperation> ops = new ArrayList<FFQueuedOperation>();

        // The app URI is bound as a parameter, and ORDER BY TIMESTAMP returns operations in the
        // order they were queued, with no defined order among equal timestamps. ROWID is selected
        // explicitly so the local storage ID can be restored.
        String sql =
                "SELECT *, ROWID FROM " + SQL_QUEUE_TABLE + " WHERE " +
                        SQL_APP_URI_FIELD + " = ?" +
                        " ORDER BY " + SQL_TIMESTAMP_FIELD;
        if(isDebug()) System.out.println("loadQueuedOperationsFromLocalStorage : " + sql);
        // The URI's string form must equal what storeQueuedOperationToLocalStorage wrote to APPURI
        // for the rows to be found.
        Cursor cur = db.rawQuery(sql, new String[] { zenlaFen.getSslUri().toString() });
        cur.moveToFirst();

        if(isDebug()) System.out.println("columns = " + Arrays.asList(cur.getColumnNames()));
        int opCnt = 0;
        while(cur.isAfterLast() == false) {
            FFQueuedOperation op = new FFQueuedOperation();

            String method = cur.getString(cur.getColumnIndex(SQL_QUEUE_METHOD_FIELD));
            if(isDebug()) System.out.println("method = " + method);
            // METHOD holds the enum constant's name(), so valueOf restores it; a name with no
            // matching constant makes valueOf throw IllegalArgumentException.
            op.setQueuedMethod(FFQueuedOperation.QueuedMethod.valueOf(method));
            String objOrData = cur.getString(cur.getColumnIndex(SQL_QUEUE_OBJ_FIELD));

            // These case groups must match those in storeQueuedOperationToLocalStorage, because
            // each inflate method reads back the columns its matching prepare method wrote.
            switch(op.getQueuedMethod()) {
            case CREATE_OBJ:
            case POST_OBJ:
            case UPDATE_OBJ:
            case UPDATE_BLOB:
            case DELETE_OBJ:
            case DELETE_BLOB:
                inflateQueuedOpForNonGrabBagMethod(zenlaFen, cur, op, objOrData);
                break;
            case GRABBAG_REMOVE:
            case GRABBAG_ADD:
                inflateQueuedOpForGrabBagMethod(zenlaFen, cur, op, objOrData);
                break;
            case SET_PERMISSION:
            case SET_DEFAULT_PERMISSION:
                inflateQueuedOpForPermissionMethod(zenlaFen, cur, op, objOrData);
                break;
            default:
                throw new FFException("Un-handled QueuedMethod " + op.getQueuedMethod());
            }

            // The columns below are written for every method, so they are restored after the
            // method-specific part whatever the case.
            String appUri = cur.getString(cur.getColumnIndex(SQL_APP_URI_FIELD));
            if(isDebug()) System.out.println("appUri = " + appUri);
            op.setAppUri(appUri);
            
            String sessionId = cur.getString(cur.getColumnIndex(SQL_SESSIONID_FIELD));
            if(isDebug()) System.out.println("sessionId = " + sessionId);
            op.setQueuedSessionId(sessionId);
            
            String userGuid = cur.getString(cur.getColumnIndex(SQL_USERGUID_FIELD));
            if(isDebug()) System.out.println("userGuid = " + userGuid);
            op.setQueuedUserGuid(userGuid);
            
            // The rowid becomes the operation's local storage ID, which
            // removeQueuedOperationFromLocalStorage uses to find and delete this row.
            long rowid = cur.getInt(cur.getColumnIndex(SQL_ROWID_FIELD));
            if(isDebug()) System.out.println("rowid = " + rowid);
            op.setQueuedLocalStorageId(rowid);

            ops.add(op);
            cur.moveToNext();
            opCnt++;
        }
        cur.close();

        System.out.println("loadQueuedOperationsFromLocalStorage: loaded " + opCnt + " queued operations");
        return ops;
    }

    /**
     * 
     * @param zenlaFen ZenlaFen
     * @param cur Cursor
     * @param op FFQueuedOperation
     * @param objOrData String
     * @throws FFException If any exception encountered
     */
    private void inflateQueuedOpForPermissionMethod(ZenlaFen zenlaFen, Cursor cur,
                                                    FFQueuedOperation op, String objOrData) throws FFException {
        // Reverse of prepareSqlValuesForPermission: the OBJECT text is parsed back into
        // PermissionData with the standard mapper. A parse failure aborts the whole load with
        // FFException, so no operations are returned.
        ObjectMapper mapper = zenlaFen.getObjectMapper().getStandardMapper();
        FFQueuedOperation.PermissionData permissionData;
        try {
            if(isDebug()) System.out.println("translating " + objOrData + " into PermissionData");
            permissionData = mapper.readValue(objOrData, FFQueuedOperation.PermissionData.class);
        } catch (IOException e) {
            throw new FFException("loadQueuedOperationsFromLocalStorage: exception restoring PermissionData from JSON: " + objOrData, e);
        }
        if(isDebug()) System.out.println("loadQueuedOperationsFromLocalStorage: PermissionData = " + permissionData);
        op.setPermissionData(permissionData);
    }

    /**
     * 
     * @param zenlaFen ZenlaFen
     * @param cur Cursor
     * @param op FFQueuedOperation
     * @param objOrData String
     * @throws FFException If any exception encountered
     */
    private void inflateQueuedOpForGrabBagMethod(ZenlaFen zenlaFen, Cursor cur,
                                                 FFQueuedOperation op, String objOrData) throws FFException {
        // Reverse of prepareSqlValuesForGrabBag: the OBJECT text is parsed back into GrabBagData.
        // A parse failure aborts the whole load, not only this row.
        ObjectMapper mapper = zenlaFen.getObjectMapper().getStandardMapper();
        FFQueuedOperation.GrabBagData grabBagData;
        try {
            if(isDebug()) System.out.println("translating " + objOrData + " into GrabBagData");
            grabBagData = mapper.readValue(objOrData, FFQueuedOperation.GrabBagData.class);
        } catch (IOException e) {
            throw new FFException("loadQueuedOperationsFromLocalStorage: exception restoring GrabBagData from JSON: " + objOrData, e);
        }
        if(isDebug()) System.out.println("loadQueuedOperationsFromLocalStorage: GrabBagData = " + grabBagData);
        op.setGrabBagData(grabBagData);
    }

    /**
     * 
     * @param zenlaFen ZenlaFen
     * @param cur Cursor
     * @param op FFQueuedOperation
     * @param objOrData String
     * @throws FFException If any exception encountered
     */
    private void inflateQueuedOpForNonGrabBagMethod(ZenlaFen zenlaFen, Cursor cur,
                                                    FFQueuedOperation op, String objOrData) throws FFException {
        // When OBJECT is NULL, no object or object blobs are restored, but the URI and direct blob
        // columns below are still read.
        if(objOrData != null) {
            ObjectMapper mapper = zenlaFen.getObjectMapper().getStandardMapper();
            HashMap<String,Object> objMap;
            try {
                if(isDebug()) System.out.println("translating " + objOrData + " into HashMap");
                objMap = mapper.readValue(objOrData, HashMap.class);
            } catch (IOException e) {
                throw new FFException("loadQueuedOperationsFromLocalStorage: exception translating JSON into HashMap", e);
            }
            if(isDebug()) System.out.println("loadQueuedOperationsFromLocalStorage: objMap = " + objMap);
            // Metadata fields were merged into the JSON map when stored. They are taken out here
            // and registered with zenlaFen against the restored map, so the map carries the same
            // metadata the queued object had.
            FFMetaData metaData = FFMetaData.removeMetaDataFromJsonMap(objMap);
            zenlaFen.setMetaDataForObj(metaData, objMap);
            if(isDebug()) System.out.println("loadQueuedOperationsFromLocalStorage: set metadata " + metaData + " for obj " + objMap);
            // The map gets a clazz entry from the metadata, so the class name is present on the
            // restored map itself.
            objMap.put("clazz", metaData.getClazz());
            if(isDebug()) System.out.println("loadQueuedOperationsFromLocalStorage: added 'clazz' back to obj " + objMap);
            op.setQueuedObj(objMap);

            // OBJBLOBS maps member names to the temp file paths written by
            // prepareSqlValuesForNonGrabBag; each file is read back whole into pendingBlobs under
            // the same member name.
            String objJsonBlobs = cur.getString(cur.getColumnIndex(SQL_QUEUE_OBJBLOBS_FIELD));
            if(objJsonBlobs != null) {
                HashMap<String,String> blobFilesMap;
                try {
                    if(isDebug()) System.out.println("translating " + objJsonBlobs + " into HashMap");
                    blobFilesMap = mapper.readValue(objJsonBlobs, HashMap.class);
                } catch (IOException e) {
                    throw new FFException("loadQueuedOperationsFromLocalStorage: exception translating JSON into HashMap", e);
                }

                HashMap<String,byte[]> pendingBlobs = new HashMap<String,byte[]>();
                Set<String> keys = blobFilesMap.keySet();
                for(Iterator<String> iter = keys.iterator(); iter.hasNext();) {
                    String key = iter.next();
                    String fileName = blobFilesMap.get(key);
                    BufferedInputStream bis = null;
                    try {
                        if(isDebug()) System.out.println("Reading blob from file: " + fileName);
                        File blobFile = new File(fileName);
                        bis = new BufferedInputStream(new FileInputStream(blobFile));
                        // assume that blob file size is less than 32 bits in length (virtually certain!)
                        int size = (int)blobFile.length();
                        byte[] bytes = new byte[size];
                        int result = bis.read(bytes, 0, size);
                        if(result != bytes.length)
                            throw new IOException("Read bytes (" + result + ") does not equal file bytes (" + bytes.length + ")");
                        if(isDebug()) System.out.println("Setting blob member " + key + " with contents of " + fileName);
                        pendingBlobs.put(key, bytes);
                    } catch (IOException e) {
                        // Any missing or unreadable blob file aborts the whole load, not just this
                        // operation.
                        throw new FFException("loadQueuedOperationsFromLocalStorage: exception reading blob from disk", e);
                    } finally {
                        // Closing is attempted whether or not the read succeeded; a failure while
                        // closing is ignored.
                        if(bis != null) try { bis.close(); } catch (IOException e) { }
                    }
                }
                op.setQueuedObjBlobs(pendingBlobs);
            }
        }

        // The URI and direct blob columns are read for every method in this group, whether or not
        // OBJECT was NULL.
        String queuedUri = cur.getString(cur.getColumnIndex(SQL_QUEUE_URI_FIELD));
        if(isDebug()) System.out.println("uri = " + queuedUri);
        op.setQueuedUri(queuedUri);

        int blobSize = cur.getInt(cur.getColumnIndex(SQL_QUEUE_BLOB_SIZE_FIELD));
        // Only rows with a positive BLOBSIZE restore the blob, MIME type and member name, so a
        // blob stored with length zero comes back as none.
        if( blobSize > 0) {
            byte[] blob = cur.getBlob(cur.getColumnIndex(SQL_QUEUE_BLOB_FIELD));
            op.setQueuedBlob(blob);

            String mime = cur.getString(cur.getColumnIndex(SQL_QUEUE_MIME_FIELD));
            if(isDebug()) System.out.println("mime = " + mime);
            op.setQueuedMimeType(mime);

            String member = cur.getString(cur.getColumnIndex(SQL_QUEUE_MEMBERNAME_FIELD));
            if(isDebug()) System.out.println("member = " + member);
            op.setQueuedMemberName(member);
        }
    }

    /**
     * Store the supplied FFQueuedOperation to the local queue, marked with the operation's
     * session ID and user GUID.
     * @param op FFQueuedOperation
     * @throws FFException If anything goes wrong
     */
    @Override
    public void storeQueuedOperationToLocalStorage(ZenlaFen zenlaFen, FFQueuedOperation op) throws FFException {
        if(isDebug()) System.out.println("storeQueuedOperationToLocalStorage : " + op);
        SQLiteDatabase db = getWritableDatabase();
        if(db == null) throw new FFException("storeQueuedOperationToLocalStorage: Error: database is null!");
        // A null operation is ignored and nothing is written.
        if(op != null) {
            if(isDebug()) System.out.println("Database file = " + db.getPath());

            // One Date feeds both the row's TIMESTAMP and, for objects without metadata, the
            // generated createdAt, so the two values match.
            Date date = new Date();

            ContentValues values = new ContentValues();

            // Each case group fills only its own columns, and any column not put stays NULL in the
            // row. The grouping must stay in step with the one in
            // loadQueuedOperationsFromLocalStorage.
            switch(op.getQueuedMethod()) {
            case CREATE_OBJ:
            case POST_OBJ:
            case UPDATE_OBJ:
            case UPDATE_BLOB:
            case DELETE_OBJ:
            case DELETE_BLOB:
                prepareSqlValuesForNonGrabBag(zenlaFen, op, date, values);
                break;
            case GRABBAG_REMOVE:
            case GRABBAG_ADD:
                prepareSqlValuesForGrabBag(zenlaFen, op, date, values);
                break;
            case SET_PERMISSION:
            case SET_DEFAULT_PERMISSION:
                prepareSqlValuesForPermission(zenlaFen, op, date, values);
                break;
            default:
                throw new FFException("Un-handled QueuedMethod " + op.getQueuedMethod());
            }

            values.put(SQL_TIMESTAMP_FIELD, date.getTime());
            // The app URI written here is what loadQueuedOperationsFromLocalStorage filters on, so
            // both sides must use the same ZenlaFen's SSL URI.
            values.put(SQL_APP_URI_FIELD,  zenlaFen.getSslUri().toString());
            values.put(SQL_QUEUE_METHOD_FIELD, op.getQueuedMethod().name());
            values.put(SQL_SESSIONID_FIELD,  op.getQueuedSessionId());
            values.put(SQL_USERGUID_FIELD,  op.getQueuedUserGuid());
            // SQLiteDatabase.insert returns the new rowid, or -1 if the insert failed. Either
            // value is stored on the operation, and removal rejects -1.
            long rowId = db.insert(SQL_QUEUE_TABLE, null, values);
            op.setQueuedLocalStorageId(rowId);
            if(isDebug()) System.out.println("storeQueuedOperationToLocalStorage: set local storage ID to " + rowId);
        }
    }

    /**
     * Serializes PermissionData to JSON for the OBJECT column; no URI, blob or member columns are
     * set for permission operations, and date goes unused.
     */
    private void prepareSqlValuesForPermission(ZenlaFen zenlaFen, FFQueuedOperation op, Date date, ContentValues values) throws FFException {
        PermissionData permissionData = op.getPermissionData();
        String serializedPermissionData;
        try {
            serializedPermissionData = zenlaFen.getObjectMapper().getStandardMapper().writeValueAsString(permissionData);
            if(isDebug()) System.out.println("serialized Permission data = " + serializedPermissionData);
        } catch (IOException e) {
            throw new FFException("storeQueuedOperationToLocalStorage: IO exception while serializing permission op data: " + permissionData.toString(), e);
        }
        values.put(SQL_QUEUE_OBJ_FIELD, serializedPermissionData);
    }

    /**
     * Serializes GrabBagData to JSON for the OBJECT column; like permission operations, grab-bag
     * rows set no URI or blob columns.
     */
    private void prepareSqlValuesForGrabBag(ZenlaFen zenlaFen, FFQueuedOperation op, Date date, ContentValues values) throws FFException {
        GrabBagData grabBagData = op.getGrabBagData();
        String serializedGrabBagData;
        try {
            serializedGrabBagData = zenlaFen.getObjectMapper().getStandardMapper().writeValueAsString(grabBagData);
            if(isDebug()) System.out.println("serialized GrabBag data = " + serializedGrabBagData);
        } catch (IOException e) {
            throw new FFException("storeQueuedOperationToLocalStorage: IO exception while serializing grabbag op data: " + grabBagData.toString(), e);
        }
        values.put(SQL_QUEUE_OBJ_FIELD, serializedGrabBagData);
    }

    /*
     * This method handles CREATE_OBJ, POST_OBJ, UPDATE_OBJ, UPDATE_BLOB, DELETE_OBJ, and DELETE_BLOB
     * @param op FFQueuedOperation
     * @param date Date
     * @param values ContentValues
     * @throws FFException In case of all kinds of stuff
     */
    private void prepareSqlValuesForNonGrabBag(ZenlaFen zenlaFen, FFQueuedOperation op, Date date, ContentValues values)
            throws FFException {
        Object queuedObj = op.getQueuedObj();
        // An object with no metadata registered on zenlaFen gets local metadata in the block
        // below, so it can still be serialized with a GUID and restored on load.
        FFMetaData metaData = zenlaFen.getMetaDataForObj(queuedObj);

        // objects without metadata get local metadata with a generated GUID
        if(metaData == null) {
            metaData = new FFMetaData();
            metaData.setFfLocalMetaData(true);
            String localGuid = UUID.randomUUID().toString();
            metaData.setGuid(localGuid);
            // For a generated GUID g the URL becomes "LOCAL/g"; the local flag is set, the version
            // starts at 1, and the creator is the logged-in user's GUID.
            metaData.setFfUrl("LOCAL/" + localGuid);
            metaData.setObjVersion(1);
            metaData.setCreatedBy(zenlaFen.getLoggedInUserGuid());
            metaData.setCreatedAt(date);
            metaData.setClazz(FFObjectMapper.getClazzFromClassName(queuedObj.getClass().getName()));
            if(isDebug()) System.out.println("Set metadata " + metaData + " for obj " + queuedObj);
            // The new metadata is registered against queuedObj before serialization, so the object
            // and its generated GUID stay associated after the row is written.
            zenlaFen.setMetaDataForObj(metaData, queuedObj);
        }

        // handle the obj
        String objJson;
        try {
            // Serialization takes two steps. The serialization mapper writes the object, and the
            // standard mapper parses that text into a map so the metadata fields can be added
            // before the final JSON is written. inflateQueuedOpForNonGrabBagMethod strips those
            // fields out again on load.
            String serializedObj = zenlaFen.getObjectMapper().getObjMapperForSerialization().writeValueAsString(queuedObj);
            ObjectMapper mapper = zenlaFen.getObjectMapper().getStandardMapper();
            HashMap<String,Object> objMap = mapper.readValue(serializedObj, HashMap.class);
            metaData.addToJsonMap(objMap);
            objJson = mapper.writeValueAsString(objMap);
            if(isDebug()) System.out.println("serializedObj = " + objJson);
        } catch (IOException e) {
            throw new FFException("storeQueuedOperationToLocalStorage: IO exception while serializing object: " + e.toString(), e);
        }

        // handle the associated blobs
        String serializedBlobs = null;
        // Pending blobs are not stored in the row: each is written to its own temp file in the app
        // cache directory, and only the paths go into OBJBLOBS.
        HashMap<String, byte[]> pendingBlobs = FFBeanSerializer.getPendingBlobs(queuedObj);
        if(pendingBlobs != null) {
            HashMap<String,String> blobFilesMap = new HashMap<String,String>(pendingBlobs.size());
            Set<String> keys = pendingBlobs.keySet();

            // first, write them locally to files
            for(Iterator<String> iter = keys.iterator(); iter.hasNext();) {
                String key = iter.next();
                byte[] bytes = pendingBlobs.get(key);
                File cacheDir = context.getCacheDir();
                BufferedOutputStream bos = null;
                try {
                    // createTempFile picks a unique name with prefix "blob" and suffix ".dat" in
                    // the cache directory, so blobs from different operations and members do not
                    // overwrite each other.
                    File blobFile = File.createTempFile("blob", ".dat", cacheDir);
                    System.out.println("Writing blob to file: " + blobFile.getAbsolutePath());
                    bos = new BufferedOutputStream(new FileOutputStream(blobFile));
                    bos.write(bytes);
                    bos.flush();
                    // The stream is closed here on success; the close in finally covers the path
                    // where write or flush throws.
                    bos.close();
                    blobFilesMap.put(key, blobFile.getAbsolutePath());
                } catch (IOException e) {
                    String msg = "storeQueuedOperationToLocalStorage: error writing blob to disk: " + e.getLocalizedMessage();
                    System.err.println(msg);
                    // A write failure aborts the store before anything is inserted into the
                    // database.
                    throw new FFException(msg, e);
                } finally {
                    if(bos != null) try { bos.close(); } catch (IOException e) { }
                }
            }

            // then, serialize the collection of blob file-system paths into JSON for storage in the db
            try {
                serializedBlobs = zenlaFen.getObjectMapper().getObjMapperForSerialization().writeValueAsString(blobFilesMap);
                if(isDebug()) System.out.println("serializedBlobs = " + serializedBlobs);
            } catch (IOException e) {
                throw new FFException("storeQueuedOperationToLocalStorage: IO exception while serializing blobs for object: " + e.toString(), e);
            }
        }
        values.put(SQL_QUEUE_OBJ_FIELD, objJson);
        // serializedBlobs stays null when there are no pending blobs, leaving OBJBLOBS NULL so
        // that loading and removal skip file handling.
        values.put(SQL_QUEUE_OBJBLOBS_FIELD, serializedBlobs);

        values.put(SQL_QUEUE_URI_FIELD, op.getQueuedUri());
        // The direct blob columns are filled only when the operation carries a blob; otherwise
        // BLOBSIZE stays NULL and loading skips these columns.
        if(op.getQueuedBlob() != null) {
            values.put(SQL_QUEUE_BLOB_SIZE_FIELD, op.getQueuedBlob().length);
            values.put(SQL_QUEUE_BLOB_FIELD, op.getQueuedBlob());
            values.put(SQL_QUEUE_MIME_FIELD, op.getQueuedMimeType());
            values.put(SQL_QUEUE_MEMBERNAME_FIELD, op.getQueuedMemberName());
        }
    }

    /**
     * Remove the specified operation from the local queue, deleting any blob files stored for it.
     * @param op FFQueuedOperation The operation to be removed from the local queue
     * @throws FFException If anything bad happens
     */
    @Override
    public void removeQueuedOperationFromLocalStorage(ZenlaFen zenlaFen, FFQueuedOperation op) throws FFException {
        if(isDebug()) System.out.println("removeQueuedOperationFromLocalStorage : " + op);
        SQLiteDatabase db = getReadableDatabase();
        if(db == null) throw new FFException("FFLocalStorageSQLite.removeQueuedOperationFromLocalStorage: Error: database is null!");
        long rowid = op.getQueuedLocalStorageId();
        // An ID of -1, the value stored when insert failed, means no row is known for the
        // operation, so removal stops here.
        if(rowid == -1) throw new FFException("FFLocalStorageSQLite.removeQueuedOperationFromLocalStorage: Error: operation has no local storage ID");
        // The rowid is a long concatenated into the SQL, so no bind argument is needed; a rowid
        // matches at most one row, and the warning below only guards that.
        String sql = "SELECT " + SQL_QUEUE_OBJBLOBS_FIELD + " FROM " + SQL_QUEUE_TABLE + " WHERE ROWID = " + rowid;
        Cursor cur = db.rawQuery(sql, null);
        if( cur.getCount() > 1 ) {
            System.out.println("FFLocalStorageSQLite.removeQueuedOperationFromLocalStorage: Warning: deleting multiple records!");
        }
        cur.moveToFirst();
        while(cur.isAfterLast() == false) {
            String objJsonBlobs = cur.getString(cur.getColumnIndex(SQL_QUEUE_OBJBLOBS_FIELD));
            if(objJsonBlobs != null) {
                HashMap<String,String> blobFilesMap;
                try {
                    System.out.println("Trying to deserialize: " + objJsonBlobs);
                    blobFilesMap = zenlaFen.getObjectMapper().getObjMapperForDeserialization().readValue(objJsonBlobs, HashMap.class);
                } catch (IOException e) {
                    // The cursor is closed before throwing; in that case the row and its blob
                    // files are both kept.
                    cur.close();
                    throw new FFException("removeQueuedOperationFromLocalStorage: error deserializing object map", e);
                }

                // Now try to delete all those temporary file system blobs
                Set<String> keys = blobFilesMap.keySet();
                for(Iterator<String> iter = keys.iterator(); iter.hasNext();) {
                    String key = iter.next();
                    String fileName = blobFilesMap.get(key);
                    if(isDebug()) System.out.println("Deleting blob file " + fileName + " for member " + key);
                    File blobFile = new File(fileName);
                    // A missing file is only logged, so the row is still deleted; the result of
                    // delete is not checked.
                    if(blobFile.exists()) {
                        blobFile.delete();
                    } else {
                        System.out.println("removeQueuedOperationFromLocalStorage: Warning: cannot find blob file " + fileName);
                    }
                }
            }

            cur.moveToNext();
        }
        cur.close();
        if(isDebug()) System.out.println("Deleting record with rowid = " + rowid);
        // The row is deleted only after its blob files have been handled; deleting a rowid that no
        // longer exists affects no rows.
        db.delete(SQL_QUEUE_TABLE, "ROWID = " + rowid, null);
    }

}
