package app.catalog;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;
import json.Codec;
import kotlin.jvm.internal.Intrinsics;

/**
 * Maps an array index to a string: kind 0 takes the element as a string, other kinds prefer an
 * object's "name".
 */
public final class JsonArrayMapper implements Function1 {
    public final int kind;
    public final JSONArray array;

    public JsonArrayMapper(final JSONArray array, final int kind) {
        this.kind = kind;
        this.array = array;
    }

    @Override
    public final java.lang.Object invoke(final java.lang.Object p0) {
        switch (this.kind) {
            default: {
                final int index = (int)p0;
                final JSONObject optJSONObject;
                // Elements that are not objects fall back to optString, so plain string entries
                // still map.
                if ((optJSONObject = this.array.optJSONObject(index)) == null) {
                    String e = this.array.optString(index);
                    Intrinsics.checkNotNullExpressionValue(e, "optString(...)");
                    return e;
                }
                final String name = Codec.readString(optJSONObject, "name");
                // This branch runs only if Codec.readString can return null; otherwise an object
                // without a name yields whatever readString gives for a missing key.
                if (name == null) {
                    final String e = this.array.optString(index);
                    Intrinsics.checkNotNullExpressionValue(e, "optString(...)");
                    return e;
                }
                return name;
            }
            case 0: {
                final int index2 = (int)p0;
                final String string = this.array.optString(index2);
                Intrinsics.checkNotNullExpressionValue(string, "optString(...)");
                return string;
            }
        }
    }
}
