package com.wiyun.game;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wiyun.game.crypto.ByteCodec;
import com.wiyun.game.model.json.ChallengeResult;
import com.wiyun.game.support.RequestHelper;

import java.io.File;

/**
 * The local store, in the app's files: the best score of each leaderboard,
 * and the score, achievement and challenge-result rows kept with their
 * signatures until the server has them. Opened on first use; it stays open
 * for the process, so the cursors handed out stay valid.
 */
final class ScoreDatabase {
    private static SQLiteDatabase db;
    private static File file;

    static synchronized void open(Context context) {
        open(context.getFilesDir());
    }

    /**
     * The file path decides: a second call for the same directory does nothing.
     */
    static synchronized void open(File dir) {
        File f = new File(dir, "wigame_scores.db");
        if (db != null && f.equals(file)) {
            return;
        }
        // Makes the directory first, so openOrCreateDatabase can create the file in a directory
        // that doesn't exist yet.
        dir.mkdirs();
        file = f;
        db = SQLiteDatabase.openOrCreateDatabase(f, null);
        // One row per player and leaderboard; the key lets INSERT OR REPLACE in saveScore
        // overwrite it.
        db.execSQL("CREATE TABLE IF NOT EXISTS best (uid TEXT, lb_id TEXT, score INTEGER, PRIMARY KEY (uid, lb_id))");
        // done is 0 until the server has the row; fc counts failed sends; sig and _blob are stored
        // as bytes.
        db.execSQL("CREATE TABLE IF NOT EXISTS scores (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, lb_id TEXT, "
                + "done INTEGER, score INTEGER, ct INTEGER, sig BLOB, _blob BLOB, fc INTEGER DEFAULT 0, lat REAL, lon REAL, ev TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS achievements (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, ach_id TEXT, "
                + "done INTEGER, ut INTEGER, sig BLOB, fc INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS pcr (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, puid TEXT, "
                + "done INTEGER, score INTEGER, result INTEGER, sig BLOB, _blob BLOB, fc INTEGER DEFAULT 0)");
    }

    /** The database stays open: see the class comment. */
    static void close() {
    }

    /**
     * Every access opens lazily from WiGame.appContext, so WiGame.init must have run first.
     */
    private static SQLiteDatabase db() {
        open(WiGame.appContext);
        return db;
    }

    /** The current player's id: the rows read and written are theirs. */
    private static String uid() {
        // Gives "" when there is no player, so rows saved before a login carry uid "".
        return WiGame.getMyId();
    }

    /** Gives the current player the rows kept before anyone logged in. */
    static synchronized void resetUid() {
        // Rows with a NULL or "" uid go to the current player; with no player, uid() is "" and
        // nothing changes.
        String[] args = { uid() };
        for (String table : new String[] { "scores", "achievements", "pcr" }) {
            db().execSQL("UPDATE " + table + " SET uid=? WHERE uid IS NULL OR uid=''", args);
        }
    }

