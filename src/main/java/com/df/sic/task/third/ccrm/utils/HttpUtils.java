/*
 * Sends HTTP GET and POST requests and hands back the response body as a string, using Apache
 * HttpClient 4 for GET, form and JSON posts, Commons HttpClient 3 for parameter posts, and
 * HttpURLConnection for raw string posts. The object-based overloads read an object's non-null
 * declared fields by reflection into a name-to-string map, then pass it to the map-based
 * overloads. Every method builds its own client or connection per call, so only the logger is
 * shared. Errors are logged and swallowed, and callers see an empty string, null or the literal
 * failure text, depending on the method.
 */
package com.df.sic.task.third.ccrm.utils;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cn.hutool.core.io.IoUtil;

/**
 * http请求工具
 */
public class HttpUtils {
	private static final Logger log = LoggerFactory.getLogger(HttpUtils.class);

	/**
	 * Reads only the fields declared on the object's own class, not inherited ones, and includes
	 * static fields; for example, fields name="a", age=3 and note=null become {name=a, age=3}. A
	 * null object throws NullPointerException at getClass, outside any catch.
	 */
	public static String doGet(String url, Object object) {
		log.info("fasget请求^url:{},object:{}", url, object);
		HashMap<String, String> params = new HashMap<String, String>();
		Field[] fileds = object.getClass().getDeclaredFields();
		for (Field filed : fileds) {
			// Lets private fields be read; if reading still fails, the field is logged and skipped
			// rather than aborting the request.
			filed.setAccessible(true);
			Object o = null;
			try {
				log.info("get请求获取字段值^fieldName:{}", filed.getName());
				o = filed.get(object);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				log.error("get请求获取属性字段错误,发送http请求失败^errorMsg:{}", e.getMessage());
			}
			if (o != null) {
				log.info("get请求设置参数^key:{},value:{}", filed.getName(), o.toString());
				params.put(filed.getName(), o.toString());
			}
		}
		log.info("get请求参数^params:{}", params);
		// The HashMap gives no fixed order, so the query parameters may come out in any order.
		return doGet(url, params);
	}

