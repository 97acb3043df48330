/*
 * Static helpers that encode a bitmap as PNG bytes, download a URL's body as bytes, and render a
 * string's SHA-1 digest as lowercase hex. downloadBytes gets a new Apache HttpClient from
 * createHttpClient on every call and shuts it down itself. ParamSigner uses sha1Hex to sign query
 * strings.
 */
package com.jb.http;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class NetUtils {
	/**
	 * @description 将位图转化为Png格式并返回其字节形式		
	 * 
	 * @param bitmap 位图
	 * @param recycle 是否立刻回收
	 * 
	 * @return 以png形式返回的字节流
	 */
	public static byte[] bitmapToPngBytes(Bitmap bitmap,boolean recycle){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality argument of 100. The whole encoded image
		// is in bos before any recycling happens.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		// Recycling comes after compress because encoding still needs the pixels. Once the bitmap
		// is recycled, the caller must not use it again.
		if(recycle){
			bitmap.recycle();
		}
		byte bytes[] = bos.toByteArray();
		try {
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	/**
	 * @description 下载指定地址的二进制
	 * 
	 * @param url
	 * @return
	 */
	public static byte[] downloadBytes(String url){
		byte[] ret = null;
		// A null or empty url returns null without a request. Null also comes back for any status
		// other than 200, or for any exception while executing the request or reading the body.
		if (url != null && url.length() != 0) {
			HttpClient httpClient = createHttpClient();
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					ret = EntityUtils.toByteArray(httpResponse.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each call builds its own client, so its connection manager is shut down here
				// whether the request succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return ret;
	}

	/**
	 * @description 创建HttpClient
	 * 
	 * @return HttpClient
	 */
	private static HttpClient createHttpClient() {
		// The client speaks HTTP/1.1 with UTF-8. Its thread-safe connection manager serves http on
		// port 80 and https on port 443 with the default SSL socket factory. If any step throws, a
		// stock DefaultHttpClient is returned instead.
		HttpClient client;
		try {
			SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();

			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);

			client = new DefaultHttpClient(cm, params);
		} catch (Exception localException) {
			client = new DefaultHttpClient();
		}
		return client;
	}

	public static String sha1Hex(String str) {

		String result = null;

		// Null or empty input returns null. So does a failure to obtain the digest, because the
		// catch leaves result null.
		if (str == null || str.length() == 0)
			return null;

		final char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };

		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");

			md.update(str.getBytes());

			// SHA-1 yields 20 bytes, so the hex string is 40 characters long. The input bytes come
			// from the platform's default charset.
			byte digest[] = md.digest();

			char[] digestHex = new char[digest.length * 2];// 每个字节对应2个16进制字符

			int k = 0;

			for (int i = 0; i < digest.length; i++) {

				// The byte is sign-extended, so the high nibble is masked after the unsigned
				// shift. For example, byte 0xA3 becomes int -93 (0xFFFFFFA3); >>>4 & 0xf gives 0xA
				// and & 0xf gives 0x3, which writes "a3".
				int digit = digest[i];
				digestHex[k++] = digits[digit >>> 4 & 0xf];
				digestHex[k++] = digits[digit & 0xf];
			}

			result = new String(digestHex);

		} catch (Exception e) {
		}

		return result;
	}

}
