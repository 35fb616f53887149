/*
 * Checked I/O failure for a server reply, keeping the response body as text beside the error
 * message.
 */
package com.fenreren.network;

import java.io.IOException;

public class ENSProtocolException extends IOException {
  private static final long serialVersionUID = -8336471282063454272L;
  private String fContent;

  public ENSProtocolException(String detailMessage, String content) {
    super(detailMessage);
    fContent = content;
  }

  public String getContent() {
    return fContent;
  }
}
