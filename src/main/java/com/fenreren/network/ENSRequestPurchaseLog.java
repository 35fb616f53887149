package com.fenreren.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Request for purchase_log
 */
public class ENSRequestPurchaseLog extends ENSRequest {
  private String result;
  /** udid */
  private String udid;
  /** mdn */
  private String mdn;
  /** appId */
  private int appId;
  /** version */
  private String version;
  /** purchase code */
  private String pcode;

  /**
   * Construct a purchase_log request
   * @param udid udid
   * @param mdn mdn
   * @param appId appId
   * @param version version
   * @param pcode pcode
   * @param delegate Parent
   */
  public ENSRequestPurchaseLog(String udid, String mdn, int appId, String version, String pcode, Delegate delegate) {
    super(delegate);
    this.udid = udid;
    this.mdn = mdn;
    this.appId = appId;
    this.version = version;
    this.pcode = pcode;
  }

  /*
   * (non-Javadoc)
   * @see com.fenreren.network.ENSRequest#generateRequest()
   */
  @Override
  protected HttpUriRequest generateRequest() {
    // Any value here, and udid, mdn and pcode, must be non-null, or URLEncoder.encode throws
    // NullPointerException on the server thread.
    StringBuffer sbuf = generateBaseURL("purchase_log.asp");
    try {
      sbuf.append("?udid=" + URLEncoder.encode(udid, ENSEncoding));
      sbuf.append("&mdn=" + URLEncoder.encode(mdn, ENSEncoding));
      // appId and version go in unencoded; version must already be URL-safe.
      sbuf.append("&appId=" + appId);
      sbuf.append("&version=" + version);
      sbuf.append("&code=" + URLEncoder.encode(pcode, ENSEncoding));
      // The status value is fixed at 0 for every request of this kind.
      sbuf.append("&status=0");
    } catch (UnsupportedEncodingException uee) {
    }
    HttpGet get = new HttpGet(sbuf.toString());
    addRequiredHeaders(get);
    return get;
  }

  /*
   * (non-Javadoc)
   * @see com.fenreren.network.ENSRequest#processResponse(java .io.InputStream, java.lang.String)
   */
  @Override
  public void processResponse(InputStream is, String lastModified) throws IOException {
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
    // result is set before completion is fired, so the delegate can read getResult in
    // requestCompleted.
    fireComplete();
  }

  public String getResult() {
    return result;
  }

}
