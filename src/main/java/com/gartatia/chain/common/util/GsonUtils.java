/*
 * Builds a Gson whose String fields read JSON null as an empty string while other types keep
 * Gson's default handling. getGson builds a new instance on each call.
 */
package com.gartatia.chain.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class GsonUtils {

    public static Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson;
    }


    /**
     * String 类型数据在解析时如果值为null，则自动转化为空字符，以避免需要在调用时都判空
     */
    public static class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            // Returning null tells Gson this factory does not handle the type, so it falls back to
            // its other adapters; only values whose raw type is exactly String get
            // NullStringAdapter.
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new NullStringAdapter();
        }
    }

    public static class NullStringAdapter extends TypeAdapter<String> {
        public String read(JsonReader reader) throws IOException {
            return readString(reader);
        }

        public void write(JsonWriter writer, String value) throws IOException {
            writeString(writer, value);
        }

        public String readString(JsonReader reader) throws IOException {
            // For example {"name":null} reads as name "", while {"name":"a"} reads as "a".
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }

        public void writeString(JsonWriter writer, String value) throws IOException {
            // Writing is not mirrored: a null String is still written as JSON null, not "".
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }
}