    static synchronized int getScore(String leaderboardId) {
        Cursor c = db().rawQuery("SELECT score FROM best WHERE uid=? AND lb_id=?", new String[] { uid(), leaderboardId });
        try {
            // 0 when no best score is kept, the same as a kept score of 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    static synchronized void saveScore(String leaderboardId, int score) {
        // Replaces the best score whatever its value, so the caller decides whether the new one is
        // better.
        db().execSQL("INSERT OR REPLACE INTO best (uid, lb_id, score) VALUES (?, ?, ?)", new Object[] { uid(), leaderboardId, score });
    }

    static synchronized void saveScoreRecord(ScoreRecord record) {
        ContentValues cv = new ContentValues();
        record.toContentValues(cv);
        db().insert("scores", null, cv);
    }

    static synchronized void saveAchievement(AchievementRecord record) {
        ContentValues cv = new ContentValues();
        record.toContentValues(cv);
        db().insert("achievements", null, cv);
    }

    /** Keeps a challenge result that could not be sent, signed as CacheCommitter checks it. */
    static synchronized void saveChallenge(ChallengeResult challenge) {
        RequestHelper helper = new RequestHelper();
        // Set before signing, since the check has to produce this same signature again.
        helper.setDeterministic(true);
        // Example: id "42", score 100, result 1 give "42:100:1:". The trailing colon is part of
        // the signed text.
        String text = challenge.getId() + ':' + challenge.getScore() + ':' + challenge.getResult() + ':';
        ContentValues cv = new ContentValues();
        cv.put("uid", uid());
        cv.put("puid", challenge.getId());
        cv.put("done", 0);
        cv.put("score", challenge.getScore());
        cv.put("result", challenge.getResult());
        cv.put("sig", ImageHelper.encryptBytes(helper, ByteCodec.digest(ImageHelper.stringToUtf8Bytes(text)), "wiyun.db"));
        db().insert("pcr", null, cv);
    }

    /**
     * The caller closes the cursor; the database itself stays open.
     */
    static synchronized Cursor queryPendingChallenges() {
        return db().rawQuery("SELECT _id, puid, done, score, result, sig, _blob, fc FROM pcr WHERE done=0 AND uid=?",
                new String[] { uid() });
    }

    static synchronized Cursor queryUndoneScores() {
        return db().rawQuery("SELECT _id, lb_id, done, score, ct, sig, _blob, fc, lat, lon FROM scores WHERE done=0 AND uid=?",
                new String[] { uid() });
    }

    static synchronized Cursor queryUndoneAchievements() {
        return db().rawQuery("SELECT _id, ach_id, done, ut, sig, fc FROM achievements WHERE done=0 AND uid=?",
                new String[] { uid() });
    }

    /** The current player's unlocked achievements. */
    static synchronized Cursor queryAchievements() {
        return db().rawQuery("SELECT _id, ach_id, done, ut, sig, fc FROM achievements WHERE uid=?", new String[] { uid() });
    }

    /** The scores kept for a leaderboard, best first. timeTab "A" is all time, the only one kept. */
    static synchronized Cursor queryScores(String leaderboardId, String timeTab, boolean ascending) {
        // All players on this device and sent rows alike; timeTab is not read.
        return db().rawQuery("SELECT _id, score, ct, uid FROM scores WHERE lb_id=? ORDER BY score "
                + (ascending ? "ASC" : "DESC"), new String[] { leaderboardId });
    }

    static synchronized void markScoreDone(long id) {
        mark("scores", id);
    }

    static synchronized void markAchievementDone(long id) {
        mark("achievements", id);
    }

    static synchronized void markPcrDone(long id) {
        mark("pcr", id);
    }

    /**
     * Not synchronized itself; it is only called from the synchronized methods above.
     */
    private static void mark(String table, long id) {
        // Table names come only from the constants in the callers, never from input.
        db().execSQL("UPDATE " + table + " SET done=1 WHERE _id=?", new Object[] { id });
    }

    static synchronized void incrementScoreFailCount(long id, int current) {
        fail("scores", id, current);
    }

    static synchronized void incrementAchievementFailCount(long id, int current) {
        fail("achievements", id, current);
    }

    static synchronized void incrementPcrFailCount(long id, int current) {
        fail("pcr", id, current);
    }

    private static void fail(String table, long id, int current) {
        // fc becomes the caller's count plus one, e.g. 2 gives 3. It is not incremented in SQL, so
        // passing a stale count overwrites.
        db().execSQL("UPDATE " + table + " SET fc=? WHERE _id=?", new Object[] { current + 1, id });
    }

    static synchronized void deleteDonePcr() {
        // Only challenge rows are purged; done scores and achievements stay, and queryAchievements
        // still lists them.
        db().execSQL("DELETE FROM pcr WHERE done=1");
    }
}
