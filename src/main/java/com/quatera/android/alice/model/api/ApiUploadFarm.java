/*
 * Uploads farm save data as a multipart/form-data POST and reports the outcome through the
 * abstract onSuccess and onFailure, which a subclass supplies. The JSON text is UTF-8 encoded,
 * zlib-deflated and passed through SaveDataManager.encode. The result is sent as a file part,
 * followed by the code, type and tstamp form fields and a closing delimiter. The request carries
 * an X-CSUM hash of the URL. Failure codes are -9999 when offline, -1 on transport failure, -2 on
 * cancel, 0 on a checksum mismatch or exception, and otherwise the HTTP status.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Net;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.model.SaveDataManager;
import com.quatera.android.alice.utils.HashUtil;
import com.quatera.android.alice.utils.ZlibUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public abstract class ApiUploadFarm {
	/**
	 * The same string goes into the Content-Type header and into every part delimiter (prefixed
	 * with "--"), so it must never appear inside the encoded payload.
	 */
	public static final String BOUNDARY = "_____________________________________________________________________________________BOUNDARY";
	public static final String FARMDATA_PLIST = "farmdata.plist";
	private final Net net;

	public ApiUploadFarm(Net net) {
		this.net = net;
	}

	public void connect(String url, String jsonData, String code) throws Exception {
		if (!Platform.isConnected()) {
			Platform.log("network offline");
			// When offline, onFailure runs synchronously inside connect and no request is built.
			onFailure(-9999, "");
		} else {
			byte[] imbin = ZlibUtil.deflate(jsonData.getBytes("UTF-8"));
			final byte[] sendBin = SaveDataManager.encode(imbin);
			Platform.log("upload file size=" + sendBin.length);

			Net.HttpRequest req = new Net.HttpRequest("POST");
			req.setUrl(url);

			String hash = HashUtil.makeHash(url);
			req.setHeader("X-CSUM", hash);
			// The boundary parameter must match the delimiters written by makePart and
			// makeEndPart, or the server cannot split the parts.
			req.setHeader("Content-Type", "multipart/form-data;  boundary=" + BOUNDARY);

			ByteArrayOutputStream bodyBuffer = new ByteArrayOutputStream(128 * 1024);
			// The file part's header lines are joined with CRLF; makePart adds the blank line that
			// separates headers from data.
			String header = "Content-Type: applicatio" + "n/octet-stream" +
					String.format("\r\nContent-Disposition: form-data; name=\"%s\"; filename=\"%s\"", "plist", FARMDATA_PLIST)
					+ "\r\nContent-Transfer-Encoding: binary";
			// The parts are written in order and makeEndPart must come last, because its trailing
			// "--" marks the end of the body.
			makePart(bodyBuffer, header, sendBin);
			makeFormPart(bodyBuffer, "code", code);
			makeFormPart(bodyBuffer, "type", "farmdata");
			// Seconds since the epoch, not milliseconds.
			makeFormPart(bodyBuffer, "tstamp", Long.toString(System.currentTimeMillis() / 1000L));
			makeEndPart(bodyBuffer);

			final byte[] bodybytes = bodyBuffer.toByteArray();
			Platform.log("bodysize=" + bodybytes.length);
			ByteArrayInputStream ins = new ByteArrayInputStream(bodybytes);
			req.setContent(ins, bodybytes.length);

			Net.HttpResponseListener res = new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					try {
						int status = httpResponse.getStatus().getStatusCode();
						// Integer division keeps only the status class: 204 gives 2 and passes,
						// while 404 gives 4 and fails.
						if (status / 100 != 2) {
							onFailure(status, "");
						} else {
							String responseText = new String(httpResponse.getResult(), "UTF-8");
							String xcsum = httpResponse.getHeader("X-CSUM");
							// The checksum is optional: without the header the body is accepted
							// unchecked; with it, the body's hash must match ignoring case.
							if (xcsum != null) {
								String hash = HashUtil.makeHash(responseText);
								if (!xcsum.equalsIgnoreCase(hash)) {
									Platform.log("api:UploadFarmData / error hash");
									onFailure(0, "");
									return;
								}
							}

							onSuccess(responseText);
						}
					} catch (Exception ex) {
						Platform.logE("api:UploadFarmData / error", ex);
						onFailure(0, "");
					}
				}

				@Override
				public void failed(Throwable t) {
					Platform.log("api:UploadFarmData / response failed/" + t.getMessage());
					onFailure(-1, "");
				}

				@Override
				public void cancelled() {
					Platform.log("api:UploadFarmData / response cancel");
					onFailure(-2, "");
				}
			};

			Platform.log("api:UploadFarmData / url= " + req.getUrl());
			net.sendHttpRequest(req, res);
		}
	}

	public abstract void onSuccess(String responseText);

	public abstract void onFailure(int statusCode, String errorMessage);

	/**
	 * Writes "--BOUNDARY", CRLF, the headers, CRLF CRLF, the raw data, then CRLF.
	 */
	private void makePart(ByteArrayOutputStream out, String header, byte[] data) throws Exception {
		byte[] headerbuf = header.getBytes("UTF-8");
		byte[] boundary = ("--" + BOUNDARY).getBytes("UTF-8");

		out.write(boundary, 0, boundary.length);
		out.write(0x0d);
		out.write(0x0a);
		out.write(headerbuf, 0, headerbuf.length);
		out.write(0x0d);
		out.write(0x0a);
		out.write(0x0d);
		out.write(0x0a);

		out.write(data, 0, data.length);
		out.write(0x0d);
		out.write(0x0a);
	}

	/**
	 * 0x2d is '-', so this writes the closing "--BOUNDARY--" followed by CRLF.
	 */
	private void makeEndPart(ByteArrayOutputStream out) throws UnsupportedEncodingException {
		byte[] boundary = ("--" + BOUNDARY).getBytes("UTF-8");
		out.write(boundary, 0, boundary.length);
		out.write(0x2d);
		out.write(0x2d);
		out.write(0x0d);
		out.write(0x0a);
	}

	private void makeFormPart(ByteArrayOutputStream out, String name, String value) throws Exception {
		String header = String.format("Content-Disposition: form-data; name=\"%s\"", name);
		makePart(out, header, value.getBytes("UTF-8"));
	}
}
