/*
 * Runs one HTTP GET or POST on its own background thread and reports the outcome to an
 * OnHttpTransListener. A caller stores the target through startDownload or startUpload, which then
 * start the thread. run builds a client and a request, executes it, and follows redirects by
 * rebuilding the request. It then streams the body in chunks of bufferSize bytes to the listener.
 * cancel only sets a volatile flag that run checks between steps, and run's finally block frees
 * resources and then calls one of onCancel, onComplete or onError.
 */
package com.iflytek.autoupdate.net.http;

import android.content.Context;
import android.os.PowerManager;
import android.os.Process;

import com.iflytek.autoupdate.util.LogUtil;
import com.iflytek.autoupdate.util.PermissionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Internal class which executes one http transaction request.
 */
final class HttpTransferThread extends Thread {
	// request types
	private final static int REQUEST_TYPE_GET = 1;
	private final static int REQUEST_TYPE_POST_BY_BYTES = 2;

	/**
	 * Receives the header callback, each data chunk and the final outcome callback.
	 */
	private OnHttpTransListener listener;
	private Context context;
	private HttpClient httpClient;
	/**
	 * Rebuilt by createRequest for each redirect, and aborted before each retry or exit that
	 * leaves a response unfinished.
	 */
	private HttpRequestBase request;

	// POST/ GET type
	private int requestType;

	// identifying info for this request
	private long rangeOffset;
	/**
	 * Overwritten with the resolved address when a redirect is followed, so onHeaderReceived gets
	 * the final URL rather than the first one.
	 */
	private String url;
	/**
	 * Size of the single receive buffer allocated in run; each read passes at most this many bytes
	 * to onDataReceived.
	 */
	private int bufferSize;
	private byte[] postBody;
	private File uploadFile;

	// internal retry handling state
	private int maxRetries = 0;
	/**
	 * retryCount counts failed attempts for waitForRetry, and redirectCount counts followed
	 * redirects, capped at 20 in run; startDownload and startUpload reset both.
	 */
	private int retryCount;
	private int redirectCount;
	private int retryDelayMs = 1000;

	// set when this request is canceled
	private volatile boolean canceled;

	// specified when we need the http entity tag to continue.
	private String etag;

	/**
	 * proxyHost and credentials are applied by createHttpClient only when they are non-null.
	 */
	private HttpHost proxyHost;
	private Credentials credentials;

	/**
	 * Creates the transfer thread; the listener must not be null.
	 */
	public HttpTransferThread(Context context,OnHttpTransListener listener)
	{
		this.context = context;
		this.listener = listener;
		// run calls the listener unconditionally in its finally block, so a null listener is
		// refused up front.
		if(null == this.listener)
			throw new NullPointerException("the OnHttpTransListener object can not be null");
		
	}
	
	/**
	 * 获取 Mime类型
	 * 
	 * @param mimetype
	 */
	private String getMimeType( String mimetype )
	{
		try
		{
			// Locale.ENGLISH keeps the lowercasing independent of the device locale; for example "
			// Text/HTML; charset=UTF-8" becomes "text/html" once the parameters after the
			// semicolon are dropped.
			mimetype = mimetype.trim().toLowerCase( Locale.ENGLISH );
			final int semicolonIndex = mimetype.indexOf( ';' );
			if( semicolonIndex != -1 )
			{
				mimetype = mimetype.substring( 0, semicolonIndex );
			}
			
			return mimetype;
		}
		catch( NullPointerException npe )
		{
			// A null header value makes trim throw, so null input yields null instead of an
			// exception.
			return null;
		}
	}

	/**
	 * 线程未运行时启动线程
	 */
	private void ensureStarted() {
		// Thread.start may not be called on a thread that is already running, so the start is
		// skipped while it is alive.
		if (!isAlive())
			start();
	}

	/**
	 * 创建http客户端
	 */
	private int createHttpClient()
	{
		final HttpParams httpParams = new BasicHttpParams();

		// disable stale connection checking
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		// set timeout time
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		// Both connect and read wait up to 20000 ms, so a blocked execute or read can delay the
		// effect of cancel by that long.
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		//set socket buffer size
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		// Automatic redirects are off so that run handles 301/302/303/307 itself, counts them and
		// rebuilds the request.
		HttpClientParams.setRedirecting( httpParams, false );

		
		HttpProtocolParams.setUserAgent(httpParams, "Android/SpeechService");

		// register schemes 
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain sockets serve http on port 80, and the default SSL socket factory serves https on
		// 443.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// The connection manager is shut down in run's finally block, which also releases pooled
		// connections.
		final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);

