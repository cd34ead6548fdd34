/*
 * Retrofit's reply conversion for the API: every reply body is read as a JSON envelope, checked
 * for its error code, and only its data part is parsed into the declared return type.
 */
package xyz.zaldazo.mix.helper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import xyz.zaldazo.mix.data.api.ApiException;

public class GsonHelper {
    /**
     * Unwraps the API's reply envelope {"error": code, "data": ...}: code 0 gives data as the
     * declared type, any other code throws ApiException with data as its message.
     */
    public static class CustomGsonConverterFactory extends Converter.Factory {
        private final Gson gson = new Gson();

        /**
         * Registered with Retrofit so every service reply passes through responseBodyConverter.
         */
        public static CustomGsonConverterFactory create() {
            return new CustomGsonConverterFactory();
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    try {
                        // The whole body is read into a string at once; a body that isn't a JSON
                        // object throws here.
                        JsonObject envelope = JsonParser.parseString(value.string()).getAsJsonObject();
                        // Example: {"error":902,"data":"..."} takes the throw branch with code
                        // 902, while error 0 goes on to parse data.
                        int error = envelope.get("error").getAsInt();
                        JsonElement data = envelope.get("data");
                        if (error != 0) {
                            // A missing or JSON null data gives an empty message rather than null.
                            throw new ApiException(error, data == null || data.isJsonNull() ? "" : data.getAsString());
                        }
                        // type is the declared Observable element type, e.g. List<CateEntity>, so
                        // data is parsed straight into it.
                        return gson.fromJson(data, type);
                    } finally {
                        // Closes the body on success and on every throw, releasing the connection.
                        value.close();
                    }
                }
            };
        }
    }
}
