/*
 * A single background daemon thread takes queued requests one at a time in FIFO order, builds each
 * HTTP request, executes it with one retry on I/O failure and hands the response body to the
 * request. The queue, the current request and its HTTP request are guarded by this instance's
 * monitor. enqueueRequest wakes the waiting thread. The dequeue methods abort the call in flight
 * and clear the current request, so its response is dropped. Errors, including HTTP status 400 and
 * above, are logged and passed to the current request's fireFailed unless it was dequeued.
 */
package com.fenreren.network;

import android.util.Log;

import com.fenreren.utils.NullInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A connection to the ENS Server.
 */
public class ServerConnection {
  /**
   * Created at class load, and its constructor starts the worker, so getInstance always returns a
   * connection whose thread is already running.
   */
  private static ServerConnection gConnection = new ServerConnection();

  /**
   * The queue of requests
   */
  private LinkedList<ENSRequest> fQueue = new LinkedList<ENSRequest>();
  /**
   * The request the worker is running now, or null when idle or after a dequeue; null tells the
   * worker to drop the response.
   */
  private ENSRequest fRequest;
  /**
   * Kept beside fRequest so a dequeue can abort the network call in flight.
   */
  private HttpUriRequest fHttpRequest;
  /**
   * Written and read only by the worker thread, outside the lock.
   */
  private HttpResponse response;
  /**
   * The connection to the server
   */
  private HttpClient fConnection = new DefaultHttpClient();

  private ServerConnection() {
    ServerThread thread = new ServerThread();
    // Daemon, so the endless loop does not keep the process alive.
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * The singleton connection instance.
   */
  public static ServerConnection getInstance() {
    return gConnection;
  }

  /**
   * Adds a request to be performed. This method is thread-safe.
   */
  public synchronized void enqueueRequest(ENSRequest request) {
    if (request != null) {
      fQueue.addLast(request);
      // Wakes the worker blocked in wait at the empty-queue check.
      this.notifyAll();
    }
  }

  /**
   * Removes the request from the queue and aborts it if it is in progress.
   */
  public synchronized void dequeueRequest(ENSRequest request) {
    fQueue.remove(request);
    if (fRequest == request) {
      // abort typically makes the worker's execute throw; with fRequest cleared, that failure is
      // logged but not passed to the delegate.
      fHttpRequest.abort();
      fRequest = null;
    }
  }

  /**
   * Removes all queued requests with the specified delegate and aborts the request in progress if it has that delegate.
   */
  public synchronized void dequeueRequestWithDelegate(ENSRequest.Delegate reqDelegate) {
    Iterator<ENSRequest> iter = fQueue.iterator();
    while (iter.hasNext()) {
      ENSRequest req = iter.next();
      // Delegates are compared by identity, not equals.
      if (req.getDelegate() == reqDelegate) {
        iter.remove();
      }
    }
    if (fRequest != null && fRequest.getDelegate() == reqDelegate) {
      fHttpRequest.abort();
      fRequest = null;
    }
  }

  /**
   * A service thread for running service requests.
   */
  private class ServerThread extends Thread {

    /**
     * Creates a thread that executes in the background.
     */
    ServerThread() {
      super("ServerThread");
    }

    public void run() {
      while (true) {
        try {
          ENSRequest req;
          HttpUriRequest request;
          synchronized (ServerConnection.this) {
            // Looping rather than waiting once copes with interrupts and spurious wakeups.
            while (fQueue.isEmpty()) {
              try {
                ServerConnection.this.wait();
              } catch (InterruptedException ex) {
                // try again
              }
            }
            req = fQueue.removeFirst();
            // Called while holding the lock, so enqueue and dequeue calls wait until it returns.
            request = req.generateRequest();
            if (request == null) {
              req.fireFailed(new Exception("Unable to execute"));
              // The finally below still runs and clears the current request.
              continue;
            }
            fRequest = req;
            fHttpRequest = request;
          }

          InputStream is;
          try {
            // Runs outside the lock so slow network calls do not block enqueue or dequeue.
            response = fConnection.execute(request);
          } catch (IOException ex) {
            // retry once with a freshly generated request
            request = req.generateRequest();
            if (request == null) {
              req.fireFailed(new Exception("Unable to execute"));
              continue;
            }
            // Published so a dequeue can abort the retry; a request dequeued meanwhile is not
            // retried.
            synchronized (ServerConnection.this) {
              if (fRequest != req) {
                throw ex;
              }
              fHttpRequest = request;
            }
            // A second IOException is not caught here and goes to the outer catch.
            response = fConnection.execute(request);
          }
          HttpEntity entity = response.getEntity();
          if (entity != null) {
            is = entity.getContent();
          } else {
            is = new NullInputStream();
          }
          StatusLine result = response.getStatusLine();
          // For example, a 404 reads the whole body as UTF-8 and throws ENSProtocolException with
          // "Status=404" in the message and the body as its content; the outer catch passes it to
          // fireFailed.
          if (result.getStatusCode() >= 400) {
            StringWriter w = new StringWriter();
            InputStreamReader r = new InputStreamReader(is, "UTF-8");
            char buffer[] = new char[256];
            for (int len; (len = r.read(buffer)) > 0;) {
              w.write(buffer, 0, len);
            }
            w.close();
            String err = "Server Error Result: Status=" + result.getStatusCode() + " ('" + result.getReasonPhrase() + "')";
            throw new ENSProtocolException(err, w.toString());
          }
          // A 304 hands the request an empty JSON object in place of the body.
          if (result.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
            is = new ByteArrayInputStream("{}".getBytes("UTF-8"));
          }

          // process the response
          synchronized (ServerConnection.this) {
            // Re-read so a request dequeued during execute is skipped and its stream only closed.
            req = fRequest;
          }
          if (req != null) {
            String time = null;
            Header h = response.getFirstHeader("Last-Modified");
            if (h != null) {
              time = h.getValue();
            }
            try {
              // Runs outside the lock; the shown subclasses call fireComplete from here.
              req.processResponse(is, time);
            } finally {
              is.close();
            }
          } else {
            is.close();
          }

        } catch (Throwable ex) {
          StringWriter writer = new StringWriter();
          PrintWriter pw = new PrintWriter(writer);
          ex.printStackTrace(pw);
          pw.close();
          String message = writer.toString();
          Log.e("SmartSuite", "Error " + message, ex);
          synchronized (ServerConnection.this) {
            // Only a still-current request is told, and fireFailed posts the delegate call to the
            // UI thread.
            if (fRequest != null) {
              fRequest.fireFailed(ex);
            }
          }
        } finally {
          synchronized (ServerConnection.this) {
            // Runs after every pass, including continue and exceptions, so the next request starts
            // with no current request.
            fRequest = null;
            fHttpRequest = null;
          }
        }
      }
    }
  }

}