		final DefaultHttpClient defaultHttpClient = new DefaultHttpClient(
				manager, httpParams);
 
 
		if( null != proxyHost )
			defaultHttpClient.getParams().setParameter( ConnRoutePNames.DEFAULT_PROXY, proxyHost );
		
		if( null != credentials )
			defaultHttpClient.getCredentialsProvider().setCredentials( AuthScope.ANY, credentials );
			
		this.httpClient = defaultHttpClient;
		
		return 0;
		
		
	}

	/**
	 * Create http request object with url by requestType
	 */
	private int createRequest()
	{
		if(  requestType == HttpTransferThread.REQUEST_TYPE_GET )
		{
			// A positive rangeOffset resumes a download; offset 4096 sends "Range: bytes=4096-".
			// If-Match makes the server answer 412 when the entity changed, which run reports as
			// 21412.
			final HttpGet httpGet = new HttpGet( url );

			// 断点续传
			if( 0 < rangeOffset )
			{
				// set if-match flag where etag exists
				if( null != etag )
					httpGet.addHeader( "If-Match", etag );

				// request the remaining part only
				httpGet.addHeader( "Range", "bytes=" + rangeOffset + "-" );
			}
			this.request = httpGet;

			return 0;
		}
		else
		{
			final HttpPost httpPost = new HttpPost( url );
			
			try
			{
				HttpEntity httpEntity = null;
				//upload by bytes
				if( requestType == HttpTransferThread.REQUEST_TYPE_POST_BY_BYTES )
				{
					 httpEntity = new ByteArrayEntity( postBody );
				}
				//upload by uploadFile
				else
				{
					InputStream fileInput = new FileInputStream( uploadFile );
					InputStreamEntity streamEntity = new InputStreamEntity( fileInput, uploadFile.length());

					streamEntity.setContentType("application/x-gzip");
					streamEntity.setChunked( false );
					httpEntity = streamEntity;
				}

				httpPost.setEntity( httpEntity );
			}
			catch( final FileNotFoundException fileNotFoundException )
			{
				return 20212;
			}

			this.request = httpPost;
		}
		
		return 0;
	}

	/**
	 * Returns true if the caller should retry the http request.
	 */
	private boolean waitForRetry() {
		// The count is incremented before the comparison; with maxRetries 3, the first and second
		// failures retry and the third gives up, so there are three attempts in all.
		retryCount++;
		if (retryCount < this.maxRetries) {
			try {
				// An interrupt during the delay is only printed, and the retry still goes ahead.
				sleep(retryDelayMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * transact canceling
	 */
	public void cancel() {
		// Only sets the flag; run notices it before and after execute, after the header callback
		// and after each read.
		canceled = true;
	}

	public void startDownload(String url, long rangeOffset,
			String etag,int buffSize) {
		
		// These fields are read by run on the new thread, so they are all set before ensureStarted
		// is called.
		requestType = REQUEST_TYPE_GET;
		this.url = url;
		bufferSize = buffSize;
		this.rangeOffset = rangeOffset;
		retryCount = 0;
		redirectCount = 0;
		this.etag = etag;

		ensureStarted();
	}

	public void startUpload(String url,byte[] bytes , int buffSize) {
	    
		// Any type other than REQUEST_TYPE_GET makes createRequest build a POST.
		requestType = REQUEST_TYPE_POST_BY_BYTES;
		this.url = url;
		bufferSize = buffSize;
		postBody = bytes;
		retryCount = 0;
		redirectCount = 0;

		ensureStarted();
	}

	@Override
	public void run() {
		// errorCode stays 0 only after the whole body has been read and its length checked. Every
		// failure path sets its own code before returning into the finally block.
		int errorCode = -1;
		// error code of the last retried attempt, reported when canceled or on unexpected failure
		int lastErrorCode = -1;
		String errMsg = null;
		PowerManager.WakeLock wakeLock = null;
		Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );
		HttpResponse response = null;

		try
		{
			// 接收缓冲区
			byte data[] = new byte[ bufferSize ];
		
			
			// 已接收的数据长度（包含断点续传的偏移）
			long receivedLength = rangeOffset;
			// A partial wake lock keeps the CPU running for the transfer, but only when a context
			// exists and the permission is granted; finally releases it.
			if ( this.context != null && PermissionUtil.hasPermission(  this.context, PermissionUtil.WAKE_LOCK ))
			{
				PowerManager powerManager = ( PowerManager ) this.context.getSystemService( Context.POWER_SERVICE );
				wakeLock = powerManager.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "Android/SpeechService_HTTP" );
				wakeLock.acquire();
			}

			int createResult = createHttpClient();
			if(  createResult != 0 )
			{
				errorCode = createResult;
				errMsg = "create http client instance error";
				return;
			}

		createResult = createRequest();
		if( createResult != 0 )
		{
			errorCode = createResult;
			errMsg = "create http request instance error";
			return;
		}
		
		int statusCode = -1;
		// Each pass is one attempt; passes repeat only through a retry or a followed redirect.
		for(;;) {
			if( canceled )
			{
				errorCode = lastErrorCode;
				return;
			}
			
			try {
				// IllegalArgumentException maps to 20101 and IOException to 20102. Both abort the
				// request and retry while waitForRetry allows it.
				response = httpClient.execute( request );
			} catch ( IllegalArgumentException e )
			{
				errorCode = 20101;
				errMsg = e.getMessage();
			
				request.abort();
				final boolean bWantRetry = waitForRetry();
				if( bWantRetry )
				{
					lastErrorCode = 20101;
					continue;
				}
				
				return;
			} catch( final IOException e )
			{
				errorCode = 20102;
				errMsg = e.getMessage();

				request.abort();
				final boolean bWantRetry = waitForRetry();
				if( bWantRetry )
				{
					lastErrorCode = 20102;
					continue;
				}
				
				return;
			}

			if ( canceled )
			{
				request.abort();
				errorCode = lastErrorCode;
				errMsg = null;
				return;
			}
			// A resumed transfer must answer 206 Partial Content, and a fresh one must answer 200.
			boolean isPartData = rangeOffset > 0;
			
			// process resule code
			statusCode = response.getStatusLine( ).getStatusCode();

			if( statusCode == 301 ||
				statusCode == 302 ||
				statusCode == 303 ||
				statusCode == 307 )
			{
				redirectCount++;
				// The 21st redirect in one transfer fails with 20105.
				if( redirectCount > 20 )
				{
					request.abort();
					errorCode = 20105;
					errMsg = "redirection exceeds max of 20";
					return;
				}

				final Header headerContentLocation = response.getFirstHeader( "Location" );
				if( null != headerContentLocation )
				{
					try
					{
						final URI baseURI = new URI( url );
						final URI nextURI = baseURI.resolve( new URI( headerContentLocation.getValue() ) );
						url = nextURI.toString();
					}
					catch( final URISyntaxException newLocationInvalid )
					{
						errMsg = newLocationInvalid.getMessage();
						request.abort();
						errorCode = 20103;
						return;
					}
				}
				else
				{
					request.abort();
					errMsg = "redirection location is null";
					errorCode = 20103;
					return;
				}

				// The old response is aborted before the request is rebuilt for the new URL.
				// createRequest adds the Range and If-Match headers again.
				request.abort();

				errorCode = createRequest();
				if( errorCode != 0 ) {
					errMsg = "create http request instance error";
					return;
				}

				errMsg = null;
				continue;

			}				
			else if( 	( !isPartData && statusCode != 200 ) ||
						( isPartData && statusCode != 206 ) )
			{
				// Other statuses are offset by 21000, for example 404 becomes 21404 and 416 (range
				// not satisfiable) becomes 21416. They are then retried like I/O errors.
				errorCode = statusCode + 21000;
				errMsg = "http status error, please look in relevent RFCs";
				request.abort();
				final boolean bWantRetry = waitForRetry();
				if( bWantRetry )
				{
					lastErrorCode = errorCode;
					errMsg = null;
					continue;
				}
				
				return;
			}

			// get header information form response 
			String strDisposition = null;// filename
			String strLocation = null;	//url
			String strMimeType = null;  //mime-type
			String strLength = null;	//length
			String strETag = null;		//etag
			//disposition 
			Header headerContentDisposition = response.getFirstHeader( "Content-Disposition" );
			if( null != headerContentDisposition )
				strDisposition = headerContentDisposition.getValue();
			//location 
			Header headerContentLocation = response.getFirstHeader( "Content-Location" );
			if( null != headerContentLocation )
				strLocation = headerContentLocation.getValue();
			//mime 	
			Header headerContentType = response.getFirstHeader( "Content-Type" );
			if( null != headerContentType )
				strMimeType = getMimeType( headerContentType.getValue() );
			//length	
			Header headerContentLength = response.getFirstHeader( "Content-Length" );
			if( null != headerContentLength )
				strLength = headerContentLength.getValue();
			//etag	
			Header headerContentETag = response.getFirstHeader( "ETag" );
			if( null != headerContentETag )
				strETag = headerContentETag.getValue();

			// The total expected size is this response's Content-Length plus the bytes already
			// held; resuming at 4096 with Content-Length 1000 gives 5096. A missing header on a
			// fresh download leaves 0, which fails with 20103.
			long contentLength = 0;
			if( strLength != null )
				contentLength = Long.parseLong( strLength );

			if (receivedLength > 0)
				contentLength += receivedLength;

			if( contentLength <= 0 )
			{
				errMsg = "http content length is not positive";
				request.abort();
				errorCode = 20103;
				return;
			}
			
			if( !canceled )
				errorCode = listener.onHeaderReceived( contentLength, strMimeType, url, strETag, strDisposition, strLocation );
				
			if( canceled )
			{
				request.abort();
				errorCode = lastErrorCode;
				errMsg = null;
				return;
			}
			if( errorCode != 0 )
			{
				errMsg = listener.getErrorMessage();
				request.abort();
				return;
			}

			InputStream entityStream = null;
			try {
				HttpEntity entity = response.getEntity();
				entityStream = entity.getContent();

				// 用户取消
				if( canceled )
				{
					request.abort();
					errorCode = lastErrorCode;
					errMsg = null;
					return;
				}

				int nLength = 0;
				do
				{
					// receivedLength starts at rangeOffset, so at end of stream it must equal the
					// total contentLength; otherwise the result is 20103.
					nLength = entityStream.read( data );
					// 用户取消
					if( canceled )
					{
						request.abort();
						errorCode = lastErrorCode;
						errMsg = null;
						return;
					}

					if( nLength == -1 )
					{
						// 是否接收完毕
						if( receivedLength != contentLength )
						{
							errMsg = "http content length and downloaded length is not valid";
							request.abort();
							errorCode = 20103;
							return;
						}

						errorCode = 0;
						errMsg = null;
						return;
					}

					// A nonzero return stops the transfer. If cancel happened during the callback,
					// cancellation wins over the listener's error.
					final int dataResult = listener.onDataReceived( data, nLength );
					if ( dataResult != 0 )
					{
						if( !canceled )
						{
							//取回错误信息
							errMsg = listener.getErrorMessage();
							errorCode = dataResult;
						}
						else
						{
							errMsg = null;
							errorCode = lastErrorCode;
						}
						request.abort();
						return;
					}
					
					//到此，添加到 receivedLength
					receivedLength += nLength;
				}
				while( !canceled );

				// 用户取消
				request.abort();
				// The loop ends without end of stream only when canceled, so this is reported as a
				// cancellation.
				errorCode = lastErrorCode;
				errMsg = null;
				return;
			} catch( final IOException e )
			{
				// A read failure partway through the body is retried by a fresh pass, like a
				// failed execute.
				errorCode = 20102;
				errMsg = e.getMessage();

				request.abort();
				final boolean bWantRetry = waitForRetry();
				if( bWantRetry )
				{
					lastErrorCode = 20102;
					errMsg = null;
					continue;
				}
				
				return;
			} finally {
				// Runs on every path out of the body read, including continue, so the stream from
				// a failed attempt is closed before the next one.
				if( entityStream != null ) {
					try { entityStream.close(); } catch ( final IOException ignore ){}
				}
			}
		}
		} catch( final RuntimeException e ) {
			// Unexpected throwables, such as a NumberFormatException from a non-numeric
			// Content-Length, are still reported through the finally block with lastErrorCode and
			// then propagate.
			errorCode = lastErrorCode;
			errMsg = null;
			throw e;
		} catch( final Error e ) {
			errorCode = lastErrorCode;
			errMsg = null;
			throw e;
		} finally {
			// Resources are freed before the callback, so the listener never sees a held wake lock
			// or open connection manager.
			LogUtil.d( "HttpClients", "finally | mCancel = "+canceled+" code="+errorCode );
			if (wakeLock != null) {
				wakeLock.release();
			}
			
			if( null != httpClient )
 			{
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
			
			try
			{
				
				// Cancellation takes precedence over success and errors, and exceptions from
				// listener callbacks are only printed so they cannot escape the thread.
				if( canceled ) 
					this.listener.onCancel();
				
				else if( errorCode == 0 )
					this.listener.onComplete();
				
				else
					this.listener.onError( errorCode, errMsg );
			}catch( Exception e )
			{
				e.printStackTrace();
			}
		} // end of finally
	}// end of run( )

} // end of class HttpTransferThread
