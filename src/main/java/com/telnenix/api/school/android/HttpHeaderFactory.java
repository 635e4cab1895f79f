/*
 * Builds the signed parameter set sent with each request. It starts from v and, when a token
 * exists, access_token. It then merges in the caller's parameters and any query pairs found in the
 * URL, sorts them into a base string ending in the app secret, and has a subclass hash that into
 * sig. Two public entry points return a UTF-8 form-encoded string, and getAuthHeaderMap returns
 * the ClientParameters themselves. Subclasses supply the hash, the way caller parameters join the
 * output, and generateSignatureList.
 */
package com.telnenix.api.school.android;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * oauth2.0协议中不同版本的授权协议抽象工厂
 * 
 */
public abstract class HttpHeaderFactory {
	public static final String CONST_MD5 = "MD5";
	public static final String CONST_OAUTH_VERSION = "1.0";

	public String getAuthHeader(String method, String url,
			ClientParameters oauthSignatureParams, String consumer,
			String consumerSecret, Token oauthToken) throws ClientException {
		ClientParameters oauthParams = generateAuthParameters(oauthToken);

		ClientParameters oauthSignatureBaseParams = generateSignatureParameters(
				oauthParams, oauthSignatureParams, url);
		String oauthBaseString = generateAuthSignature(method,
				oauthSignatureBaseParams, url, oauthToken);

		String oauthSig;
		oauthSig = generateSignature(oauthBaseString, oauthToken);

		// sig is appended only after hashing, so it never enters its own base string. The caller's
		// parameters then follow it in the encoded output.
		oauthParams.add("sig", oauthSig);
		addAdditionalParams(oauthParams, oauthSignatureParams);

		return encodeParameters(oauthParams);
	}

	public String getAuthHeader(ClientParameters params, Token oauthToken)
			throws ClientException {
		ClientParameters oauthParams = generateAuthParameters(oauthToken);

		ClientParameters oauthSignatureBaseParams = generateSignatureParameters(
				oauthParams, params, "");
		String oauthBaseString = generateAuthSignature("",
				oauthSignatureBaseParams, "", oauthToken);

		String oauthSig;
		oauthSig = generateSignature(oauthBaseString, oauthToken);

		oauthParams.add("sig", oauthSig);
		addAdditionalParams(oauthParams, params);

		return encodeParameters(oauthParams);
	}

	public ClientParameters getAuthHeaderMap(ClientParameters params,
			Token oauthToken) throws ClientException {
		ClientParameters paraMap = null;

		paraMap = generateAuthParameters(oauthToken);

		ClientParameters oauthSignatureBaseParams = generateSignatureParameters(
				paraMap, params, "");

		String oauthBaseString = generateAuthSignature("",
				oauthSignatureBaseParams, "", oauthToken);

		String oauthSig;
		oauthSig = generateSignature(oauthBaseString, oauthToken);
		// Here the caller's parameters are added before sig, so sig comes last in the returned
		// map, unlike in the two string forms.
		addAdditionalParams(paraMap, params);
		paraMap.add("sig", oauthSig);

		return paraMap;
	}

	/**
	 * 生成签名基串
	 * 
	 * @param oauthSignatureBaseParams
	 * @param url
	 * @param oauthToken
	 * @return
	 */
	private String generateAuthSignature(String method,
			ClientParameters oauthSignatureBaseParams, String url,
			Token oauthToken) {
		StringBuffer signatureBaseString = new StringBuffer();
		// 按照ASCII排序，将参数串连生成
		signatureBaseString.append(getSortedString(oauthSignatureBaseParams));
		return signatureBaseString.toString();
	}

	/**
	 * 将ClientParameters转换成字符串，排序后拼接并追加AppSecret
	 * 
	 * @param params
	 * @return
	 */
	private String getSortedString(ClientParameters params) {
		List<String> nameList = new ArrayList<String>();
		for (int index = 0; index < params.size(); index++) {
			nameList.add(params.getKey(index) + "=" + params.getValue(index));
		}
		// Sorting whole key=value strings makes the result independent of insertion order. For
		// example, {v=1.0, access_token=T, uid=5} becomes access_token=Tuid=5v=1.0 followed by the
		// app secret, with no separators and no encoding.
		Collections.sort(nameList);
		StringBuffer sb = new StringBuffer();
		for (String s : nameList) {
			sb.append(s);
		}

		return sb.append(Mobile72Client.getAppSecret()).toString();
	}

	private ClientParameters generateAuthParameters(Token oauthToken) {
		ClientParameters oauthParams = new ClientParameters();
		oauthParams.add("v", CONST_OAUTH_VERSION);

		// A null token leaves only v=1.0 in the auth set, so such requests are still signed.
		if (null != oauthToken) {
			oauthParams.add("access_token", oauthToken.getToken());
		}

		return oauthParams;
	}

	private ClientParameters generateSignatureParameters(
			ClientParameters oauthParams,
			ClientParameters oauthSignatureParams, String url)
			throws ClientException {
		ClientParameters oauthSignatureBaseParams = new ClientParameters();

		oauthSignatureBaseParams.addAll(oauthParams);
		oauthSignatureBaseParams.addAll(oauthSignatureParams);
		// URL query pairs land only in this fresh signing set, never in oauthParams, so they are
		// signed but not repeated in the outgoing parameters.
		parseUrlParameters(url, oauthSignatureBaseParams);

		return oauthSignatureBaseParams;
	}

	/**
	 * 使clientparameters参数串转成URLEncode方式
	 * 
	 * @param parameters
	 * @return
	 */
	private String encodeParameters(ClientParameters parameters) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(
				parameters.size());
		for (int loc = 0; loc < parameters.size(); loc++) {
			params.add(new BasicNameValuePair(parameters.getKey(loc),
					parameters.getValue(loc)));
		}

		// Each key and value is percent-encoded as UTF-8, and the pairs are joined with & in list
		// order.
		return URLEncodedUtils.format(params, "UTF-8");
	}

	public void parseUrlParameters(String url,
			ClientParameters oauthSignatureBaseParams) throws ClientException {
		// Only text after the first ? is read. A url without one, such as the one the two shorter
		// entry points pass, adds nothing.
		int fileNameIdx = url.indexOf("?");
		if (-1 != fileNameIdx) {
			String paramStr = url.substring(fileNameIdx + 1);
			String[] tmp = paramStr.split("&");
			try {
				for (String kv : tmp) {
					String tmpkv[] = kv.split("=");
					// A segment with no = or with more than one, such as k=a=b, keeps only its
					// decoded key with an empty value. An empty segment between && adds an empty
					// key.
					if (tmpkv.length == 2) {
						oauthSignatureBaseParams.add(
								URLDecoder.decode(tmpkv[0], "UTF-8"),
								URLDecoder.decode(tmpkv[1], "UTF-8"));
					} else {
						oauthSignatureBaseParams.add(
								URLDecoder.decode(tmpkv[0], "UTF-8"), "");
					}

				}
			} catch (UnsupportedEncodingException e) {
				throw new ClientException(e);
			}
		}
	}

	/**
	 * Decides, after signing, whether and how the caller's parameters join the outgoing set.
	 */
	public abstract void addAdditionalParams(ClientParameters oauthParams,
			ClientParameters oauthSignatureParams);

	public abstract String generateSignature(String signatureBaseString,
			Token oauthToken) throws ClientException;

	public abstract ClientParameters generateSignatureList(
			ClientParameters bundle);
}
