/*
 * Reports a finished chapter ad unlock to the server and returns a typed outcome.
 * syncUnlockToServer checks its inputs, posts one JSON request and maps the HTTP status, response
 * code or exception to a SyncFailure. syncUnlockWithRetry repeats that call and stops early on
 * failures that a retry cannot change. messageResFor picks the string resource to show for a
 * failure.
 */
package com.minolia.mqd.ui.detail;

import android.text.TextUtils;

import com.minolia.mqd.R;
import com.minolia.mqd.data.prefs.AppPreferences;

import org.json.JSONObject;

/** Synchronizes a chapter ad unlock to the server, with retry. */
public final class ChapterAdUnlockSync {

    private static final String TAG = "ChapterAdUnlockSync";
    /**
     * This is the total number of attempts, not extra retries: at most three calls, with at most
     * two pauses of SYNC_RETRY_GAP_MS between them.
     */
    private static final int SYNC_RETRY_TIMES = 3;
    private static final long SYNC_RETRY_GAP_MS = 400L;

    public enum SyncFailure {
        NOT_LOGGED_IN, INVALID_PARAMS, HTTP_NOT_FOUND, UNAUTHORIZED, API_ERROR, NETWORK
    }

    public static final class SyncOutcome {
        public final boolean ok;
        public final SyncFailure failure;

        private SyncOutcome(boolean ok, SyncFailure failure) {
            this.ok = ok;
            this.failure = failure;
        }

        static SyncOutcome success() {
            return new SyncOutcome(true, null);
        }

        static SyncOutcome fail(SyncFailure failure) {
            return new SyncOutcome(false, failure);
        }
    }

    private ChapterAdUnlockSync() {
    }

    /**
     * A null failure falls back to the generic message. NOT_LOGGED_IN and UNAUTHORIZED share the
     * login message, HTTP_NOT_FOUND has its own resource, and every other value uses the generic
     * one.
     */
    public static int messageResFor(SyncFailure failure) {
        if (failure == null) {
            return R.string.chapter_reward_sync_failed;
        }
        switch (failure) {
            case NOT_LOGGED_IN:
            case UNAUTHORIZED:
                return R.string.chapter_reward_sync_not_login;
            case HTTP_NOT_FOUND:
                return R.string.chapter_reward_sync_server_old;
            default:
                return R.string.chapter_reward_sync_failed;
        }
    }

    /**
     * Blocks the calling thread, because it waits for each request and sleeps between attempts.
     * UNAUTHORIZED, API_ERROR and NETWORK are retried. The first attempt always overwrites the
     * initial NETWORK value of last.
     */
    public static SyncOutcome syncUnlockWithRetry(
            AppPreferences prefs,
            String workType,
            long workId,
            int chapterNo,
            String comicId) {
        SyncOutcome last = SyncOutcome.fail(SyncFailure.NETWORK);
        for (int i = 0; i < SYNC_RETRY_TIMES; i++) {
            SyncOutcome r = syncUnlockToServer(prefs, workType, workId, chapterNo, comicId);
            last = r;
            if (r.ok) {
                return r;
            }
            // These failures come from a missing login, bad arguments or a missing endpoint, so
            // sending the same request again would give the same answer.
            if (r.failure == SyncFailure.HTTP_NOT_FOUND
                    || r.failure == SyncFailure.NOT_LOGGED_IN
                    || r.failure == SyncFailure.INVALID_PARAMS) {
                return r;
            }
            if (i < SYNC_RETRY_TIMES - 1) {
                try {
                    Thread.sleep(SYNC_RETRY_GAP_MS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller and gives up at once, reporting
                    // NETWORK instead of the last failure.
                    Thread.currentThread().interrupt();
                    return SyncOutcome.fail(SyncFailure.NETWORK);
                }
            }
        }
        // After the last attempt the result is the failure of that attempt, such as NETWORK,
        // API_ERROR or UNAUTHORIZED.
        return last;
    }

    public static SyncOutcome syncUnlockToServer(
            AppPreferences prefs,
            String workType,
            long workId,
            int chapterNo,
            String comicId) {
        // The checks run in the order chapter, target, login, so an invalid chapter number is
        // reported as INVALID_PARAMS even when the user is also logged out.
        if (chapterNo <= 0) {
            android.util.Log.w(TAG, "sync skip invalid chapterNo");
            return SyncOutcome.fail(SyncFailure.INVALID_PARAMS);
        }
        // A request needs at least one identifier: workId 0 with comicId "c1" passes, but workId 0
        // with a null or empty comicId does not.
        if (workId <= 0 && (comicId == null || comicId.isEmpty())) {
            android.util.Log.w(TAG, "sync skip invalid workId/comicId");
            return SyncOutcome.fail(SyncFailure.INVALID_PARAMS);
        }
        if (TextUtils.isEmpty(prefs.getToken())) {
            android.util.Log.w(TAG, "sync skip not logged in");
            return SyncOutcome.fail(SyncFailure.NOT_LOGGED_IN);
        }
        try {
            JSONObject body = new JSONObject();
            body.put("work_type", workType);
            if (workId > 0) {
                body.put("work_id", workId);
            }
            // comic_id is sent only for manga; a novel request carries just work_id, and only when
            // it is positive.
            if ("manga".equals(workType) && !TextUtils.isEmpty(comicId)) {
                body.put("comic_id", comicId);
            }
            body.put("chapter_no", chapterNo);
            com.minolia.mqd.net.ApiClient.PostResult result =
                    com.minolia.mqd.net.ApiClient.postJsonWithHttp("user/chapter_ad_unlock", body);
            // The 404 check runs before the body check, so a missing endpoint is reported as
            // HTTP_NOT_FOUND even when the response has no JSON.
            if (result.httpStatus == 404) {
                android.util.Log.w(TAG, "sync 404 path missing on server");
                return SyncOutcome.fail(SyncFailure.HTTP_NOT_FOUND);
            }
            if (result.json == null) {
                android.util.Log.w(TAG, "sync bad response http=" + result.httpStatus);
                return SyncOutcome.fail(SyncFailure.API_ERROR);
            }
            // A missing code reads as -1 and ends in API_ERROR. Only 0 counts as success, and only
            // 401 maps to UNAUTHORIZED.
            int code = result.json.optInt("code", -1);
            if (code == 0) {
                return SyncOutcome.success();
            }
            if (code == 401) {
                return SyncOutcome.fail(SyncFailure.UNAUTHORIZED);
            }
            android.util.Log.w(TAG, "sync fail code=" + code + " msg=" + result.json.optString("msg", ""));
            return SyncOutcome.fail(SyncFailure.API_ERROR);
        } catch (Exception e) {
            android.util.Log.w(TAG, "sync exception: " + e.getMessage());
            return SyncOutcome.fail(SyncFailure.NETWORK);
        }
    }

}
