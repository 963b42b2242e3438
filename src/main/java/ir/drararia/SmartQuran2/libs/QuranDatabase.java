/*
 * Each constructor goes through the synchronized open. open takes the file's cached connection,
 * dropping it if the file is gone, and creates or rebuilds an own database from its asset script
 * when the stored version differs from G's. It then caches the connection again and adds a
 * reference for the instance, which closeDataBase gives back. Own databases are the names that
 * have an asset script; the asset list is read once and kept.
 */
package ir.drararia.SmartQuran2.libs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ir.drararia.SmartQuran2.G;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The database file G.WRITABLE_PATH + name + ".db3". The app's own databases are made from the
 * asset databases/<name>.sql and made again when their version in G changes; SmartQuranData only
 * gets the tables it lacks, so the user's data stays. Any other name (a downloaded translation or
 * tafsir) is opened only when its file is there, and getReadableDatabase is null otherwise. All
 * instances share one open connection per file, so one instance per query costs little.
 */
public class QuranDatabase {
    private static final HashMap<String, SQLiteDatabase> openFiles = new HashMap<>();
    private static List<String> scripts;
    private final String name;
    private SQLiteDatabase database;

    public QuranDatabase(Context context, String name) {
        this.name = name;
        // A null context falls back to G.context.
        database = open(context != null ? context : G.context, name);
    }

    /**
     * Readable and writable.
     */
    public SQLiteDatabase getReadableDatabase() {
        return database;
    }

    /**
     * The bare name, which is also the table name of a translation or tafsir.
     */
    public String getDatabaseName() {
        return name;
    }

    /**
     * Lets go of this instance's hold on the shared connection; the connection stays open.
     */
    public void closeDataBase() {
        // Clearing the field makes a second call do nothing, so each instance releases its
        // reference at most once.
        if (database != null)
            database.releaseReference();
        database = null;
    }

    private static synchronized SQLiteDatabase open(Context context, String name) {
        File file = new File(G.WRITABLE_PATH, name + ".db3");
        SQLiteDatabase db = openFiles.remove(file.getPath());
        // A file deleted by the user (a downloaded text) drops its connection.
        if (db != null && !file.exists()) {
            db.close();
            db = null;
        }
        try {
            if (scripts == null)
                scripts = Arrays.asList(context.getAssets().list("databases"));
            boolean own = scripts.contains(name + ".sql");
            // A name with no script and no file gives null without creating an empty file.
            if (db == null && !own && !file.exists())
                return null;
            if (db == null) {
                file.getParentFile().mkdirs();
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
            }
            int version = version(name);
            // A newly created file has SQLite version 0, so the script also runs the first time.
            // SmartQuranData is not deleted, so its script runs over the existing tables.
            if (own && db.getVersion() != version) {
                if (!name.equals("SmartQuranData")) {
                    db.close();
                    SQLiteDatabase.deleteDatabase(file);
                    db = SQLiteDatabase.openOrCreateDatabase(file, null);
                }
                InputStream in = context.getAssets().open("databases/" + name + ".sql");
                ByteArrayOutputStream sql = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    sql.write(buffer, 0, n);
                in.close();
                // The script and the new version are applied in one transaction. If a statement
                // throws, nothing of the script is kept, the version stays old, and the script
                // runs again on the next open.
                db.beginTransaction();
                try {
                    // One statement per execSQL: each ends with ';' at the end of a line.
                    for (String statement : sql.toString("UTF-8").split(";\\s*\\n"))
                        if (statement.trim().length() > 0)
                            db.execSQL(statement);
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (IOException e) {
            // An unreadable asset list or script reaches the constructor's caller as an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
        openFiles.put(file.getPath(), db);
        db.acquireReference();
        return db;
    }

    private static int version(String name) {
        switch (name) {
            case "SmartQuran":
                return G.DB_VER;
            case "SmartQuranData":
                return G.DB_VER_DATA_USER;
            case "Majlesi":
                return G.DB_VER_MAJLESI;
            default:
                // The version matters only for own databases. A name in G.MTafsirNames gets the
                // tafsir version, and any other name gets the translation version.
                return G.MTafsirNames != null && Arrays.asList(G.MTafsirNames).contains(name) ? G.DB_VER_TAFSIR : G.DB_VER_TARJOME;
        }
    }
}
