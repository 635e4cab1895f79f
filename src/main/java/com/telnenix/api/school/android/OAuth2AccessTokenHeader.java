/*
 * Supplies MD5 signing for HttpHeaderFactory. The base string is hashed and emitted as 32
 * uppercase hex characters, the caller's parameters are copied into the output unchanged, and the
 * signature list keeps only access_token and v.
 */
package com.telnenix.api.school.android;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * oauth2.0中"Access Token"授权步骤中的oauth参数获取
 * 
 */
public class OAuth2AccessTokenHeader extends HttpHeaderFactory {

    @Override
    public void addAdditionalParams(ClientParameters oauthParams,
                                    ClientParameters oauthSignatureParams) {
        oauthParams.addAll(oauthSignatureParams);
    }

    @Override
    public String generateSignature(String signatureBaseString, Token oauthToken)
            throws ClientException {

        String ret = "";
        // getBytes() without a charset uses the platform default, so non-ASCII values are hashed
        // in that encoding.
        try {
			/* Get a MD5 instance */
            MessageDigest messageDigest = MessageDigest
                    .getInstance(HttpHeaderFactory.CONST_MD5);

			/* Calculate the digest and return the value */
            byte[] StrByte = messageDigest.digest(signatureBaseString.getBytes());
            // Each of the 16 digest bytes becomes two hex digits. For example, 0x0A gives a, which
            // is padded to 0a, so the result is always 32 characters long.
            for (int i = 0; i < StrByte.length; i++) {
                String tempStr = Integer.toHexString(0xFF & StrByte[i]);
                if (tempStr.length() == 1) {
                    ret += "0" + tempStr;
                } else {
                    ret += tempStr;
                }
            }

            ret = ret.toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            throw new ClientException(e);
        }
        if (ret != null) {
            // The sig that is sent is uppercase hex; for example, 0a ends up as 0A.
            ret = ret.toUpperCase();
        }
        return ret;
    }

    @Override
    public ClientParameters generateSignatureList(ClientParameters oauthParams) {
        // Null or empty input returns null rather than an empty set.
        if ((null == oauthParams) || (0 == oauthParams.size())) { return null; }

        ClientParameters ret = new ClientParameters();
        String key = "access_token";
        ret.add(key, oauthParams.getValue(key));

        key = "v";
        ret.add(key, oauthParams.getValue(key));

        return ret;
    }

}
