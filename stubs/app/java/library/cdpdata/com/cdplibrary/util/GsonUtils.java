// Stand-in for the face-liveness SDK: parses {"code","msg","data"} with data as the given class.
package library.cdpdata.com.cdplibrary.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import library.cdpdata.com.cdplibrary.bean.BaseModel;

public class GsonUtils {
    private static final GsonUtils instance = new GsonUtils();
    private final Gson gson = new Gson();

    public static GsonUtils getInstance() {
        return instance;
    }

    public BaseModel fromJson(String json, Class<?> dataClass) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        BaseModel model = new BaseModel();
        model.code = object.has("code") ? object.get("code").getAsInt() : 0;
        model.msg = object.has("msg") ? object.get("msg").getAsString() : null;
        model.data = object.has("data") ? gson.fromJson(object.get("data"), dataClass) : null;
        return model;
    }
}
