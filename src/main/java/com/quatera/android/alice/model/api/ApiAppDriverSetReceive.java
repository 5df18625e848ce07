/*
 * Posts a list of reward rows back to the server as JSON, with the URL hash in the X-CSUM header.
 * A 200 reply is handed to onSuccess as raw bytes with no content check; other statuses, transport
 * failure (-1), cancellation (-2) and errors while decoding the body (-3) go to onFailure.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter.OutputType;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.model.api.ApiAppDriverGetReward.GetRewardResponse;
import com.quatera.android.alice.utils.HashUtil;

import java.io.StringWriter;
import java.util.List;

@Deprecated
public abstract class ApiAppDriverSetReceive {
	private final Net net;

	public ApiAppDriverSetReceive(Net net) {
		this.net = net;
	}

	public void connect(String url, String code, List<GetRewardResponse> rewardList) {
		HttpRequest req = new HttpRequest("POST");
		HttpResponseListener listener = new HttpResponseListener() {
			@Override
			public void handleHttpResponse(HttpResponse res) {
				int status = res.getStatus().getStatusCode();
				byte[] body = res.getResult();
				if (status != 200) {
					onFailure(status, body);
					return;
				}
				try {
					String jsonText = new String(body, "UTF-8");
					Platform.log(jsonText);
					onSuccess(body);
				} catch (Exception ex) {
					Platform.logE("api appdriver getreward error", ex);
					onFailure(-3, body);
				}
			}

			@Override
			public void failed(Throwable t) {
				onFailure(-1, null);
			}

			@Override
			public void cancelled() {
				onFailure(-2, null);
			}
		};

		try{
			req.setUrl(url);
			String hash = HashUtil.makeHash(url);
			req.getHeaders().put("X-CSUM", hash);
			// A failure while building or sending is both logged and reported as onFailure(-1,
			// null); a null rewardList ends here the same way.
			String jsonText = createData(code, rewardList);
			req.setContent(jsonText);
			net.sendHttpRequest(req, listener);
		} catch(Exception ex) {
			Platform.logE("", ex);
			onFailure(-1, null);
		}
	}

	/**
	 * Writes an object with code, a fixed salt value and a reward array holding only achieve_id
	 * and vc per row, so each row's hash is not sent back. For code c and one row a1 with vc 50
	 * the array reads [{"achieve_id":"a1","vc":50}]; an empty list gives an empty array.
	 */
	private String createData(String code, List<GetRewardResponse> rewardList) {
		StringWriter sw = new StringWriter(1024);
		Json json = new Json(OutputType.json);
		json.setWriter(sw);
		json.writeObjectStart();
		json.writeValue("code", code);
		json.writeValue("salt", "XYZ123");
		json.writeArrayStart("reward");
		for(GetRewardResponse row : rewardList) {
			json.writeObjectStart();
			json.writeValue("achieve_id", row.achieve_id);
			json.writeValue("vc", row.vc);
			json.writeObjectEnd();
		}
		json.writeArrayEnd();
		json.writeObjectEnd();
		return sw.toString();
	}

	public abstract void onSuccess(byte[] body);
	public abstract void onFailure(int httpStatus, byte[] body);

}
