/*
 * Static helpers that read and write text files and convert between JSON and Java objects through
 * one shared Gson instance. Each method catches its own parse or I/O errors, logs them under a
 * fixed tag, and returns a fallback instead of throwing. The fallback is an empty string, an empty
 * list, null, or the File object. The shared Gson is built by createGson.
 */
package com.galdarex.fishes.LiliIlll;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonFileUtils {
    private static final String logTag = "IL\u4e28L";
    /**
     * Not final; every converter checks it for null and returns its fallback when it is null.
     */
    private static Gson gson = createGson();
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * The private constructor prevents instances, so the class is used only through its static
     * methods.
     */
    private JsonFileUtils() {
    }
    /*
     *@描述:读取文件内容为字符串（不保留换行）
     *@参数:文件路径
     *@返回:文件内容字符串
     * */

    public static String readFileToString(String path) {
        // Lines are joined with no separator, so a file holding "a" and "b" on two lines reads
        // back as "ab".
        StringBuffer sb = new StringBuffer();
        if(TextUtils.isEmpty(path)){
            return sb.toString();
        }

        // Decodes as UTF-8 regardless of the platform default charset, and try-with-resources
        // closes the reader.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (FileNotFoundException e) {
            // A missing file fails before any read, so the result is an empty string.
            android.util.Log.e(logTag, "readStrFromFile FileNotFoundException");
        } catch (IOException e) {
            // A read error part-way through returns the lines read so far.
            android.util.Log.e(logTag, "readStrFromFile IOException");

        }

        return sb.toString();
    }

    /**
     * 描述:JSON数据解析成List,Map<String,T>>类型
     * 参数:JSON字符串
     * 返回:List数组
     */
    public static <T> List<Map<String, T>> parseListOfMaps(String json) {
        // Null is returned on malformed JSON, and also for null or empty input, for which Gson
        // yields null.
        List<Map<String, T>> result = null;
        try {
            if (gson != null) {
                result = gson.fromJson(json, new TypeToken<List<Map<String, T>>>() {
                }.getType());

            }
        } catch (JsonParseException e) {
            android.util.Log.e(logTag, "Json cast List Json format exception:" + e);
        }

        return result;
    }


    /*
     *@描述:String保存到文件
     *@参数:JSON字符串
     *@返回:File
     * */
    public static File saveStringToFile(String jsonStr, String fileName) {
        // The File is built first so every exit path returns it, failures included; callers check
        // exists() to learn whether the write happened.
        File lyricFile = new File(fileName);
        if (TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(fileName)) {
            android.util.Log.e(logTag, "saveStrToFile param invalid");
            return lyricFile;
        }

        // An existing file is replaced; if its delete fails, the old content is left and nothing
        // is written.
        if (lyricFile.exists()) {
            if (!lyricFile.delete()) {
                android.util.Log.e(logTag, "file exist but delete fail");
                return lyricFile;
            }
        }

        // 以流的形式保存至本地
        try {
            FileChannel fileChannel = new FileOutputStream(fileName).getChannel();
            // The whole string is encoded as UTF-8 and written in a single channel write.
            fileChannel.write(ByteBuffer.wrap(jsonStr.getBytes(StandardCharsets.UTF_8)));
            fileChannel.close();
        } catch (FileNotFoundException e) {
            android.util.Log.e(logTag, "saveStrToFile FileNotFoundException");
        } catch (IOException e) {
            android.util.Log.e(logTag, "saveStrToFile IOException");
        }

        return lyricFile;
    }


    /**
     * 描述:javabean转换成json数据
     * 参数:Bean
     * 返回:json字符串
     */
    public static String toJson(Object bean) {
        // Returns null when gson is null or serialization throws.
        String result = null;
        try {
            if (gson != null) {
                result = gson.toJson(bean);
            }
        } catch (JsonParseException e) {
            android.util.Log.e(logTag, "Bean cast Json format exception:" + e);
        }
        return result;
    }

    /**
     * 描述:JSON数据解析成List<T>类型
     * 参数:JSON字符串
     * 返回:List<T> 加载成功
     * 空列表  出错或其它
     */
    public static <T> List<T> parseList(String json, Class<T> cls) {
        // Starts empty, so malformed or non-array input yields an empty list rather than null.
        List<T> list = new ArrayList<>();
        try {
            if (gson != null) {
                JsonElement jsonElement = JsonParser.parseString(json);

                // getAsJsonArray throws IllegalStateException for a non-array root, which the
                // catch below handles.
                for (JsonElement jsonElement2 : jsonElement.getAsJsonArray()) {
                    // Each element is converted separately with the concrete class, so the list
                    // holds real cls instances and not Gson's generic maps.
                    list.add(gson.fromJson(jsonElement2, cls));
                }

            }
        } catch (JsonParseException | IllegalStateException e) {
            android.util.Log.e(logTag, "Json cast List Json format exception:" + e);
        }

        return list;
    }


    /**
     * 描述:Json数据解析成Map<String,T>类型
     * 参数:JSON字符串
     * 返回:Map<String, T>
     */
    public static <T> Map<String, T> parseMap(String json) {
        Map<String, T> result = null;
        try {
            if (gson != null) {
                // As with parseListOfMaps, this returns null on malformed input.
                result = gson.fromJson(json, new TypeToken<Map<String, T>>() {
                }.getType());

            }
        } catch (JsonParseException e) {
            android.util.Log.e(logTag, "Json cast Map Json format exception:" + e);
        }

        return result;
    }


    /**
     * 描述:JSON数据解析成javabean类型
     * 参数:JSON字符串
     * 返回:Bean类实例加载成功
     * null 出错或其它
     */
    public static <T> T fromJson(String result, Class<T> classOfT) {
        T t = null;
        try {
            if (gson != null) {
                // The result is null for malformed JSON, a null gson, or input that Gson maps to
                // null.
                t = gson.fromJson(result, classOfT);
            }
        } catch (JsonParseException e) {
            android.util.Log.e(logTag, "Json cast Bean Json format exception:" + e);
        }

        return t;
    }

    // 日期格式化
    public static Gson createGson() {
        // Date fields use DATE_PATTERN when both writing and reading, and map keys that are
        // objects serialize as key/value arrays instead of their toString text.
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .setDateFormat(DATE_PATTERN)
                .create();
        return gson;
    }
}
