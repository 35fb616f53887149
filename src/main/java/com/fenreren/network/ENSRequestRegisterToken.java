package com.fenreren.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Request for register_token
 */
public class ENSRequestRegisterToken extends ENSRequest {
  private String result ;
  /** udid */
  private String udid;
  /** mdn */
  private String mdn;
  /** appId */
  private int appId;
  /** version */
  private String version;
  /** token */
  private String token;
  
  /**
   * Construct a register_token request 
   * @param udid udid
   * @param mdn mdn
   * @param appId appId
   * @param version version
   * @param token token
   * @param delegate Parent
   */
  public ENSRequestRegisterToken(String udid, String mdn, int appId, String version, String token, Delegate delegate) {
    super(delegate);
    this.udid = udid;
    this.mdn = mdn;
    this.appId = appId;
    this.version = version;
    this.token = token;
  }

  /* (non-Javadoc)
   * @see com.fenreren.network.ENSRequest#generateRequest()
   */
  @Override
  protected HttpUriRequest generateRequest() {
    // udid, mdn and token must be non-null, or URLEncoder.encode throws NullPointerException on
    // the server thread.
    StringBuffer sbuf = generateBaseURL("register_token.asp");
    try {
      sbuf.append("?udid=" + URLEncoder.encode(udid, ENSEncoding));
      sbuf.append("&mdn=" + URLEncoder.encode(mdn, ENSEncoding));
      sbuf.append("&appId=" + appId);
      // version is appended unencoded and must already be URL-safe.
      sbuf.append("&version=" + version);
      sbuf.append("&token=" + URLEncoder.encode(token, ENSEncoding));
    } catch (UnsupportedEncodingException uee) {
    }
    HttpGet get = new HttpGet(sbuf.toString());
    addRequiredHeaders(get);
    return get;
  }
  /* (non-Javadoc)
   * @see com.fenreren.network.ENSRequest#processResponse(java.io.InputStream, java.lang.String)
   */
  @Override
  public void processResponse(InputStream is, String lastModified)
      throws IOException {
    processResponse(is);
  }
  private void processResponse(InputStream is) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    // The whole body is decoded once as UTF-8, so a multi-byte character split across a
    // 4096-byte boundary stays whole.
    for (int n; (n = is.read(b)) != -1;) {
      out.write(b, 0, n);
    }
    result = out.toString(ENSEncoding);
    // result is assigned before completion fires, so getResult is valid inside requestCompleted.
    fireComplete();
  }
  public String getResult(){
    return result;
    }

}