	/**
	 * Each map entry is added to the URL as an encoded query parameter, and a null map sends the
	 * URL unchanged; the body is decoded as UTF-8 only when the status is 200.
	 */
	public static String doGet(String url, Map<String, String> param) {
		log.info("发送get请求^url:{}, object:{}", url, param);
		// 创建Httpclient对象
		CloseableHttpClient httpclient = HttpClients.createDefault();

		// Any non-200 status or exception leaves this empty string, so those cases look the same
		// to the caller as an empty body.
		String resultString = "";
		CloseableHttpResponse response = null;
		try {
			// 创建uri
			URIBuilder builder = new URIBuilder(url);
			if (param != null) {
				for (String key : param.keySet()) {
					builder.addParameter(key, param.get(key));
				}
			}
			URI uri = builder.build();

			// 创建http GET请求
			HttpGet httpGet = new HttpGet(uri);

			// 执行请求
			response = httpclient.execute(httpGet);
			// 判断返回状态是否为200
			if (response.getStatusLine().getStatusCode() == 200) {
				log.info("get请求成功!^response:{}", response);
				resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
				log.info("get请求成功!^resultString:{}", resultString);
			}
		} catch (Exception e) {
			log.error("get请求失败^errorMsg:{}", e.getMessage());
			e.printStackTrace();
		} finally {
			// The response is closed before the client; close failures are only printed.
			try {
				if (response != null) {
					response.close();
				}
				httpclient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resultString;
	}

	/**
	 * Uses the same field-to-map conversion as the GET variant, without per-field logging.
	 */
	public static String doPost(String url, Object object, String charsetName) {
		HashMap<String, String> params = new HashMap<String, String>();
		Field[] fileds = object.getClass().getDeclaredFields();
		for (Field filed : fileds) {
			filed.setAccessible(true);
			Object o = null;
			try {
				o = filed.get(object);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				log.error("获取属性字段错误,发送http请求失败^errorMsg:{}", e.getMessage());
			}
			if (o != null) {
				params.put(filed.getName(), o.toString());
			}
		}
		// params is typed HashMap, so this binds to the more specific HashMap overload below, not
		// back to this method or to doPostForm.
		return doPost(url, params, charsetName);
	}

	/**
	 * Sends the map as an url-encoded form in charsetName, with the same charset named in the
	 * Content-Type header, and returns the body whatever the status code. A null map throws before
	 * any request is made.
	 */
	public static String doPostForm(String url, Map<String, String> map, String charsetName) {
		log.info("发送post请求^url:{}, params:{}, charsetName:{}", url, map, charsetName);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Set<Entry<String, String>> entrySet = map.entrySet();
		for (Entry<String, String> entry : entrySet) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("Content-Type",
				"application/x-www-form-urlencoded" + ";charset=" + charsetName);
		CloseableHttpResponse response = null;
		CloseableHttpClient httpClient = HttpClientBuilder.create().build();
		try {
			// An unknown charset name makes the entity constructor throw an IOException subclass,
			// which leaves response null.
			httppost.setEntity(new UrlEncodedFormEntity(params, charsetName));
			response = httpClient.execute(httppost);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If building the entity or executing the request failed, the finally block below is never
		// reached, so the client has to be closed here.
		if (response == null) {
			IoUtil.close(httpClient);
			return null;
		}
		HttpEntity httpEntity = response.getEntity();
		String result = null;
		try {
			result = EntityUtils.toString(httpEntity, charsetName);
			log.info("请求成功!result:{}", result);
		} catch (Exception e) {
			log.error("请求失败^errorMsg:{}", e.getMessage());
			e.printStackTrace();
		} finally {
			IoUtil.close(response);
			IoUtil.close(httpClient);
		}

		return result;
	}

	/**
	 * The true argument asks the connection manager to close the connection after each use. The
	 * body is returned whatever the status, null comes back on any exception, and with a null
	 * charset the body is decoded in the platform default charset.
	 */
	public static String doPost(String url, HashMap<String, String> params, String charsetName) {
		log.info("发送post请求^url:{}, params:{}, charsetName:{}", url, params, charsetName);
		String info = null;
		PostMethod post = null;
		try {
			HttpClient httpclient = new HttpClient(new SimpleHttpConnectionManager(true));
			post = new PostMethod(url);
			// charsetName不为空必须设置
			if (charsetName != null) {
				post.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, charsetName);
			}
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				post.addParameter(key, params.get(key));
			}
			// 执行请求
			httpclient.executeMethod(post);
			// 获取响应字符串
			if (charsetName != null) {
				info = new String(post.getResponseBody(), charsetName);
			} else {
				info = new String(post.getResponseBody());
			}
			log.info("请求成功^response:{}", info);
		} catch (Exception e) {
			log.error("请求失败^errorMsg:{}", e.getMessage());
			e.printStackTrace();
		} finally {
			if (post != null) {
				// Runs even after a failure, so the method's connection is always released.
				post.releaseConnection();
			}
		}
		return info;
	}

	/**
	 * params must already be an url-encoded body; it is written as given.
	 */
	public static String doPostString(String url, String params, String charsetName) {
		log.info("发送post请求^url:{}, params:{}, charsetName:{}", url, params, charsetName);
		String info = null;
		try {
			URL urlNet = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) urlNet.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", String.valueOf(params.length()));
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(params.getBytes());
			outputStream.flush();
			outputStream.close();
			connection.getResponseCode();
			// For error statuses HttpURLConnection throws here, so the catch below returns null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			StringBuilder response = new StringBuilder();
			// Lines are joined without separators, so a body "a\nb" comes back as "ab".
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			reader.close();
			info = response.toString();
			log.info("发送短信返回消息^info:{}", info);
		} catch (Exception e) {
			log.error("请求失败^errorMsg:{}", e.getMessage());
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Posts json as a UTF-8 body: a 200 status returns the body, any other status returns the
	 * fixed failure text, and an exception returns null.
	 */
	public static String doPost(String url, String json) {
		log.info("发送post请求^url:{}, json:{}", url, json);
		String info = null;
		CloseableHttpClient httpclient = null;
		CloseableHttpResponse response = null;
		try {
			httpclient = HttpClients.createDefault();
			HttpPost post = new HttpPost(url);
			post.addHeader("Content-type", "application/json;charset=UTF-8");
			post.setEntity(new StringEntity(json, Charset.forName("UTF-8")));
			response = httpclient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) {
				log.info("url:{}, successful!", url);
				HttpEntity httpEntity = response.getEntity();
				info = EntityUtils.toString(httpEntity, "UTF-8");
				EntityUtils.consume(httpEntity);
				log.info("请求成功^response:{}", info);
			} else {
				log.error("请求url:{}, 请求失败^statusCode:{}", url, statusCode);
				// The finally block still runs on this early return, so the response and client
				// are closed.
				return "请求失败";
			}
		} catch (Exception e) {
			log.error("请求失败^errorMsg:{}", e.getMessage());
			e.printStackTrace();
		} finally {
			IoUtil.close(response);
			IoUtil.close(httpclient);
		}
		return info;
	}

	/**
	 * 获取https的httpClient
	 *
	 * @return
	 */
	private static CloseableHttpClient getSSLHttpClint() {
		// Builds a client on the default SSL socket factory; on failure it returns null, which the
		// caller's execute then turns into a caught exception and a null result.
		CloseableHttpClient httpclient = null;
		try {
			SSLConnectionSocketFactory scsf = SSLConnectionSocketFactory.getSocketFactory();
			httpclient = HttpClients.custom().setSSLSocketFactory(scsf).build();
		} catch (Exception e) {
			log.error("获取ssl失败");
		}
		return httpclient;
	}

	/**
	 * post发送数据获取返回值
	 * 
	 * 
	 * @param url
	 * @param json
	 * @param header
	 * @param isSSL是否https
	 * @return
	 */
	public static String doPost(String url, String json, Map<String, String> header, boolean isSSL) {
		// Like the two-argument JSON post, but isSSL picks the client and each header entry is
		// added after the default Content-type. addHeader appends rather than replaces, so a
		// caller's Content-type becomes a second header. A null header map fails inside the try
		// and yields null.
		log.info("发送post请求^url:{}, header:{}, json:{}", url, header, json);
		String info = null;
		CloseableHttpClient httpclient = null;
		CloseableHttpResponse response = null;
		try {
			if (isSSL) {
				httpclient = HttpUtils.getSSLHttpClint();
			} else {
				httpclient = HttpClients.createDefault();
			}
			HttpPost post = new HttpPost(url);
			post.addHeader("Content-type", "application/json;charset=UTF-8");
			for (Map.Entry<String, String> entry : header.entrySet()) {
				post.addHeader(entry.getKey(), entry.getValue());
			}
			post.setEntity(new StringEntity(json, Charset.forName("UTF-8")));
			response = httpclient.execute(post);
			log.info("url:{},response:{}", url, JSON.toJSONString(response));
			int statusCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) {
				log.info("url:{}, successful!", url);
				HttpEntity httpEntity = response.getEntity();
				info = EntityUtils.toString(httpEntity, "UTF-8");
				EntityUtils.consume(httpEntity);
				log.info("请求成功^response:{}", info);
			} else {
				log.error("请求url:{}, 请求失败^statusCode:{}", url, statusCode);
				return "请求失败";
			}
		} catch (Exception e) {
			log.error("请求失败^errorMsg:{}", e.getMessage());
			e.printStackTrace();
		} finally {
			IoUtil.close(response);
			IoUtil.close(httpclient);
		}
		return info;
	}


