package com.fenreren.network;

import android.os.Build;

import com.fenreren.utils.UIThread;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.AbstractHttpMessage;

/** Base class for requests to be made to the server.
 * 
 */
public abstract class ENSRequest {
  /**
   * Used for URL-encoding query values and decoding response bodies; the error reader decodes
   * UTF-8 on its own.
   */
  static final Charset ENSCharset = Charset.forName("UTF-8");
  static final String ENSEncoding = ENSCharset.name();

  protected Delegate fDelegate;
  public ENSRequest(Delegate delegate) {
    this.fDelegate = delegate;
  }

  /** The base server URL
   * 
   * @return the base URL
   */
  protected String getBaseURL() {
    // Every service URL is built from this, so overriding it redirects all requests of a subclass.
    // The system property ens.baseurl points the requests at another server, such as a local one.
    return System.getProperty("ens.baseurl", "https://g1.appserver.example/web/smart_app");
  }

  /** Generates an instance of HttpUriRequest prepared with a request to the server.
   * <p>This method is called by the internal server thread.</p>
   * @return the request instance or <code>null</code> if it can't be formed
   */
  protected abstract HttpUriRequest generateRequest();

  /** Processes the response from the server.
   * <p>This method is called by the internal server thread.</p>
   * @param is the input stream containing the server response.
   * @param lastModified the last-modified header for the response (or null if not set)
   * @throws IOException if an error occurs
   */
  public abstract void processResponse(InputStream is, String lastModified) throws IOException;

  /** Fires request failed to delegate.
   * This method is invoked on the UI thread automatically
   */
  protected void fireFailed(Throwable thrown) {
    // With no delegate nothing is posted, so a failure is silently dropped.
    if (fDelegate != null) {
      UIThread.executeInUIThread(new UIRunnable(thrown));
    }
  }
  /**
   * The data variant reaches the delegate's three-argument requestFailed; passing null data falls
   * back to the two-argument one.
   */
  protected void fireFailed(Exception thrown, byte[] data) {
    if (fDelegate != null) {
      UIThread.executeInUIThread(new UIRunnable(thrown, data));
    }
  }

  /** Fires request completed to delegate
   * This method is invoked on the UI thread automatically
   */
  protected void fireComplete() {
    if (fDelegate != null) {
      UIThread.executeInUIThread(new UIRunnable());
    }
  }

  /** Generates base url details (base url and service) **/
  protected StringBuffer generateBaseURL(String service) {
    // The result is "<base>/api/<service>" with no query; subclasses append "?name=value" pairs to
    // the returned buffer.
    StringBuffer url = new StringBuffer(getBaseURL());
    url.append("/api/").append(service);
    return url;
  }  
  
  /* Generates the basic request getting the base url and the service stamped on it */
  protected HttpGet generateBaseRequest(String service) {
    HttpGet get = new HttpGet(generateBaseURL(service).toString());
    addRequiredHeaders(get);
    return get;
  }

  /* Adds the required headers for the client */
  protected void addRequiredHeaders(AbstractHttpMessage get) {
    // Every request built here carries these device headers; subclasses that build their own
    // HttpGet must call this to match.
    get.addHeader("ENS_version", "1.0.0");
    get.addHeader("ENS_brand", Build.BRAND );
    get.addHeader("ENS_product", Build.PRODUCT );
    get.addHeader("ENS_device", Build.DEVICE );
    get.addHeader("ENS_manufacturer", Build.MANUFACTURER );
    get.addHeader("ENS_model", Build.MODEL );
  }
  
  /** The delegate responding to a request having a status update.
   */
  public interface Delegate {
    /**
     * Both failure callbacks and the completion callback run on the UI thread, never the server
     * thread.
     */
    void requestFailed(ENSRequest request, Throwable thrown);
    void requestFailed(ENSRequest request, Throwable thrown, byte[] data);
    void requestCompleted(ENSRequest request);
  }
  /** The request delegate **/
  public Delegate getDelegate(){ return fDelegate; };

  /** A runnable to dispatch request messages on the UI thread.
   */
  private class UIRunnable implements Runnable {
    /**
     * A null error means completion, so a failure must always supply a non-null Throwable or it is
     * reported as completed.
     */
    private Throwable fError;
    private byte[] fData;
    UIRunnable() {
    }
    UIRunnable(Throwable thrown) {
      fError = thrown;
    }
    UIRunnable(Throwable thrown, byte[] data) {
      fError = thrown;
      fData = data;
    }
    public void run() {
      if (fError == null) {
        fDelegate.requestCompleted(ENSRequest.this);
      }
      else if ( fData == null )
      {
        fDelegate.requestFailed(ENSRequest.this, fError);
      }
      else
      {
        fDelegate.requestFailed(ENSRequest.this, fError, fData);
      }
    }
  }
}
