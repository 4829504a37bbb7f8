// Working replacement for the okhttputils library (com.zhy.http.okhttp): POST as a form, or as
// multipart when files are added.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

	private List<FileInput> files = new ArrayList<FileInput>();

	public PostFormBuilder addFile(String name, String filename, File file) {
		files.add(new FileInput(name, filename, file));
		return this;
	}

	@Override
	public RequestCall build() {
		RequestBody body;
		if (files.isEmpty()) {
			FormBody.Builder formBuilder = new FormBody.Builder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				formBuilder.add(entry.getKey(), entry.getValue());
			}
			body = formBuilder.build();
		} else {
			MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> entry : params.entrySet()) {
				multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
			}
			for (FileInput input : files) {
				String contentType = URLConnection.getFileNameMap().getContentTypeFor(input.filename);
				if (contentType == null) {
					contentType = "application/octet-stream";
				}
				multipartBuilder.addFormDataPart(input.name, input.filename,
						RequestBody.create(MediaType.parse(contentType), input.file));
			}
			body = multipartBuilder.build();
		}
		// Only url, tag and body go into the request; okhttputils also applies headers added to
		// the builder.
		Request request = new Request.Builder().url(url).tag(tag).post(body).build();
		return new RequestCall(request);
	}

	private static class FileInput {
		String name;
		String filename;
		File file;

		FileInput(String name, String filename, File file) {
			this.name = name;
			this.filename = filename;
			this.file = file;
		}
	}
}
