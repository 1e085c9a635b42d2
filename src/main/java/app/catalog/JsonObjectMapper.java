/*
 * Maps a key of a JSONObject to a value built from the nested object under that key. Each kind
 * returns null when the nested object is absent, so callers can drop that key.
 */
package app.catalog;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Result;
import kotlin.jvm.functions.Function1;

public final class JsonObjectMapper implements Function1 {
    public final int kind;
    public final JSONObject object;

    public JsonObjectMapper(final JSONObject object, final int kind) {
        this.kind = kind;
        this.object = object;
    }

    @Override
    public final Object invoke(final Object key) {
        switch (this.kind) {
            // Kind 1 yields a (key, nested object) Pair.
            case 1: {
                final String comicId;
                final JSONObject entry = this.object.optJSONObject(comicId = (String)key);
                Pair pair;
                if (entry != null) {
                    pair = new Pair(comicId, entry);
                }
                else {
                    pair = null;
                }
                return pair;
            }
            // The default kind parses a FavoriteUpdate. Any failure becomes null instead of an
            // exception: a missing object, fields that getInt or getLong cannot read, or the range
            // check below.
            default: {
                final String id = (String)key;
                final JSONObject inner = this.object.optJSONObject(id);
                Object result;
                try {
                    if (inner == null) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    final int total = inner.getInt("total");
                    final int seen = inner.getInt("seen");
                    final long checkedAt = inner.getLong("checkedAt");
                    // total and seen must both be positive and checkedAt non-negative; for example
                    // total 3 with seen 0 is rejected, and the key is skipped.
                    if (total <= 0 || seen <= 0 || checkedAt < 0L) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    result = new FavoriteUpdate(total, seen, checkedAt);
                }
                catch (Throwable e) {
                    result = new Result.Failure(e);
                }
                final FavoriteUpdate update = (FavoriteUpdate)((result instanceof Result.Failure) ? null : result);
                if (update != null) {
                    return new Pair(id, update);
                }
                return null;
            }
            // Kind 0 returns the nested object itself, or null.
            case 0: {
                return this.object.optJSONObject((String)key);
            }
        }
    }
}