	/**
	 * @param url
	 * @param json
	 * @param header
	 * @return
	 */
	public static String doPost(String url, String json, Map<String, String> header) {
		// Always uses the plain default client.
		return doPost(url, json, header, false);
	}

	/**
	 * 将字节数组按照16进制打印出来
	 * 
	 * @param buff_out
	 * @return
	 */
	public static String getByteString(byte[] buff_out) {
		// Capacity is three characters per byte for the two hex digits and the space; the labels
		// are also upper-cased at the end, so {0x0A, 0xFF} gives "LENGTH[2];CONTENT[0A FF ]".
		StringBuffer strBuf = new StringBuffer(buff_out.length * 3);
		strBuf.append("Length[");
		strBuf.append(buff_out.length);
		strBuf.append("];");
		strBuf.append("Content[");
		for (int i = 0; i < buff_out.length; i++) {
			int l = buff_out[i] & 0x0F;
			// Masking before the shift keeps sign extension out: for the byte 0xFF, (0xFF & 0xF0)
			// >> 4 is 15, so h stays within 0 to 15.
			int h = (buff_out[i] & 0xF0) >> 4;
			char ll = (char) (l > 0x09 ? 'a' + l - 0x0A : '0' + l);
			char hh = (char) (h > 0x09 ? 'a' + h - 0x0A : '0' + h);
			strBuf.append(hh);
			strBuf.append(ll);
			strBuf.append(" ");
		}
		strBuf.append("]");
		return strBuf.toString().toUpperCase();
	}

}
