package app.core.api;

import android.net.Uri;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.core.data.forum.Forum;

/**
 * XML-RPC client of one forum. The signed-in user is the server's session cookie, which this
 * client keeps for as long as it lives.
 */
public class ForumApi {

	/** What a call answered: data on success, else the server's message when it gave one. */
	public static class Result<T> {
		public boolean success;
		public String message;
		public T data;
	}

	public static class ActionResult {
		public boolean success;
		public String message;
	}

	private final XmlRpcClient client = new XmlRpcClient();

	public ForumApi(String url) {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		try {
			config.setServerURL(new URL(url));
		} catch (MalformedURLException ex) {
			throw new IllegalArgumentException("Bad forum URL: " + url, ex);
		}
		client.setConfig(config);
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	public Object call(String method, Object... params) throws XmlRpcException {
		return client.execute(method, params);
	}

	/** A refusal is a struct whose result is false. */
	public static boolean isRefusal(Object response) {
		return response instanceof Map && Boolean.FALSE.equals(((Map<?, ?>) response).get("result"));
	}

	/** The text of a base64 (byte[]) or plain value. */
	public static String text(Object value) {
		if (value instanceof byte[])
			return new String((byte[]) value, StandardCharsets.UTF_8);
		return value == null ? null : value.toString();
	}

	public static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	public static ActionResult actionResult(Object response) {
		ActionResult result = new ActionResult();
		result.success = !isRefusal(response);
		if (response instanceof Map)
			result.message = text(((Map<?, ?>) response).get("result_text"));
		return result;
	}

	/** The topic's web address on the forum's site. */
	public static String getTopicUrl(Forum forum, String topicId, String title, String forumId, boolean announcement) {
		Uri.Builder builder = Uri.parse(forum.url).buildUpon().appendPath(announcement ? "announcement" : "topic")
				.appendPath(topicId);
		if (title != null)
			builder.appendQueryParameter("title", title);
		return builder.appendQueryParameter("f", forumId).build().toString();
	}
}
