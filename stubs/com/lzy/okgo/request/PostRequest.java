// Stand-in for OkGo's PostRequest: a string (e.g. JSON), form or multipart body.
package com.lzy.okgo.request;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {

    private final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();
    private final LinkedHashMap<String, File> files = new LinkedHashMap<>();
    private String content;
    private MediaType contentType;

    public PostRequest(String url) {
        super(url);
    }

    /** Form fields, replacing fields of the same name. */
    public PostRequest params(LinkedHashMap<String, String> params) {
        return params(params, true);
    }

    /** Form fields; replace (default true) false adds a second value to a field of the same name. */
    public PostRequest params(Map<String, String> params, boolean... replace) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (replace.length == 0 || replace[0]) this.params.remove(param.getKey());
            this.params.computeIfAbsent(param.getKey(), k -> new ArrayList<>()).add(param.getValue());
        }
        return this;
    }

    /** Files by field name; with any, the body is multipart. */
    public PostRequest fileParams(Map files) {
        this.files.putAll(files);
        return this;
    }

    /** Media type of the string body; null keeps it. */
    public PostRequest mediaType(String mediaType) {
        if (mediaType != null) contentType = MediaType.parse(mediaType);
        return this;
    }

    /** The body as this string (null sends an empty one) of this type, instead of form fields. */
    public PostRequest upString(String content, MediaType mediaType) {
        this.content = content == null ? "" : content;
        this.contentType = mediaType;
        return this;
    }

    @Override
    RequestBody body() {
        if (content != null) {
            return RequestBody.create(contentType, content);
        }
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> param : params.entrySet()) {
                for (String value : param.getValue()) form.add(param.getKey(), value);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> param : params.entrySet()) {
            for (String value : param.getValue()) multipart.addFormDataPart(param.getKey(), value);
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            multipart.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
        }
        return multipart.build();
    }
}
