/*
 * Maps an index of a JSONArray to a string. Kind 0 returns the element's optString text; any other
 * kind prefers the "name" field when the element is a JSON object.
 */
package app.catalog;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;
import json.Codec;
import kotlin.jvm.internal.Intrinsics;

public final class JsonArrayMapper implements Function1 {
    public final int kind;
    public final JSONArray array;

    public JsonArrayMapper(final JSONArray array, final int kind) {
        this.kind = kind;
        this.array = array;
    }

    @Override
    public final Object invoke(final Object boxedIndex) {
        switch (this.kind) {
            default: {
                // The boxed argument must be an Integer, or the cast fails.
                final int index = (int)boxedIndex;
                final JSONObject element;
                // Elements that are not objects, such as plain strings, fall straight back to
                // optString.
                if ((element = this.array.optJSONObject(index)) == null) {
                    String text = this.array.optString(index);
                    Intrinsics.checkNotNullExpressionValue(text, "optString(...)");
                    return text;
                }
                final String name = Codec.readString(element, "name");
                // An object without a readable "name" also falls back to optString for the same
                // index.
                if (name == null) {
                    final String text = this.array.optString(index);
                    Intrinsics.checkNotNullExpressionValue(text, "optString(...)");
                    return text;
                }
                return name;
            }
            case 0: {
                final int index = (int)boxedIndex;
                final String text = this.array.optString(index);
                Intrinsics.checkNotNullExpressionValue(text, "optString(...)");
                return text;
            }
        }
    }
}
